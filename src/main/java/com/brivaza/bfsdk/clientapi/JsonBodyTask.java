/*
 * Runnable that hands a fetched body to JsonResponseCallback.parseBody or reports an APIError to
 * the Callback. Emptiness is tested first and then $response.isSuccessful. The failure branch
 * takes its code and message from $errorResponse.
 */
package com.brivaza.bfsdk.clientapi;

import com.brivaza.bfsdk.adapters.BFLog;
import com.brivaza.bfsdk.clientapi.response.APIError;

import okhttp3.Response;

public final class JsonBodyTask implements Runnable {
    final String $body;
    final Callback $callback;
    final Response $errorResponse;
    final JsonResponseCallback $handler;
    final Response $response;

    public JsonBodyTask(String str, Callback callback, Response response, JsonResponseCallback jsonResponseCallback, Response errorResponse) {
        this.$body = str;
        this.$callback = callback;
        this.$response = response;
        this.$handler = jsonResponseCallback;
        this.$errorResponse = errorResponse;
    }

    @Override
    public final void run() {
        // Null and zero-length bodies are treated alike and yield CMS_ERROR. This happens
        // regardless of the HTTP status, since the success check comes later.
        if (this.$body == null || this.$body.length() == 0) {
            this.$callback.onFailure(new APIError(BFClient.Companion.getCMS_ERROR(), "Cannot decode empty or null body"));
            BFLog.INSTANCE.warn("BFClient", "Cannot decode empty or null body");
        } else if (this.$response.isSuccessful()) {
            this.$handler.parseBody(this.$body);
        } else {
            // For example, an $errorResponse of 500 "Internal Server Error" logs "code 500:
            // Internal Server Error" and sends APIError(500, "Internal Server Error").
            BFLog.INSTANCE.warn("BFClient", "code " + this.$errorResponse.code() + ": " + this.$errorResponse.message());
            this.$callback.onFailure(new APIError(this.$errorResponse.code(), this.$errorResponse.message()));
        }
    }
}
