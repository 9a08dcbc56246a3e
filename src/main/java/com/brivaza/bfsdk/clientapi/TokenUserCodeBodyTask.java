/*
 * Runnable that routes one HTTP reply. A non-empty body from a successful response goes to the
 * parser's decodeSuccess, and every other case reaches the callback as an APIError. The five
 * inputs are set in the constructor and only read in run().
 */
package com.brivaza.bfsdk.clientapi;

import com.brivaza.bfsdk.adapters.BFLog;
import com.brivaza.bfsdk.clientapi.response.APIError;

import okhttp3.Response;

public final class TokenUserCodeBodyTask implements Runnable {
    final String $body;
    final Callback $callback;
    final Response $response;
    final TokenUserCodeCallback $parser;
    final Response $errorResponse;

    @Override
    public void run() {
        // The body is tested before the status, so an error reply with body "" reports CMS_ERROR,
        // not its HTTP code such as 401. The callback fires before the warning is logged.
        if (this.$body == null || this.$body.length() == 0) {
            this.$callback.onFailure(new APIError(BFClient.Companion.getCMS_ERROR(), "Cannot decode empty or null body"));
            BFLog.INSTANCE.warn("BFClient", "Cannot decode empty or null body");
        } else {
            // Success is decided from $response, but the failure code and message come from
            // $errorResponse; for example, a 500 becomes APIError(500, that response's message).
            if (this.$response.isSuccessful()) {
                this.$parser.decodeSuccess(this.$body);
            } else {
                BFLog.INSTANCE.warn("BFClient", "code " + this.$errorResponse.code() + ": " + this.$errorResponse.message());
                this.$callback.onFailure(new APIError(this.$errorResponse.code(), this.$errorResponse.message()));
            }

        }
    }

    public TokenUserCodeBodyTask(String body, Callback callback, Response response, TokenUserCodeCallback parser, Response errorResponse) {
        $body = body;
        $callback = callback;
        $response = response;
        $parser = parser;
        $errorResponse = errorResponse;
    }
}
