/*
 * Holds two ordinal-to-case tables filled once when the class loads: one for player state,
 * numbered 1 to 9 in the same order BroadcastStateMap uses, and one for media type, numbered 1 and
 * 2.
 */
package app.liveplayer;

import com.brivaza.bfsdk.models.enums.PlayerState;
import com.brivaza.bfsdk.player.BFPlayer;

// Ordinal lookup tables used by switches over player state and media type.
public abstract class PlayerSwitchMap {
    public static final int[] $SwitchMap$com$brivaza$bfsdk$models$enums$PlayerState;
    public static final int[] $SwitchMap$com$brivaza$bfsdk$player$BFPlayer$MediaType;

    static {
        int[] playerStateMap = new int[PlayerState.values().length];
        playerStateMap[PlayerState.Idle.ordinal()] = 1;
        playerStateMap[PlayerState.Buffering.ordinal()] = 2;
        playerStateMap[PlayerState.Playing.ordinal()] = 3;
        playerStateMap[PlayerState.Stalled.ordinal()] = 4;
        playerStateMap[PlayerState.Complete.ordinal()] = 5;
        playerStateMap[PlayerState.AdPlaying.ordinal()] = 6;
        playerStateMap[PlayerState.Error.ordinal()] = 7;
        playerStateMap[PlayerState.Blocked.ordinal()] = 8;
        playerStateMap[PlayerState.Unset.ordinal()] = 9;
        $SwitchMap$com$brivaza$bfsdk$models$enums$PlayerState = playerStateMap;
        // Content maps to 1 and NetworkId to 2; any other media type constant keeps 0 and matches
        // neither case.
        int[] mediaTypeMap = new int[BFPlayer.MediaType.values().length];
        mediaTypeMap[BFPlayer.MediaType.Content.ordinal()] = 1;
        mediaTypeMap[BFPlayer.MediaType.NetworkId.ordinal()] = 2;
        $SwitchMap$com$brivaza$bfsdk$player$BFPlayer$MediaType = mediaTypeMap;
    }
}
