/*
 * Orders ActionMessages by timestamp, newest first.
 */
package app.messages;

import com.brivaza.bfsdk.player.kinesis.v7.messages.ActionMessage;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

public final class ActionMessageRecencyComparator implements Comparator {

    @Override
    public final int compare(Object a, Object b) {
        // Arguments are swapped, so timestamps 5 and 9 sort as 9 then 5.
        return ComparisonsKt.compareValues(((ActionMessage)b).getTimestamp(), ((ActionMessage)a).getTimestamp());
    }

}
