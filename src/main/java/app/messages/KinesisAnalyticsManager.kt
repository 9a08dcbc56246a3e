/*
 * Collects player analytics events (load, first play and periodic heartbeats), queues them, and
 * posts them in batches to an AWS Kinesis endpoint, signing each request with Signature Version 4.
 * The public send methods each build a message stamped with broadcast, site, device and app
 * fields. Each message passes through the shared throttle, is queued, and is usually followed by a
 * flush. flush moves up to 30 queued messages into sentMessages, which marks a batch as in flight
 * and blocks further flushes until KinesisCallback clears it on success or puts it back on
 * failure. The queues are changed both from the caller's thread and from the network callback
 * thread, and both sides guard them with the manager's monitor.
 */
package app.messages

import android.content.Context
import android.os.Build
import app.upload.KinesisRequestBodyBuilder
import com.brivaza.bfsdk.BFCache
import com.brivaza.bfsdk.adapters.BFLog
import com.brivaza.bfsdk.clientapi.BFClient
import com.brivaza.bfsdk.clientapi.HttpClientProvider
import com.brivaza.bfsdk.models.enums.VMAPContentType
import com.brivaza.bfsdk.player.BFPlayer
import com.brivaza.bfsdk.player.kinesis.v7.messages.Action
import com.brivaza.bfsdk.player.kinesis.v7.messages.ActionMessage
import com.brivaza.bfsdk.player.kinesis.v7.messages.BaseMessage
import com.brivaza.bfsdk.player.kinesis.v7.messages.HeartBeatMessage
import com.google.android.exoplayer2.analytics.PlaybackStatsListener
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone
import kinesis.config.KinesisConfig
import kinesis.vmap.KinesisVmapInfo
import kotlin.math.floor
import kotlin.math.max
import kotlin.math.min
import telverex.ByteHolder
import telverex.Crypto
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response

class KinesisAnalyticsManager(context: Context, vmapInfo: KinesisVmapInfo, broadcastUUID: String, phpSessionID: String, playbackType: VMAPContentType, playbackStatsListener: PlaybackStatsListener, purchaseOrderNumber: String?) {
    private val playbackType: VMAPContentType
    private val statsListener: PlaybackStatsListener
    private val purchaseOrderNumber: String?
    private var startTimeOffset             = 0L
    /**
     * Total whole seconds of play as of the last heartbeat that was actually queued; each new
     * heartbeat measures played time against it.
     */
    private var lastPlayTimeSec         = 0L
    private var config            : KinesisConfig
    private val guid                       : String
    private val domain                     : String
    private val customerId                 : Long
    private val broadcastId                : Long
    private val siteId                     : Long
    /**
     * Heartbeat interval in seconds, taken from the config; sendHeartBeat turns it into
     * milliseconds, and buildHeartBeat turns that back into whole seconds.
     */
    val heartBeatSeconds           : Int
    private val sdkVersion = "2.0.23"
    /**
     * Counts failed sends in a row; only a successful response resets it, and it limits immediate
     * retries to three.
     */
    private var failureCount = 0
    /**
     * Set by each flush when more than 30 messages were waiting, so that a successful response
     * starts the next batch right away.
     */
    private var isFlushPending = false
    /**
     * Counts heartbeats in a row that found no new play time; at five or more, heartbeats stop
     * being sent until play is seen again.
     */
    private var idleBeatCount = 0
    private val deviceType: String
    private val osVersion: String
    /**
     * Messages waiting to be sent, oldest first; it is replaced by a trimmed copy when it grows
     * past 1000.
     */
    private var pendingMessages: MutableList<BaseMessage> = ArrayList()
    /**
     * The batch currently in flight; while it is non-empty a request is outstanding and flush does
     * nothing.
     */
    private val sentMessages: MutableList<BaseMessage> = ArrayList()
    private val httpClient = HttpClientProvider.getClient()

    /**
     * The load message is queued only if the throttle allows it, and is then recorded there; flush
     * runs either way, so it also sends anything already waiting.
     */
    fun sendLoadAction() {
        val message = buildActionMessage(Action.Load)
        if (throttle.shouldSendFirstLoad(message)) {
            enqueue(message)
            throttle.addFirstLoadMessage(message)
        }
        flush()
    }

    /**
     * The first-play message is queued only while playing and when the throttle allows it. It is
     * not flushed here, so it goes out with the next flush. Playing also resets the idle heartbeat
     * count.
     */
    fun sendFirstPlay(isPlaying: Boolean) {
        val message = buildActionMessage(Action.FirstPlay)
        if (throttle.shouldSendFirstPlay(message) && isPlaying) {
            enqueue(message)
            throttle.addFirstPlayMessage(message)
        }
        if(isPlaying) {idleBeatCount = 0}
    }

    fun flushIfDue(pos: Long) {
        // Flushes only on positive positions that are multiples of 5: a position of 10 flushes,
        // while 12 or 0 does not.
        if (pos <= 0) return
        if ((pos % 5L) == 0L) {
            flush()
        }
    }

    @Synchronized
    fun flush() {
        val messages = ArrayList<BaseMessage>()
        // A batch is still in flight, and its callback will start the next flush if one is needed.
        if(sentMessages.size != 0) {
           return
        }

        // Keeps only the newest 1000 messages, dropping the oldest first.
        if(pendingMessages.size > 1000) {
            pendingMessages = pendingMessages.takeLast(1000).toMutableList()
        }
        // Batches hold at most 30 messages. With 75 waiting, this flush sends 30, the next one
        // after success sends 30, and the last sends 15; isFlushPending is true for the first two.
        val min = min(pendingMessages.size, 30)
        isFlushPending = pendingMessages.size > 30
        if (min > 0) {
            val messageSegment = pendingMessages.take(min)
            // Copied into sentMessages before the request is made, so that a failure can put
            // exactly this batch back.
            sentMessages.addAll(messageSegment)
            messages.addAll(messageSegment)
            pendingMessages.removeAll(messageSegment)
        }

        if (messages.size > 0) {
            // The stream name falls back to the literal "empty" when the config has none.
            val builder = KinesisRequestBodyBuilder(messages, guid, config.streamName ?: "empty")
            val requestBody = builder.buildRequestJson()
            BFLog.debug(TAG,requestBody)
            val request = Request.Builder()
                    .url(buildEndpoint())
                    .post(requestBody.toRequestBody())
            val dateStamp: String
            val amzDate: String

            // Both formats use GMT and the same instant, so the date stamp in the scope and the
            // X-Amz-Date header always name the same day.
            SimpleDateFormat("yyyyMMdd", Locale.US).let { dateFormat ->
                dateFormat.timeZone = TimeZone.getTimeZone("GMT")
                SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'", Locale.US).run {
                    timeZone = TimeZone.getTimeZone("GMT")

                    val time = Calendar.getInstance().time
                    dateStamp = dateFormat.format(time)
                    amzDate = format(time)
                    val scope = buildCredentialScope(dateStamp, config.region)

                    request.addHeader("Content-Type", "application/x-amz-json-1.1")
                    request.addHeader("X-Amz-Date", amzDate)
                    request.addHeader("X-Amz-Target", "Kinesis_20131202.PutRecord")

                    // Signed header names, lowercase and sorted; they must match the headers added
                    // above and the canonical header lines, or the signature will not verify.
                    val headers = "content-type;host;x-amz-date;x-amz-target"
                    val canonRequest = buildCanonicalRequest(amzDate, headers, requestBody, config.region)
                    val rqstSha256 = sha256Hex(canonRequest)

                    val stringToSign = buildStringToSign(amzDate, scope, rqstSha256)
                    val key = deriveSigningKey(dateStamp, config.secret)
                    // Key derivation continues in sign, which applies region, service and
                    // terminator in turn before signing the string.
                    val signature = sign(key, stringToSign, config.region)
                    val authorization = buildAuthorization(config.key, scope, headers, signature)
                    request.addHeader("Authorization", authorization)

                    // Sent asynchronously; the callback runs on the client's thread and takes the
                    // manager's lock before touching the queues.
                    httpClient
                            .newCall(request.build())
                            .enqueue(KinesisCallback(this@KinesisAnalyticsManager))
                }
            }
        }
    }
    fun sendHeartBeat() {
        // Queues and flushes a heartbeat only when the throttle allows it and the player is not
        // idle. For example, with five beats in a row that see no new play, the fifth logs once,
        // and it and every later beat return early until play time grows again.
        val lastMsg: HeartBeatMessage? = throttle.getHeartbeatMessage(broadcastId)
        // Seconds played since the last sent heartbeat.
        val timePlayedSec: Long = computePlayedSeconds()
        val msg = buildHeartBeat(heartBeatSeconds * 1000L, timePlayedSec)
        val shouldSend = throttle.shouldSendHeartbeat(lastMsg, msg, heartBeatSeconds.toLong())
        // The idle count rises on every beat, sent or not, that saw no new play, and it resets as
        // soon as any play is seen.
        if(timePlayedSec == 0L) {idleBeatCount = idleBeatCount + 1} else {idleBeatCount = 0}
        val isIdle = idleBeatCount >= 5
        if(idleBeatCount == 5) {
            BFLog.info(TAG, "Time played was zero for $idleBeatCount heart beats. User is idle. Stopping heart beats.")
        }
        // Skipped beats leave lastPlayTimeSec unchanged, so their play time is counted in the next
        // heartbeat that is sent.
        if (!shouldSend) {
            return
        }
        if (isIdle) {
            return
        }
        // Reads the current total rather than adding timePlayedSec, so any play above the cap in
        // buildHeartBeat is not carried into the next beat.
        val ms = statsListener.playbackStats?.totalPlayTimeMs ?: 0L
        lastPlayTimeSec = Math.floorDiv(ms, 1000L)

        enqueue(msg)
        throttle.addHeartbeatMessage(msg)
        flush()
    }
    /**
     * Locks the manager as flush does, since the callback thread also changes pendingMessages.
     */
    @Synchronized
    private fun enqueue(m: BaseMessage) {
        pendingMessages.add(m)
    }
    /**
     * Returns whole seconds played since the last queued heartbeat, based on the stats listener's
     * total play time. It treats missing stats as 0 and never returns a negative value when the
     * total is below the stored mark.
     */
    private fun computePlayedSeconds(): Long {
        val ms = statsListener.playbackStats?.totalPlayTimeMs ?: 0L
        val sec = Math.floorDiv(ms, 1000L)
        return max(0L, sec - lastPlayTimeSec)
    }
    /**
     * Caps reported play at 5% over the interval: with 30000 ms the interval is 30 s and the cap
     * 31.5, so 40 s of play is reported as 31.
     */
    private fun buildHeartBeat(heartbeatIntervalMs: Long,
                               timePlayedSec: Long): HeartBeatMessage {

        val intervalSec = Math.floorDiv(heartbeatIntervalMs, 1000L)

        val maxSec = intervalSec * 1.05f
        val playedSec = floor(min(timePlayedSec.toFloat(), maxSec)).toLong()

        return HeartBeatMessage(
                heartbeatIntervalInSec = intervalSec,
                timeViewedInSec       = playedSec,
                timeStampInSec        = offsetTimeSeconds(startTimeOffset),
                domain                = domain,
                broadcastID           = broadcastId,
                siteID                = siteId,
                customerID            = customerId,
                playbackType          = playbackType,
                os                    = deviceType,
                osVersion             = osVersion,
                appName               = BFPlayer.appName ?: "undefined",
                appVersion            = BFPlayer.appVersion ?: "undefined",
                sdk                   = "bfandroidsdk",
                sdkVersion            = sdkVersion,
                country               = null,
                province              = null,
                city                  = null,
                purchaseOrderNumber   = purchaseOrderNumber,
                playerUUID            = guid
        )
    }
    /**
     * Carries the same identity fields as a heartbeat; app name and version default to "undefined"
     * when unset.
     */
    private fun buildActionMessage(action: Action): ActionMessage {
        return ActionMessage(
                action                = action,
                timeStampInSec        = offsetTimeSeconds(startTimeOffset),
                domain                = domain,
                broadcastID           = broadcastId,
                siteID                = siteId,
                customerID            = customerId,
                playbackType          = playbackType,
                os                    = deviceType,
                osVersion             = osVersion,
                appName               = BFPlayer.appName ?: "undefined",
                appVersion            = BFPlayer.appVersion ?: "undefined",
                sdk                   = "bfandroidsdk",
                sdkVersion            = sdkVersion,
                country               = null,
                province              = null,
                city                  = null,
                purchaseOrderNumber   = purchaseOrderNumber,
                playerUUID            = guid
        )
    }

    /**
     * Joins date stamp, region, service and terminator with slashes; the same scope goes into both
     * the string to sign and the Credential field.
     */
    private fun buildCredentialScope(dateStamp: String?, region: String?): String {
        return "$dateStamp/$region/kinesis/aws4_request"
    }

    /**
     * The host must match the host line of the canonical request, which is built from the same
     * region.
     */
    private fun buildEndpoint(): String {
        val uri = "https://kinesis.${config.region}.amazonaws.com"
        return uri
    }

    // AWS Signature Version 4: the date is signed with "AWS4" + secret key
    private fun deriveSigningKey(shortDate: String?, secretKey: String?): ByteHolder {
        // Performs only the first step of the key chain; sign then applies region, service and
        // terminator.
        var k = Crypto.toBytes("AWS4$secretKey")
        k = Crypto.hmac(k, shortDate)
        return k
    }

    private fun buildCanonicalRequest(amzDate: String?,
                                    headers: String?,
                                    payload: String,
                                    region: String?): String {

        // The lines are method, path "/", empty query, the four canonical headers, a blank line,
        // the signed header list and the hex SHA-256 of the exact body sent; trimIndent strips the
        // shared indentation.
        val method = "POST"
        val uri = "/"
        val query = ""
        val sha = sha256Hex(payload)
        val url = "kinesis.$region.amazonaws.com"

        val rqst = """
                    $method
                    $uri
                    $query
                    content-type:application/x-amz-json-1.1
                    host:$url
                    x-amz-date:$amzDate
                    x-amz-target:Kinesis_20131202.PutRecord
                    
                    $headers
                    $sha
                    """.trimIndent()
        return rqst
    }

    private fun sha256Hex(value: String) = Crypto.hex(Crypto.sha256(value))

    private fun buildStringToSign(amzDate: String,
                                credentialScope: String,
                                canonicalRequestHash: String) : String {

        // Lists algorithm name, request time, scope and canonical request hash, one per line.
        val sig = """
                    AWS4-HMAC-SHA256
                    $amzDate
                    $credentialScope
                    $canonicalRequestHash
                    """.trimIndent()
        return sig
    }

    private fun sign(signingKey: ByteHolder, stringToSign: String, region: String?): String {
        // Runs the HMAC chain over region, "kinesis" and "aws4_request", then over the string to
        // sign, and returns the result as hex.
        var k = Crypto.hmac(signingKey, region)
        k = Crypto.hmac(k, "kinesis")
        k = Crypto.hmac(k, "aws4_request")
        val sig = Crypto.hex(Crypto.hmac(k, stringToSign))
        return sig
    }

    private fun buildAuthorization(accessKey: String?,
                                        credentialScope: String,
                                        signedHeaders: String,
                                        signatureHex: String): String {
        // Builds the header value from the access key and scope as the credential, the signed
        // header list, and the hex signature.
        return "AWS4-HMAC-SHA256 " +
                "Credential=$accessKey/$credentialScope, " +
                "SignedHeaders=$signedHeaders, " +
                "Signature=$signatureHex"
    }
    /**
     * Reads identity and config from the VMAP info once; guid and device type are looked up
     * through the application context.
     */
    init {
        this.playbackType    = playbackType
        this.statsListener   = playbackStatsListener
        this.purchaseOrderNumber = purchaseOrderNumber
        config          = vmapInfo.info
        guid            = BFCache.getGUID(context.applicationContext)
        domain          = vmapInfo.domain
        customerId      = vmapInfo.customerID
        broadcastId     = vmapInfo.broadcastID
        siteId          = vmapInfo.siteID
        heartBeatSeconds        = vmapInfo.info.heartbeat
        deviceType = BFClient.getDeviceType(context.applicationContext)
        osVersion  = Build.VERSION.RELEASE
    }

    /**
     * Handles the result of each batch request; per request, one of onFailure or onResponse runs.
     */
    private class KinesisCallback(private val manager: KinesisAnalyticsManager) : Callback {
        private fun reportFailure() {
            BFLog.warn(KinesisAnalyticsManager.tag, "Send error")
            // Puts the failed batch back at the front so order is preserved, then retries at once
            // until three sends in a row have failed; then the batch waits for the next flush.
            manager.failureCount++
            manager.pendingMessages.addAll(0, manager.sentMessages)
            manager.sentMessages.clear()
            if (manager.failureCount < 3) manager.flush()
        }

        /**
         * Clears the in-flight batch so that flush can run again, then continues with the next
         * batch when more than 30 messages were waiting.
         */
        private fun reportSuccess() {
            BFLog.debug(KinesisAnalyticsManager.tag, "Player Analytics sent successfully")
            manager.failureCount = 0
            manager.sentMessages.clear()
            if (manager.isFlushPending) {
                manager.flush()
            }
        }

        // Runs on the network thread, so the queues are touched under the manager's lock, as the
        // main thread's enqueue and flush do.
        override fun onFailure(call: Call, e: IOException) {
            synchronized(manager) { reportFailure() }
        }

        override fun onResponse(call: Call, response: Response) {
            // use closes the response whether or not the call succeeded; any status outside 2xx is
            // handled as a failure.
            response.use {
                if (response.isSuccessful) {
                    synchronized(manager) { reportSuccess() }
                } else {
                    synchronized(manager) { reportFailure() }
                }
            }
        }
    }

    companion object {
        private val TAG = "KinesisManager"
        val tag: String
            get() = TAG
        /**
         * Held in the companion, so its state is shared by every manager in the process.
         */
        private val throttle = MessageCache()

        /**
         * Returns the current epoch seconds plus the given offset.
         */
        private fun offsetTimeSeconds(startTime: Long): Long {
            return Calendar.getInstance().timeInMillis / 1000 + startTime
        }
    }
}
