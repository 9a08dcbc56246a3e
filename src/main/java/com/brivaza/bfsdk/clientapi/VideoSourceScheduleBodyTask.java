/*
 * Runnable that routes one HTTP reply. A non-empty body from a successful response is handed to
 * the parser's parseBody, and every other case reaches the callback as an APIError. All five
 * inputs are fixed at construction and only read when the task runs.
 */
package com.brivaza.bfsdk.clientapi;

import com.brivaza.bfsdk.adapters.BFLog;
import com.brivaza.bfsdk.clientapi.response.APIError;

import okhttp3.Response;

public final class VideoSourceScheduleBodyTask implements Runnable {
    final String $body;
    final Callback $callback;
    final Response $response;
    final VideoSourceScheduleCallback $parser;
    final Response $errorResponse;

    @Override
    public void run() {
        // Emptiness is checked before status, so an error reply whose body is "" reports CMS_ERROR
        // rather than its HTTP code such as 404. The callback is told first, and the warning is
        // logged afterwards.
        if (this.$body == null || this.$body.length() == 0) {
            this.$callback.onFailure(new APIError(BFClient.Companion.getCMS_ERROR(), "Cannot decode empty or null body"));
            BFLog.INSTANCE.warn("BFClient", "Cannot decode empty or null body");
        } else {
            // The success test reads $response, but the failure code and message come from
            // $errorResponse; for example, a 500 becomes APIError(500, that response's message).
            if (this.$response.isSuccessful()) {
                this.$parser.parseBody(this.$body);
            } else {
                BFLog.INSTANCE.warn("BFClient", "code " + this.$errorResponse.code() + ": " + this.$errorResponse.message());
                this.$callback.onFailure(new APIError(this.$errorResponse.code(), this.$errorResponse.message()));
            }

        }
    }

    public VideoSourceScheduleBodyTask(String body, Callback callback, Response response, VideoSourceScheduleCallback parser, Response errorResponse) {
        $body = body;
        $callback = callback;
        $response = response;
        $parser = parser;
        $errorResponse = errorResponse;
    }
}
