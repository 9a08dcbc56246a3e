/*
 * Handles normal pre-roll completion. It resets the controller's current ad, clears it, and hands
 * the VMAP to onPrerollEnded so the content can proceed.
 */
package com.brivaza.bfsdk.player;

import com.brivaza.bfsdk.adapters.BFLog;
import com.brivaza.bfsdk.models.vmap.VMAP;
import telverex.AdsController;

public final class PreRollEndedCallback extends AdCompletionCallback {
    final ContentController contentController;
    final VMAP vmap;

    PreRollEndedCallback(ContentController contentController, VMAP vmap) {
        this.contentController = contentController;
        this.vmap = vmap;
    }

    @Override
    public void onComplete() {
        BFLog.INSTANCE.debug("ContentController", "Pre-roll ended normally");
        AdsController currentAd = ContentController.getCurrentAd(this.contentController);
        if (currentAd != null) {
            currentAd.reset();
        }
        // The reset must happen before this line, because clearing drops the controller's only
        // reference to the ad. onPrerollEnded runs even when no ad was set.
        ContentController.setCurrentAd(this.contentController, null);
        ContentController.onPrerollEnded(this.contentController, this.vmap);
    }
}
