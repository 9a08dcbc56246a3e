/*
 * Handles a mid-roll that ends normally: it logs at info level and clears the controller's current
 * ad.
 */
package com.brivaza.bfsdk.player;

import com.brivaza.bfsdk.adapters.BFLog;

public final class MidRollEndedCallback extends AdCompletionCallback {
    final ContentController contentController;

    MidRollEndedCallback(ContentController contentController) {
        this.contentController = contentController;
    }

    @Override
    public void onComplete() {
        BFLog.INSTANCE.info("ContentController", "Mid-roll ended normally");
        ContentController.setCurrentAd(this.contentController, null);
    }
}
