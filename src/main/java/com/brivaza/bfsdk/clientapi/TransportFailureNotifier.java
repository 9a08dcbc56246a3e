/*
 * Runnable that reports an IOException as an APIError with BFClient.Companion's HTTP_IO_ERROR
 * code. It logs the message as a warning before calling the Callback's onFailure.
 */
package com.brivaza.bfsdk.clientapi;

import com.brivaza.bfsdk.adapters.BFLog;
import com.brivaza.bfsdk.clientapi.response.APIError;

import java.io.IOException;

public final class TransportFailureNotifier implements Runnable {
    final IOException $error;
    final Callback $callback;

    public TransportFailureNotifier(IOException error, Callback callback) {
        this.$error = error;
        this.$callback = callback;
    }

    @Override
    public final void run() {
        BFLog.INSTANCE.warn("BFClient", this.$error.getMessage());
        Callback callback = this.$callback;
        int errorCode = BFClient.Companion.getHTTP_IO_ERROR();
        String message = this.$error.getMessage();
        // This falls back to String.valueOf of the exception when getMessage is null. Only the
        // APIError message benefits; the earlier warning logs the original value.
        if (message == null) {
            message = String.valueOf(this.$error);
        }
        callback.onFailure(new APIError(errorCode, message));
    }
}
