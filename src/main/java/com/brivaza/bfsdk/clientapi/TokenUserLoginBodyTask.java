/*
 * Runnable built from a reply body, two Response objects, a parser and a callback, all fixed at
 * construction and only read when it runs. Empty bodies and unsuccessful replies are both turned
 * into APIError values, with different codes.
 */
package com.brivaza.bfsdk.clientapi;

import com.brivaza.bfsdk.adapters.BFLog;
import com.brivaza.bfsdk.clientapi.response.APIError;

import okhttp3.Response;

/**
 * Passes a successful login body to the parser through parseBody. Failures go to the callback.
 */
public final class TokenUserLoginBodyTask implements Runnable {
    final String $body;
    final Callback $callback;
    final Response $response;
    final TokenUserLoginCallback $parser;
    final Response $errorResponse;

    @Override
    public void run() {
        // Emptiness is tested before status, so an error reply whose body is "" reports CMS_ERROR
        // rather than its HTTP code such as 401. The callback is told before the warning is
        // logged.
        if (this.$body == null || this.$body.length() == 0) {
            this.$callback.onFailure(new APIError(BFClient.Companion.getCMS_ERROR(), "Cannot decode empty or null body"));
            BFLog.INSTANCE.warn("BFClient", "Cannot decode empty or null body");
        } else {
            // Success is judged from $response, but the failure code and message come from
            // $errorResponse; for example, a 403 becomes APIError(403, that response's message).
            if (this.$response.isSuccessful()) {
                this.$parser.parseBody(this.$body);
            } else {
                BFLog.INSTANCE.warn("BFClient", "code " + this.$errorResponse.code() + ": " + this.$errorResponse.message());
                this.$callback.onFailure(new APIError(this.$errorResponse.code(), this.$errorResponse.message()));
            }

        }
    }

    public TokenUserLoginBodyTask(String body, Callback callback, Response response, TokenUserLoginCallback parser, Response errorResponse) {
        $body = body;
        $callback = callback;
        $response = response;
        $parser = parser;
        $errorResponse = errorResponse;
    }
}
