/*
 * TimerListener that enforces concurrency limits on every tick. It asks ContentController for its
 * heartbeat sender and runs checkConcurrency with the stored AppAuthLimits.
 */
package com.brivaza.bfsdk.player;

import app.authstore.BroadcastConcurrencyChecker;
import com.brivaza.bfsdk.models.api.AppAuthLimits;
import telverex.TimerListener;

public final class AuthLimitsCallback extends TimerListener {
    final ContentController contentController;
    final AppAuthLimits limits;

    AuthLimitsCallback(ContentController contentController, AppAuthLimits appAuthLimits) {
        this.contentController = contentController;
        this.limits = appAuthLimits;
    }

    @Override
    public void onTick() {
        BroadcastConcurrencyChecker heartbeatSender = ContentController.getHeartbeatSender(this.contentController);
        // With no heartbeat sender, the tick does nothing. Each check gets a new
        // PlayerApiCallback.
        if (heartbeatSender != null) {
            heartbeatSender.checkConcurrency(this.limits, new PlayerApiCallback());
        }
    }
}
