/*
 * TimerListener that forwards each tick to ContentController.onMidRollTick for the controller it
 * was built with.
 */
package com.brivaza.bfsdk.player;

import telverex.TimerListener;

public final class ContentResumeCallback extends TimerListener {
    final ContentController contentController;

    ContentResumeCallback(ContentController contentController) {
        this.contentController = contentController;
    }

    @Override
    public void onTick() {
        ContentController.onMidRollTick(this.contentController);
    }
}
