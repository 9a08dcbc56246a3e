/*
 * Forwards media session pause and play requests to the player that PlayerInstance.getPlayer
 * returns for the owner, so outside media controls drive playback.
 */
package telverex;

import android.support.v4.media.session.MediaSessionCompat;

public final class MediaSessionCallback extends MediaSessionCompat.Callback {
    final PlayerInstance owner;

    MediaSessionCallback(PlayerInstance owner) {
        this.owner = owner;
    }

    @Override
    public void onPause() {
        PlayerInstance.getPlayer(this.owner).pause();
    }

    @Override
    public void onPlay() {
        PlayerInstance.getPlayer(this.owner).play();
    }

}
