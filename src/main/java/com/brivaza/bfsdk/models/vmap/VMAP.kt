/*
 * Builds a model of a VMAP document from a parsed RequestAttributes node tree. The root must be
 * named VMAP. Each AdBreak child becomes a VmapAdBreak, and the first VolarVMAPExtension node
 * inside each Extensions element fills in the content, geo, broadcast, tracking and stats
 * properties. All parsing runs in the private constructor, reached through create, and most
 * properties have private setters, so callers only read them afterwards. The mutable state is
 * lastMidrollIndex, which getNextMidroll advances to hand out midrolls in order, and contentUri,
 * which setContentQueryParams extends after construction.
 */
package com.brivaza.bfsdk.models.vmap

import com.brivaza.bfsdk.adapters.BFLog
import com.brivaza.bfsdk.models.general.BFBroadcastEnums
import kinesis.config.KinesisConfig
import kinesis.config.KinesisEndpoint
import kinesis.config.TextPayload
import telverex.DateFormatter
import telverex.RequestAttributes
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.regex.Pattern

class VMAP private constructor(input: RequestAttributes) {
    companion object {
        /**
         * The only way to get an instance; construction parses the whole tree, so malformed input
         * fails here.
         */
        fun create(input: RequestAttributes): VMAP {
            return VMAP(input)
        }

        /**
         * Compiled once and shared by every instance. Groups 2, 4, 5 and 7 hold the hours,
         * minutes, seconds and fraction digits that parseDuration reads.
         */
        private val _durationRegex: Pattern = Pattern.compile("((\\d{2}):)?((\\d{2}):)?(\\d{2})(.(\\d*))?")
    }

    /**
     * Walks adBreaks in document order and returns the first midroll whose midroll ordinal is
     * above lastMidrollIndex, recording that ordinal. Example with breaks [preroll, A, B] as
     * midrolls A and B: the first call returns A and the second returns B. After that every call
     * returns A and leaves lastMidrollIndex at 1. The result is null when there is no midroll.
     */
    fun getNextMidroll(): VmapAdBreak? {
        if(adBreaks.size == 0) {
            return null
        }
        val count = adBreaks.size

        //return first index
        var midrollIndex = -1
        var firstOne: VmapAdBreak? = null
        for (i in 0 until count) {
            with(adBreaks[i]) {
                if (this.isMidroll) {
                    midrollIndex++
                    if (midrollIndex > this@VMAP.lastMidrollIndex) {
                        this@VMAP.lastMidrollIndex = midrollIndex
                        return this
                    } else if (midrollIndex == 0) {
                        // Fallback kept only when the first midroll was already handed out, which
                        // happens once lastMidrollIndex is 0 or more.
                        firstOne = this
                    }
                }
            }
        }
        return firstOne
    }

    val prerolls: List<VmapAdBreak> get() {
        // A new list is built on each access and keeps document order.
        val ret = mutableListOf<VmapAdBreak>()
        adBreaks.forEach {
            if (it.isPreroll) {
                ret.add(it)
            }
        }
        return ret
    }

    /**
     * A null contentType makes both this and isContentUnavailable false.
     */
    val isContentLive: Boolean get() = contentType == "live"

    val isContentUnavailable: Boolean get() = contentType == "unavailable"

    // parse an extensions node
    private fun parseBFExtension(extension: RequestAttributes) {
        extension.children.forEach { elm ->
            val attrs = elm.attributes
            // Element names without a branch are ignored. A repeated element overwrites the values
            // set by an earlier one.
            when (elm.name) {
                "Content" -> {
                    contentUri = elm.value
                    // An empty value is still stored; it is only logged.
                    if (contentUri.count() == 0) {
                        BFLog.error("VMAP", "Content Uri empty")
                    }

                    val gb = attrs["geoblocked"]
                    val paidGeoLoc = attrs["usePaidGeoLocation"]
                    val paidGeoCoding = attrs["usePaidGeoCoding"]
                    val forceBrowserGeoLoc = attrs["allowUntrustedGeoLocation"]
                    val allowIpLookup = attrs["allowIpLookup"]


                    // Only the literal "true" turns geoblocking on. The else branch leaves the
                    // four geo flags and googleMapsApiKey untouched, so they keep their defaults
                    // or earlier values.
                    if (gb != null && (gb == "true")) {
                        this.isGeoblocked = true
                        this.usePaidGeoLocation = paidGeoLoc == "true"
                        this.usePaidGeoCoding = paidGeoCoding == "true"
                        this.allowIpLookup = allowIpLookup == "true"
                        this.allowUntrustedGeoLocation = forceBrowserGeoLoc == "true"

                        // maps API Key
                        attrs["googleMapsApiKey"]?.let {
                            this.googleMapsApiKey = it
                        } ?: run {
                            BFLog.error(
                                "VMAP",
                                "No maps Key provided in VMAP!"
                            )
                        }
                    } else {
                        this.isGeoblocked = false
                    }

                    // A missing duration leaves the previous value; see parseDuration for the
                    // accepted format.
                    val dur = attrs["duration"]
                    dur?.let {
                        this.duration = parseDuration(it)
                    }

                    attrs["dvr"]?.let {
                        // toBoolean yields true only for "true" in any letter case; any other text
                        // gives false.
                        this.isDvr = it.toBoolean()
                    }

                    attrs["temporalDelay"]?.let {
                        this.temporalDelay = it.toDouble()
                    }

                    attrs["streaming"]?.let {
                        this.isStreaming = it.toBoolean()
                    }

                    attrs["audioOnly"]?.let {
                        this.isAudioOnly = it.toBoolean()
                    }

                    attrs["type"]?.let {
                        this.contentType = it
                    }
                }
                "Site" -> {
                    attrs["id"]?.let {
                        this.siteId = it.toInt()
                    }

                    attrs["name"]?.let {
                        this.siteName = it
                    }
                }
                "TrackingEvents" -> {
                    // Replaces any earlier list instead of appending to it.
                    this.trackingEvents = ArrayList()
                    // A child without an event or js attribute passes null for that field.
                    elm.children.forEach { node ->
                        trackingEvents.add(
                            KinesisEndpoint(
                                event = node.attributes["event"],
                                jsonKey = node.attributes["js"],
                                url = node.value
                            )
                        )
                    }
                }
                "Notifiers" -> {
                    // Every File child overwrites both URLs, so the last File decides them. A File
                    // missing an attribute sets that URL to null.
                    elm.children.forEach { node ->
                        if (node.name == "File") {
                            stateUrl = node.attributes["stateUrl"]
                            eventUrl = node.attributes["eventUrl"]
                        }
                    }
                }
                "Stats" -> {
                    for (node in elm.children) {
                        // Only the first Kinesis child is used.
                        if (node.name == "Kinesis") {
                            kinesisInfo = KinesisConfig.create(input = node)
                            break
                        }
                    }
                }
                "Splashes" -> {
                    splashes = ArrayList()
                    elm.children.forEach { node ->
                        splashes.add(node.value)
                    }
                }
                "Request" -> {
                    var found = false
                    attrs["ip"]?.let {
                        this.ipAddress = it
                        found = true
                    }

                    // ipAddress then keeps its placeholder default.
                    if (!found) {
                        BFLog.error("VMAP", "No Ip added to Vmap")
                    }
                }

                "MiscInfo" -> {
                    this.sid = attrs["sid"]
                    this.lastUpdated = DateFormatter.parse(attrs["lastUpdated"], "yyyy'-'MM'-'dd'T'HH':'mm':'ssZZZZZ")
                    // The !! throws NullPointerException when currentTime is absent.
                    // prerollTimeout instead falls back to 0.
                    this.currentTime = attrs["currentTime"]!!.toLong()
                    this.prerollTimeout = attrs["prerollTimeout"]?.toInt() ?: 0
                    this.midrollTreatment = attrs["midrollTreatment"]
                    this.uuid = attrs["uuid"]
                }

                "NetworkID" -> {
                    this.networkId = elm.value
                }

                "Analytics" -> {
                }
                "PreviewSets" -> {
                    this.previewSets = ArrayList()
                    elm.children.forEach { node ->
                        val url = node.value
                        this.previewSets.add(
                            TextPayload(url)
                        )
                    }
                }
                "Broadcast" -> {
                    attrs["id"]?.let {
                        this.broadcastId = it.toLong()
                    }

                    attrs["title"]?.let {
                        this.broadcastTitle = it
                    }

                    attrs["date"]?.let {
                        this.broadcastStart = SimpleDateFormat("yyyy'-'MM'-'dd'T'HH':'mm':'ssZZZZZ", Locale.US).let { format ->
                            format.timeZone = TimeZone.getTimeZone("UTC")
                            // parse throws ParseException when the text does not match the
                            // pattern.
                            format.parse(it)
                        }
                    }

                    attrs["status"]?.let {
                        // valueOf needs the exact constant name and throws
                        // IllegalArgumentException otherwise.
                        this.broadcastStatus = BFBroadcastEnums.Status.valueOf(it)
                    }
                }

                "Passthrough" -> {
                    this.passthrough = attrs["url"]
                }

                "Customer" -> {
                    attrs["id"]?.let {
                        this.customerId = it.toInt()
                    }
                }

                "Poster" -> {
                    this.poster = elm.value
                }
            }
        }
    }

    /**
     * Converts a timestamp of the form HH:MM:SS.fff into seconds. Example: "01:02:03.500" gives
     * 3600 + 120 + 3 + 500/1000 = 3723.5.
     */
    private fun parseDuration(duration: String): Double {
        var dur = 0.0
        val matcher = _durationRegex.matcher(duration)
        // Text that does not match the whole pattern returns 0.0.
        if (matcher.matches()) {
            // hours
            val hours = if (matcher.group(2) != null) matcher.group(2).toInt() else 0
            // minutes
            val minutes = if (matcher.group(4) != null) matcher.group(4).toInt() else 0
            // seconds
            val seconds = if (matcher.group(5) != null) matcher.group(5).toInt() else 0
            // sub seconds
            val subseconds = if (matcher.group(7) != null) matcher.group(7).toInt() else 0
            dur += hours * 3600
            dur += minutes * 60
            dur += seconds
            dur += subseconds / 1000.0
        }
        return dur
    }

    // duration in seconds
    var duration: Double = 0.0
        private set

    var broadcastId: Long = 0
        private set

    var broadcastStart: Date? = null
        private set

    var broadcastStatus: BFBroadcastEnums.Status? = null
        private set

    var poster: String? = null
        private set

    var passthrough: String? = null
        private set


    var broadcastTitle: String = ""
        private set

    var isDvr: Boolean = false
        private set

    var isAudioOnly: Boolean = false
        private set

    var contentType: String? = null
        private set

    var isGeoblocked: Boolean = false
        private set

    var temporalDelay: Double = 0.0
        private set

    var customerId: Int = 0
        private set

    var isStreaming: Boolean = false
        private set

    var siteId: Int = 0
        private set

    var networkId: String? =  null
        private set

    var siteName: String = ""
        private set

    /**
     * Stays this placeholder when the Request element has no ip attribute.
     */
    var ipAddress: String = "Null ipadress"
        private set

    var kinesisInfo: KinesisConfig? = null
        private set

    var lastUpdated: Date? = null
        private set

    var currentTime: Long = 0
    private set

    /**
     * These are writable inside the module; the functions below give read access to other callers.
     */
    internal var usePaidGeoCoding: Boolean = false

    internal var usePaidGeoLocation: Boolean = false

    internal var allowIpLookup: Boolean = false

    internal var allowUntrustedGeoLocation: Boolean = false

    fun usePaidGeoCoding(): Boolean = usePaidGeoCoding

    fun usePaidGeoLocation(): Boolean = usePaidGeoLocation

    fun allowIpLookup(): Boolean = allowIpLookup

    fun allowUntrustedGeoLocation(): Boolean = allowUntrustedGeoLocation

    var prerollTimeout: Int = 0
        private set

    var midrollTreatment: String? = null
        private set

    var uuid: String? = null
        private set

    var sid: String? =  null
        private set

    var stateUrl: String? = null
        private set

    var eventUrl: String? = null
        private set

    var contentUri: String = ""
        private set


    /**
     * Stays this placeholder unless a geoblocked Content element supplies a key.
     */
    var googleMapsApiKey: String = "null maps Key"
        private set

    private var splashes: ArrayList<String> = ArrayList()

    /**
     * Returns the same list object typed as List, not a copy.
     */
    fun getSplashes(): List<String> = splashes

    // preview sets
    internal var previewSets: ArrayList<TextPayload> = ArrayList()

    fun getPreviewSets(): List<TextPayload> = previewSets

    internal var trackingEvents: ArrayList<KinesisEndpoint> = ArrayList()

    fun getTrackingEvents(): List<KinesisEndpoint> = trackingEvents


    private var url: String? = null

    fun setURL(url: String?) {
        this.url = url
    }

    /**
     * Not set during parsing; callers assign it.
     */
    var timeOffset: Long = 0

    /**
     * Ordinal of the last midroll returned by getNextMidroll; -1 means none has been handed out
     * yet.
     */
    private var lastMidrollIndex = -1

    // returns ad break array
    internal var adBreaks: ArrayList<VmapAdBreak> = ArrayList()

    /**
     * Set at the end of init to whole seconds since the epoch.
     */
    var localLoadTime: Long? = null

    // private ctor
    init {
        if (input.name != "VMAP") {
            TODO("Invalid VMAP")
        }

        // This init block sits after every property declaration. Kotlin runs initializers and init
        // blocks in textual order, so any field declared below it would reset the values parsed
        // here.
        contentUri = ""
        adBreaks = ArrayList()

        var children: List<RequestAttributes> = input.children

        // forEach already holds the original child list, so reassigning children inside does not
        // change which root elements are visited.
        children.forEach { element ->
            if (element.name == "Extensions") {
                // look for local extensions
                children = element.children
                var i = 0
                val n = children.size
                if (n > 0) {
                    do {
                        val node = children[i]
                        // Only the first matching extension in each Extensions element is parsed;
                        // break stops the scan.
                        if (node.attributes["type"] == "VolarVMAPExtension") {
                            parseBFExtension(node)
                            break
                        }
                        i++
                    } while (i < n)
                }
            } else if (element.name == "AdBreak") {
                // Document order is kept, and both getNextMidroll and prerolls rely on it.
                this.adBreaks.add(VmapAdBreak(input = element))
            }
        }
        // Integer division drops the milliseconds.
        localLoadTime = (Calendar.getInstance().timeInMillis)/1000
    }

    fun setContentQueryParams(queryParams: String) {
        with(StringBuilder(this.contentUri)) {

            // does content uri already contain a query string
            val hasQueryParams: Boolean = (contentUri.indexOf("?") > 0)
            append(if (hasQueryParams) "&$queryParams" else "?$queryParams")

            // assign the content uri
            this@VMAP.contentUri = this.toString()
        }
    }
}
