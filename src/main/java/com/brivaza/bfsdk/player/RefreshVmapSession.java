/*
 * LivePlayerStateMachine bound to a ContentController. When playback ends, it resumes using the
 * VMAP held in the controller's container. VMAP refresh requests go to the player's refreshVmap.
 */
package com.brivaza.bfsdk.player;

import app.cache.VmapContainer;
import com.brivaza.bfsdk.models.vmap.VMAP;
import app.liveplayer.LivePlayerStateMachine;

import okhttp3.OkHttpClient;

public final class RefreshVmapSession extends LivePlayerStateMachine {
    final ContentController contentController;

    RefreshVmapSession(ContentController contentController, BFPlayer player, boolean audioOnly, VmapContainer vmapContainer, OkHttpClient okHttpClient) {
        super(player, audioOnly, vmapContainer, okHttpClient);
        this.contentController = contentController;
    }

    @Override
    public void onPlaybackEnded() {
        VMAP vmap = ContentController.getVmapContainer(this.contentController).getVmap();
        // The VMAP is read from the controller's container at the moment playback ends. If that
        // container holds none, playback is not resumed.
        if (vmap != null) {
            ContentController.resumePlayback(this.contentController, vmap);
        }
    }

    @Override
    public void refreshVmap() {
        getPlayer().refreshVmap();
    }
}
