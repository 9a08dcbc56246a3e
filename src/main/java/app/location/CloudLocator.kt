package app.location

import android.content.Context
import com.brivaza.bfsdk.location.abstract_.Locator

/**
 * Locates from a request payload, with an optional high-accuracy variant.
 */
interface CloudLocator {
    suspend fun locateFromPayload(payload: String, context: Context): Locator.Info?
    suspend fun locateWithAccuracy(highAccuracy: Boolean, payload: String, context: Context): Locator.Info?
}
