// Stand-in for ExoPlayer 2.15's ControlDispatcher (gone in 2.19.1): only the members telverex.PlayerInstance calls.
package com.google.android.exoplayer2;

/** Carries out player controls; each call returns whether it was dispatched. */
public interface ControlDispatcher {
    boolean dispatchSeekTo(Player player, int windowIndex, long positionMs);

    boolean dispatchSetRepeatMode(Player player, @Player.RepeatMode int repeatMode);

    boolean dispatchRewind(Player player);

    boolean dispatchFastForward(Player player);
}
