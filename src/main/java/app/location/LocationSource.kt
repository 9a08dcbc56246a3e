package app.location

import android.content.Context
import com.brivaza.bfsdk.location.abstract_.Locator

/**
 * Single-method location source whose call suspends.
 */
interface LocationSource {
    /**
     * Returns null when it has no location, and callers must handle that.
     */
    suspend fun locate(context: Context): Locator.Info?
}
