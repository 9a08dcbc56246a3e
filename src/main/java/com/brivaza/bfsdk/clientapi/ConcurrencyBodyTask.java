/*
 * Runnable that routes one HTTP reply. A non-empty body from a successful response goes to the
 * parser's parseBody, and every other case reaches the callback as an APIError. The five inputs
 * are fixed when the task is built and only read when it runs.
 */
package com.brivaza.bfsdk.clientapi;

import com.brivaza.bfsdk.adapters.BFLog;
import com.brivaza.bfsdk.clientapi.response.APIError;

import okhttp3.Response;

public final class ConcurrencyBodyTask implements Runnable {
    final String $body;
    final Callback $callback;
    final Response $response;
    final ConcurrencyCallback $parser;
    final Response $errorResponse;

    @Override
    public void run() {
        // The empty-body test comes before the status test, so an error reply with body "" reports
        // CMS_ERROR rather than its HTTP code such as 404. onFailure runs before the warning is
        // logged.
        if (this.$body == null || this.$body.length() == 0) {
            this.$callback.onFailure(new APIError(BFClient.Companion.getCMS_ERROR(), "Cannot decode empty or null body"));
            BFLog.INSTANCE.warn("BFClient", "Cannot decode empty or null body");
        } else {
            // Success is judged from $response, but the failure code and message are taken from
            // $errorResponse; for example, a 409 becomes APIError(409, that response's message).
            if (this.$response.isSuccessful()) {
                this.$parser.parseBody(this.$body);
            } else {
                BFLog.INSTANCE.warn("BFClient", "code " + this.$errorResponse.code() + ": " + this.$errorResponse.message());
                this.$callback.onFailure(new APIError(this.$errorResponse.code(), this.$errorResponse.message()));
            }

        }
    }

    public ConcurrencyBodyTask(String body, Callback callback, Response response, ConcurrencyCallback parser, Response errorResponse) {
        $body = body;
        $callback = callback;
        $response = response;
        $parser = parser;
        $errorResponse = errorResponse;
    }
}
