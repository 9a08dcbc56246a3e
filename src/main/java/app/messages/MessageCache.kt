/*
 * Remembers the last first-load, first-play and heartbeat analytics messages for each broadcast,
 * and decides from them whether a new message should be sent. Each map is keyed by broadcastID and
 * cut back to four entries after every add, in comparator order. The checks build on each other: a
 * first-load is sent when none is stored, a first-play needs a stored first-load, and a heartbeat
 * needs both. Storing a first-load removes that broadcast's first-play and heartbeat, so the two
 * later stages start again for it.
 */
package app.messages

import com.brivaza.bfsdk.player.kinesis.v7.messages.ActionMessage
import com.brivaza.bfsdk.player.kinesis.v7.messages.BaseMessage
import com.brivaza.bfsdk.player.kinesis.v7.messages.HeartBeatMessage
import com.brivaza.bfsdk.player.kinesis.v7.messages.KinesisMessageType
import java.util.Calendar

class MessageCache {

    /**
     * Linked maps keep insertion order, so after trimming, iteration follows the comparator order
     * used to refill them.
     */
    private val firstLoadMessages = linkedMapOf<Long, ActionMessage>()
    private val firstPlayMessages = linkedMapOf<Long, ActionMessage>()
    private val heartbeatMessages = linkedMapOf<Long, HeartBeatMessage>()

    fun getFirstLoadMessage(broadcastID: Long): ActionMessage? = firstLoadMessages[broadcastID]
    fun getFirstPlayMessage(broadcastID: Long): ActionMessage? = firstPlayMessages[broadcastID]
    fun getHeartbeatMessage(broadcastID: Long): HeartBeatMessage? = heartbeatMessages[broadcastID]

    /**
     * Stores the message, then keeps only the first four entries in comparator order.
     * The first-play and heartbeat entries of the same broadcast are dropped.
     */
    fun addFirstLoadMessage(message: ActionMessage) {
        // The new message is stored before trimming, so it can be dropped at once if the
        // comparator puts four other entries ahead of it.
        firstLoadMessages[message.broadcastID] = message
        val array = firstLoadMessages.values.toList().toMutableList()
        firstLoadMessages.clear()
        array.sortedWith(ActionMessageComparator()).take(4).forEach {
            firstLoadMessages[it.broadcastID] = it
        }
        // A fresh load resets the later stages, so shouldSendFirstPlay and shouldSendHeartbeat
        // have to pass again for this broadcast.
        firstPlayMessages.remove(message.broadcastID)
        heartbeatMessages.remove(message.broadcastID)
    }

    fun addFirstPlayMessage(message: ActionMessage) {
        firstPlayMessages[message.broadcastID] = message
        val array = firstPlayMessages.values.toList().toMutableList()
        firstPlayMessages.clear()
        array.sortedWith(ActionMessageRecencyComparator()).take(4).forEach {
            firstPlayMessages[it.broadcastID] = it
        }
    }

    fun shouldSendHeartbeat(prevMessage: BaseMessage?, nextMessage: BaseMessage, loadedThresholdInSec: Long): Boolean {
        if (nextMessage.messageType != KinesisMessageType.HeartBeat) return false
        // A threshold below one second, such as 0, turns heartbeats off completely.
        if (loadedThresholdInSec < 1) return false
        if (getFirstLoadMessage(nextMessage.broadcastID) == null) return false
        if (getFirstPlayMessage(nextMessage.broadcastID) == null) return false
        if (prevMessage == null) return true
        // A heartbeat with the same timestamp as the previous one is treated as a duplicate and
        // not sent.
        return prevMessage.timestamp != nextMessage.timestamp
    }

    fun addHeartbeatMessage(message: HeartBeatMessage) {
        heartbeatMessages[message.broadcastID] = message
        // take(4) builds a separate list before also clears the map, so the clear does not empty
        // the list that forEach reads.
        ArrayList(heartbeatMessages.values)
            .apply {
                sortWith(HeartBeatMessageComparator())
            }
            .take(4)
            .also { heartbeatMessages.clear() }
            .forEach {
                heartbeatMessages[it.broadcastID] = it
            }
    }

    fun shouldSendFirstPlay(nextMessage: BaseMessage): Boolean {
        if (nextMessage.messageType != KinesisMessageType.Action) return false
        if (getFirstLoadMessage(nextMessage.broadcastID) == null) return false
        // If a first-play is already stored, send only when hasChanged reports a difference; if
        // none is stored, send.
        getFirstPlayMessage(nextMessage.broadcastID)?.let {
            if (hasChanged(it, nextMessage)) {
                return true
            }
            return false
        }
        return true
    }

    fun shouldSendFirstLoad(nextMessage: BaseMessage): Boolean {
        if (nextMessage.messageType != KinesisMessageType.Action) return false

        val firstLoadMessage = getFirstLoadMessage(nextMessage.broadcastID) ?: return true

        val heartbeatMessage = getHeartbeatMessage(nextMessage.broadcastID)

        // With no heartbeat stored, the timestamp is Long.MAX_VALUE, so now minus it is hugely
        // negative and isExpired is false. Only hasChanged can then trigger a resend.
        val timeout = heartbeatMessage?.heartbeatIntervalInSec ?: 60L // one minute
        val timestamp = heartbeatMessage?.timestamp ?: Long.MAX_VALUE

        return hasChanged(firstLoadMessage, nextMessage) || isExpired(timestamp, timeout)
    }

    private fun hasChanged(prevMessage: BaseMessage, nextMessage: BaseMessage): Boolean {
        val playerUUID = prevMessage.playerUUID != nextMessage.playerUUID
        val broadcastID = prevMessage.broadcastID != nextMessage.broadcastID
        val playbackType = prevMessage.playbackType != nextMessage.playbackType
        val purchaseOrderNumber = prevMessage.purchaseOrderNumber != nextMessage.purchaseOrderNumber
        val timestampVal = prevMessage.timestamp != nextMessage.timestamp
        // Both conditions are needed: an identity field must differ and so must the timestamp. For
        // example, a new purchaseOrderNumber with the same timestamp counts as unchanged.
        return (playerUUID || broadcastID || playbackType || purchaseOrderNumber) && timestampVal
    }

    private fun isExpired(lastTimestampInSec: Long, intervalInSec: Long): Boolean {
        val now = Calendar.getInstance()
        // Milliseconds are turned into seconds and compared with five intervals. With a 60-second
        // interval, a heartbeat 301 seconds old is expired and one 300 seconds old is not.
        return (now.time.time / 1000) - lastTimestampInSec > intervalInSec * 5
    }
}
