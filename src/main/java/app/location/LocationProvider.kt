package app.location

import android.content.Context
import com.brivaza.bfsdk.location.BaseStation

/** A named, described source that resolves the device location in a coroutine. */
interface LocationProvider {
    /**
     * Each provider is a named source whose locate call suspends until a result is ready.
     */
    val name: String?
    suspend fun locate(context: Context): List<BaseStation>
    /**
     * Both name and description are nullable, so callers must not assume either is set.
     */
    val description: String?
}
