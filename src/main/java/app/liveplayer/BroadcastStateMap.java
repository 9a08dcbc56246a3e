/*
 * Builds, once when the class loads, two int tables that turn an enum constant's ordinal into a
 * small case number, so a switch can index an array with ordinal() and branch on 1 to 11 for
 * broadcast status or 1 to 9 for player state. Both tables are public static fields shared by
 * every caller.
 */
package app.liveplayer;

import com.brivaza.bfsdk.models.enums.PlayerState;
import com.brivaza.bfsdk.models.general.BFBroadcastEnums;

// Ordinal lookup tables used by switches over broadcast status and player state.
public abstract class BroadcastStateMap {
    public static final int[] $SwitchMap$com$brivaza$bfsdk$models$general$BFBroadcastEnums$Status;
    public static final int[] $SwitchMap$com$brivaza$bfsdk$models$enums$PlayerState;

    static {
        // Sized by values().length so every ordinal is a valid index; a constant not assigned
        // below keeps the default 0, which matches no numbered case.
        int[] statusMap = new int[BFBroadcastEnums.Status.values().length];
        statusMap[BFBroadcastEnums.Status.Unset.ordinal()] = 1;
        statusMap[BFBroadcastEnums.Status.Testing.ordinal()] = 2;
        statusMap[BFBroadcastEnums.Status.Upcoming.ordinal()] = 3;
        statusMap[BFBroadcastEnums.Status.Archived.ordinal()] = 4;
        statusMap[BFBroadcastEnums.Status.Archiving.ordinal()] = 5;
        statusMap[BFBroadcastEnums.Status.Deleted.ordinal()] = 6;
        statusMap[BFBroadcastEnums.Status.Stopped.ordinal()] = 7;
        statusMap[BFBroadcastEnums.Status.Test.ordinal()] = 8;
        statusMap[BFBroadcastEnums.Status.Adhoc.ordinal()] = 9;
        statusMap[BFBroadcastEnums.Status.Unknown.ordinal()] = 10;
        statusMap[BFBroadcastEnums.Status.Streaming.ordinal()] = 11;
        // Published only after all eleven entries are set; for example, Streaming reads back as 11
        // wherever it sits in the enum.
        $SwitchMap$com$brivaza$bfsdk$models$general$BFBroadcastEnums$Status = statusMap;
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
    }
}
