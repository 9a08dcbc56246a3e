/*
 * Runnable that logs an IOException's message as a warning and then reports an APIError with the
 * HTTP_IO_ERROR code to the callback.
 */
package com.brivaza.bfsdk.clientapi;

import com.brivaza.bfsdk.adapters.BFLog;
import com.brivaza.bfsdk.clientapi.response.APIError;

import java.io.IOException;

public final class BroadcastFailureTask implements Runnable {
    final IOException $exception;
    final Callback $callback;

    @Override
    public void run() {
        BFLog.INSTANCE.warn("BFClient", this.$exception.getMessage());
        String message = this.$exception.getMessage();
        // A null message is replaced by the exception's toString(), which is then just its class
        // name.
        String errorMessage = message == null ? String.valueOf(this.$exception) : message;
        this.$callback.onFailure(new APIError(BFClient.Companion.getHTTP_IO_ERROR(), errorMessage));
    }

    public BroadcastFailureTask(IOException exception, Callback callback) {
        $exception = exception;
        $callback = callback;
    }
}
