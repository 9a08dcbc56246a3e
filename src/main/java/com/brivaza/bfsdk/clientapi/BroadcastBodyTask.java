/*
 * Runnable that routes one HTTP reply. A non-empty body from a successful response goes to the
 * parser's parseBody, and every other case is sent to the callback as an APIError. All inputs are
 * set in the constructor and only read in run().
 */
package com.brivaza.bfsdk.clientapi;

import com.brivaza.bfsdk.adapters.BFLog;
import com.brivaza.bfsdk.clientapi.response.APIError;

import okhttp3.Response;

public final class BroadcastBodyTask implements Runnable {
    final String $body;
    final Callback $callback;
    final Response $response;
    final BroadcastCallback $parser;
    final Response $errorResponse;

    @Override
    public void run() {
        // Because emptiness is tested first, an unsuccessful reply with body "" reports CMS_ERROR
        // instead of its HTTP status, e.g. not 404. The callback is notified before the warning is
        // logged.
        if (this.$body == null || this.$body.length() == 0) {
            this.$callback.onFailure(new APIError(BFClient.Companion.getCMS_ERROR(), "Cannot decode empty or null body"));
            BFLog.INSTANCE.warn("BFClient", "Cannot decode empty or null body");
        } else {
            // Success is read from $response, while the failure code and message come from
            // $errorResponse; for example, a 500 becomes APIError(500, that response's message).
            if (this.$response.isSuccessful()) {
                this.$parser.parseBody(this.$body);
            } else {
                BFLog.INSTANCE.warn("BFClient", "code " + this.$errorResponse.code() + ": " + this.$errorResponse.message());
                this.$callback.onFailure(new APIError(this.$errorResponse.code(), this.$errorResponse.message()));
            }

        }
    }

    public BroadcastBodyTask(String body, Callback callback, Response response, BroadcastCallback parser, Response errorResponse) {
        $body = body;
        $callback = callback;
        $response = response;
        $parser = parser;
        $errorResponse = errorResponse;
    }
}
