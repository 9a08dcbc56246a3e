/*
 * Handles a failed pre-roll. It takes exactly the same path as a normal completion: reset the
 * current ad, clear it, then call onPrerollEnded with the VMAP, logging at debug level.
 */
package com.brivaza.bfsdk.player;

import com.brivaza.bfsdk.adapters.BFLog;
import com.brivaza.bfsdk.models.vmap.VMAP;
import telverex.AdsController;

public final class PreRollErrorCallback extends AdErrorCallback {
    final ContentController contentController;
    final VMAP vmap;

    PreRollErrorCallback(ContentController contentController, VMAP vmap) {
        this.contentController = contentController;
        this.vmap = vmap;
    }

    @Override
    public void onError() {
        BFLog.INSTANCE.debug("ContentController", "Pre-roll ended in error");
        AdsController currentAd = ContentController.getCurrentAd(this.contentController);
        if (currentAd != null) {
            currentAd.reset();
        }
        // Clearing happens after the optional reset. onPrerollEnded then runs whether or not an ad
        // existed, so playback continues after an ad error.
        ContentController.setCurrentAd(this.contentController, null);
        ContentController.onPrerollEnded(this.contentController, this.vmap);
    }
}
