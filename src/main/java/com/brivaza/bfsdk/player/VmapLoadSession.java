/*
 * OnDemandPlayerStateMachine bound to a ContentController. When playback ends, it resumes using
 * the VMAP currently in the controller's container.
 */
package com.brivaza.bfsdk.player;

import app.cache.VmapContainer;
import com.brivaza.bfsdk.models.vmap.VMAP;
import app.liveplayer.OnDemandPlayerStateMachine;

public final class VmapLoadSession extends OnDemandPlayerStateMachine {
    final ContentController contentController;

    VmapLoadSession(ContentController contentController, BFPlayer player, VmapContainer vmapContainer, boolean audioOnly) {
        super(player, vmapContainer, audioOnly);
        this.contentController = contentController;
    }

    @Override
    public void onPlaybackEnded() {
        VMAP vmap = ContentController.getVmapContainer(this.contentController).getVmap();
        // When the container has no VMAP yet, the end of playback is ignored and resumePlayback is
        // not called.
        if (vmap != null) {
            ContentController.resumePlayback(this.contentController, vmap);
        }
    }
}
