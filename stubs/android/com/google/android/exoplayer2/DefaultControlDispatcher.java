// Stand-in for ExoPlayer 2.15's DefaultControlDispatcher (gone in 2.19.1): only the members telverex.PlayerInstance calls.
package com.google.android.exoplayer2;

/** Does each control straight through the Player; rewind and fast forward step by fixed offsets. */
public class DefaultControlDispatcher implements ControlDispatcher {
    private final long rewindIncrementMs;
    private final long fastForwardIncrementMs;

    public DefaultControlDispatcher(long rewindIncrementMs, long fastForwardIncrementMs) {
        this.rewindIncrementMs = rewindIncrementMs;
        this.fastForwardIncrementMs = fastForwardIncrementMs;
    }

    @Override
    public boolean dispatchSeekTo(Player player, int windowIndex, long positionMs) {
        player.seekTo(windowIndex, positionMs);
        return true;
    }

    @Override
    public boolean dispatchSetRepeatMode(Player player, @Player.RepeatMode int repeatMode) {
        player.setRepeatMode(repeatMode);
        return true;
    }

    @Override
    public boolean dispatchRewind(Player player) {
        seekBy(player, -rewindIncrementMs);
        return true;
    }

    @Override
    public boolean dispatchFastForward(Player player) {
        seekBy(player, fastForwardIncrementMs);
        return true;
    }

    /** Moves within the current item, kept between 0 and its duration when that is known. */
    private static void seekBy(Player player, long offsetMs) {
        // Only a zero offset is skipped; ExoPlayer's class also skips any increment not above
        // zero.
        if (offsetMs == 0 || !player.isCurrentMediaItemSeekable()) {
            return;
        }
        long position = player.getCurrentPosition() + offsetMs;
        long duration = player.getDuration();
        if (duration != C.TIME_UNSET) {
            position = Math.min(position, duration);
        }
        player.seekTo(Math.max(position, 0));
    }
}
