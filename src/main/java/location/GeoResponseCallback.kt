package location

import android.os.Handler
import android.os.Looper
import com.brivaza.bfsdk.location.abstract_.Locator
import java.io.IOException
import kotlin.coroutines.Continuation
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

/**
 * Bridges an OkHttp callback into a suspended lookup, resuming on the main thread.
 */
class GeoResponseCallback(
    private val continuation: Continuation<Locator.Info?>,
    private val considerIp: Boolean
) : Callback {

    val handler = Handler(Looper.getMainLooper())

    /**
     * Network failure resumes the caller with null instead of throwing.
     */
    override fun onFailure(call: Call, e: IOException) {
        handler.post(NullResultRunnable(continuation))
    }

    override fun onResponse(call: Call, response: Response) {
        response.use {
            // The body is read inside use so the response is closed afterwards; a null body or a
            // failed read resumes the caller with null, as a failed call does.
            val resultBody = try {
                response.body!!.string()
            } catch (e: Exception) {
                handler.post(NullResultRunnable(continuation))
                return
            }
            handler.post(LocationResultRunnable(continuation, resultBody, considerIp))
        }
    }
}
