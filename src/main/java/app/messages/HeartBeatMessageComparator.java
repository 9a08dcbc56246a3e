/*
 * Orders HeartBeatMessages by timestamp, newest first.
 */
package app.messages;

import com.brivaza.bfsdk.player.kinesis.v7.messages.HeartBeatMessage;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

public final class HeartBeatMessageComparator implements Comparator {

    @Override
    public final int compare(Object a, Object b) {
        // Arguments are swapped, so timestamps 5 and 9 sort as 9 then 5.
        return ComparisonsKt.compareValues(((HeartBeatMessage)b).getTimestamp(), ((HeartBeatMessage)a).getTimestamp());
    }

}
