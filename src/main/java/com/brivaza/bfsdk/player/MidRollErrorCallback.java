/*
 * Handles a mid-roll that ends in error: it logs the error, warns when the player has no ad
 * container, and clears the current ad.
 */
package com.brivaza.bfsdk.player;

import com.brivaza.bfsdk.adapters.BFLog;

public final class MidRollErrorCallback extends AdErrorCallback {
    final ContentController contentController;

    MidRollErrorCallback(ContentController contentController) {
        this.contentController = contentController;
    }

    @Override
    public void onError() {
        BFLog.INSTANCE.error("ContentController", "Mid-roll ended in error");
        // The container check only adds a warning; the current ad is cleared whether or not the
        // container exists.
        if (ContentController.getPlayer(this.contentController).getAdContainer() == null) {
            BFLog.INSTANCE.warn("ContentController", "Ad container is null");
        }
        ContentController.setCurrentAd(this.contentController, null);
    }
}
