/*
 * Runnable that routes one HTTP reply. A non-empty body from a successful response is passed to
 * the parser's parseBody, and every other case reaches the callback as an APIError. The five
 * inputs are fixed at construction and only read when run.
 */
package com.brivaza.bfsdk.clientapi;

import com.brivaza.bfsdk.adapters.BFLog;
import com.brivaza.bfsdk.clientapi.response.APIError;

import okhttp3.Response;

public final class AppConfigBodyTask implements Runnable {
    final String $body;
    final Callback $callback;
    final Response $response;
    final AppConfigCallback $parser;
    final Response $errorResponse;

    @Override
    public void run() {
        // The body check runs before the status check, so an error reply with body "" reports
        // CMS_ERROR, not its HTTP code such as 404. The callback fires before the warning is
        // logged.
        if (this.$body == null || this.$body.length() == 0) {
            this.$callback.onFailure(new APIError(BFClient.Companion.getCMS_ERROR(), "Cannot decode empty or null body"));
            BFLog.INSTANCE.warn("BFClient", "Cannot decode empty or null body");
        } else {
            // Success comes from $response, yet the failure code and message come from
            // $errorResponse; for example, a 503 becomes APIError(503, that response's message).
            if (this.$response.isSuccessful()) {
                this.$parser.parseBody(this.$body);
            } else {
                BFLog.INSTANCE.warn("BFClient", "code " + this.$errorResponse.code() + ": " + this.$errorResponse.message());
                this.$callback.onFailure(new APIError(this.$errorResponse.code(), this.$errorResponse.message()));
            }

        }
    }

    public AppConfigBodyTask(String body, Callback callback, Response response, AppConfigCallback parser, Response errorResponse) {
        $body = body;
        $callback = callback;
        $response = response;
        $parser = parser;
        $errorResponse = errorResponse;
    }
}
