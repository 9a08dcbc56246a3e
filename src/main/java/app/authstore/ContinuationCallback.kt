/*
 * Adapts a Callback to a Continuation, so a suspended caller either resumes with the ViewerLimit
 * or throws the APIError passed to onFailure.
 */
package app.authstore

import com.brivaza.bfsdk.clientapi.Callback
import com.brivaza.bfsdk.clientapi.response.APIError
import com.brivaza.bfsdk.models.enums.ViewerLimit
import kotlin.coroutines.Continuation
import kotlinx.coroutines.isActive

internal class ContinuationCallback(
    private val continuation: Continuation<ViewerLimit>
) : Callback<ViewerLimit, APIError> {

    override fun onSuccess(result: ViewerLimit) {
        resumeWithResult(result)
    }

    override fun onFailure(t: APIError) {
        resumeWithFailure(t)
    }

    private fun resumeWithResult(
        result: ViewerLimit
    ) {
        // isActive reads the context's Job and is true when there is none; once the coroutine is
        // cancelled, neither result nor failure is delivered.
        if (!continuation.context.isActive) {
            return
        }

        continuation.resumeWith(Result.success(result))
    }

    private fun resumeWithFailure(
        t: APIError
    ) {
        if (!continuation.context.isActive) {
            return
        }

        continuation.resumeWith(Result.failure(t))
    }
}
