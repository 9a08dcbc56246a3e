// Stand-in for the content server (CMS API) on 127.0.0.1:8080, serving stubs/content (data, media seg0.ts, thumb.png); used by tests and the start command
package stubs.server

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.UUID
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.double
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

/** An answer with an HTTP error status, sent as {"error":{"code":N,"message":"..."}}. */
class Fail(val status: Int, message: String) : Exception(message)

/**
 * Data comes from [dataDir] (relative to the project root). Every text file there starts with a
 * "//" line saying what it is; it is dropped when read. Keys named "server" in the data are the
 * stand-in's own and are never served.
 */
class ContentServer(val port: Int = 8080, dataDir: String = "stubs/content") {
    private val dir = File(dataDir).canonicalFile
    private val base = "http://127.0.0.1:$port"

    private fun text(file: File) =
        file.readText().let { if (it.startsWith("//")) it.substringAfter('\n') else it }.replace("127.0.0.1:8080", "127.0.0.1:$port")

    private fun load(name: String) = Json.parseToJsonElement(text(File(dir, name))).jsonArray.map { it.jsonObject }

    private val sites = load("sites.json")
    private val sections = load("sections.json")
    private val playlists = load("playlists.json")
    private val schedules = load("schedules.json")
    private val users = load("users.json")
    private val broadcasts = load("broadcasts.json").map(::withDefaults)

    // In memory: device -> user id, code -> device, token -> (user id, device), paid (user, broadcast), viewers per order
    private val devices = HashMap<String, Long>()
    private val codes = HashMap<String, String>()
    private val tokens = HashMap<String, Pair<Long, String>>()
    private val paid = HashSet<Pair<Long, Long>>()
    private val viewers = HashMap<String, LinkedHashMap<String, Long>>()
    private var server: HttpServer? = null

    /** The file in appconfig/ that appconfig/android.json answers with. Only tests name another. */
    @Volatile var appConfig = "android.json"

    fun start(): ContentServer = apply {
        server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0).also {
            it.createContext("/", ::handle)
            it.start()
        }
    }

    fun stop() {
        server?.stop(0)
        server = null
    }

    /** Makes a user (given by email, id or linked device id) paid for a broadcast. Only tests call this. */
    @Synchronized
    fun pay(userOrDevice: String, broadcastId: Long) {
        val user = userFor(userOrDevice) ?: throw IllegalArgumentException("No user or linked device $userOrDevice")
        paid += user.long("id")!! to broadcast(broadcastId).long("id")!!
    }

    @Synchronized
    private fun handle(ex: HttpExchange) {
        try {
            val path = ex.requestURI.path.trimEnd('/')
            val q = query(ex.requestURI.rawQuery)
            val post = ex.requestMethod == "POST"
            val body by lazy {
                if (!post) throw Fail(405, "Use POST for $path")
                Json.parseToJsonElement(ex.requestBody.readBytes().decodeToString()).jsonObject
            }
            val answer: JsonElement = when {
                path == "/api/viewer/site" -> listSites(q)
                path == "/api/viewer/section" -> listSections(q)
                path == "/api/viewer/playlist" -> listPlaylists(q)
                path == "/api/viewer/broadcast" -> listBroadcasts(q)
                path == "/api/client/videoSourceSchedule" -> listSchedules(q)
                path == "/api/client/videoSourceSchedule/currentBroadcast" -> currentBroadcast(q.need("id").toLong())
                path.startsWith("/api/broadcast/vmap/") -> return send(ex, 200, "application/xml", vmap(path.substringAfterLast('/').toLong()))
                path.startsWith("/api/broadcast/auth/") -> geoStatus(broadcast(path.substringAfterLast('/').toLong()), body)
                path == "/api/client/broadcast/appAuthStart" -> appAuthStart(body)
                path == "/api/client/app/token" -> login(body.need("device_guid"))
                path == "/api/client/app/auth" -> tokenStatus(body)
                path == "/api/client/app/code" -> buildJsonObject { put("success", true); put("code", codeFor(body.need("device_guid"))) }
                path == "/api/client/app/logout" -> logout(body.need("token"))
                path == "/api/concurrency" -> concurrency(body)
                path.startsWith("/state/") -> stateFile(path.substringAfterLast('/').removeSuffix(".json").toLong())
                path == "/auth/app" || path == "/auth/code" || path.startsWith("/purchase/broadcast/") ->
                    return send(ex, 200, "text/html", signInPage(path, q))
                else -> return staticFile(ex, path)
            }
            send(ex, 200, "application/json", answer.toString())
        } catch (e: Exception) {
            val status = when (e) { is Fail -> e.status; is IllegalArgumentException -> 400; else -> 500 }
            val error = buildJsonObject { put("error", buildJsonObject { put("code", status); put("message", e.message ?: e.toString()) }) }
            send(ex, status, "application/json", error.toString())
        }
    }

    private fun send(ex: HttpExchange, status: Int, type: String, body: String) = send(ex, status, type, body.toByteArray())

    private fun send(ex: HttpExchange, status: Int, type: String, bytes: ByteArray) {
        ex.responseHeaders.add("Content-Type", type)
        ex.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    private fun staticFile(ex: HttpExchange, path: String) {
        val file = File(dir, if (path == "/appconfig/android.json") "appconfig/$appConfig" else path).canonicalFile
        val top = path.split('/').getOrNull(1)
        if (top !in listOf("appconfig", "media", "ads", "news", "apps") || !file.isFile || !file.path.startsWith(dir.path))
            throw Fail(404, "Nothing at $path")
        val type = mapOf("json" to "application/json", "xml" to "application/xml", "html" to "text/html", "png" to "image/png",
            "m3u8" to "application/vnd.apple.mpegurl", "ts" to "video/mp2t")[file.extension] ?: "application/octet-stream"
        send(ex, 200, type, if (file.extension in listOf("png", "ts")) file.readBytes() else text(file).toByteArray())
    }

    // ---- listings

    private fun listSites(q: Map<String, String>): JsonObject {
        val slugs = q.list("site") + q.list("slug")
        val ids = q.longs("site_ids")
        val before = q["date_modified_before"]?.let { date(it, false) }
        val after = q["date_modified_after"]?.let { date(it, false) }
        val items = sites.filter { s ->
            val modified = date(s.srv("modified")!!.jsonPrimitive.content)
            (slugs.isEmpty() || s.str("slug") in slugs) && (ids.isEmpty() || s.long("id") in ids) && titled(s, q["title"]) &&
                (q["customer_id"] == null || s.srv("customer_id")?.jsonPrimitive?.content == q["customer_id"]) &&
                (before == null || !modified.after(before)) && (after == null || !modified.before(after))
        }
        return page(q, "sites", items, "title", "asc", "modified")
    }

    private fun listSections(q: Map<String, String>): JsonObject {
        val siteIds = q.longs("sites") + q.list("site").map { slug -> sites.firstOrNull { it.str("slug") == slug }?.long("id") ?: -1 }
        val ids = q.longs("section_ids")
        val broadcast = q["broadcast_id"]?.let { broadcast(it.toLong()) }
        val items = sections.filter { s ->
            (siteIds.isEmpty() || s.srv("sites")!!.jsonArray.any { it.jsonPrimitive.content.toLong() in siteIds }) &&
                (ids.isEmpty() || s.long("id") in ids) && (q["id"] == null || s.str("id") == q["id"]) && titled(s, q["title"]) &&
                (broadcast == null || broadcast.long("section_id") == s.long("id"))
        }
        return page(q, "sections", items, "title", "asc", "id")
    }

    private fun listPlaylists(q: Map<String, String>): JsonObject {
        val siteIds = q.longs("site_ids").ifEmpty { q.longs("site_id") }
        val items = playlists.filter { p ->
            (siteIds.isEmpty() || p.srv("site_id")!!.jsonPrimitive.content.toLong() in siteIds) &&
                (q["id"] == null || p.str("id") == q["id"]) && titled(p, q["title"])
        }
        return page(q, "playlists", items, "title", "asc", "id")
    }

    private fun listBroadcasts(q: Map<String, String>): JsonObject {
        val slugs = q.list("site") + q.list("sites")
        val siteIds = q.longs("site_id")
        val sectionIds = q.longs("section_id")
        val order = q["playlist_id"]?.let { id ->
            val playlist = playlists.firstOrNull { it.str("id") == id } ?: throw Fail(404, "No playlist $id")
            playlist.srv("broadcasts")!!.jsonArray.map { it.jsonPrimitive.content.toLong() }
        }
        val list = q["list"] ?: "all"
        val statuses = when (list) {
            "all" -> null
            "archived" -> listOf("Archived")
            "scheduled", "upcoming" -> listOf("Upcoming")
            "upcoming_or_streaming" -> listOf("Upcoming", "Streaming")
            "streaming", "live" -> listOf("Streaming")
            else -> throw Fail(400, "Unknown list $list")
        }
        val viewerStatus = q["viewer_status"]?.toLong()
        val before = q["before"]?.let { date(it, false) }
        val after = q["after"]?.let { date(it, false) }
        val items = broadcasts.filter { b ->
            val status = b.str("status")
            val ownSites = listOf(b.str("site")) + if (b.bool("shared")) b["shared_sites"]!!.jsonArray.map { it.jsonPrimitive.content } else emptyList()
            val ownSiteIds = ownSites.mapNotNull { slug -> sites.firstOrNull { it.str("slug") == slug }?.long("id") }
            (slugs.isEmpty() || ownSites.any { it in slugs }) && (siteIds.isEmpty() || ownSiteIds.any { it in siteIds }) &&
                (sectionIds.isEmpty() || b.long("section_id") in sectionIds) && (order == null || b.long("id") in order) &&
                (q["id"] == null || b.str("id") == q["id"]) && titled(b, q["title"]) && (statuses == null || status in statuses) &&
                (viewerStatus == null || viewerBit(status) and viewerStatus != 0L) &&
                (before == null || !date(b.str("date")!!).after(before)) && (after == null || !date(b.str("date")!!).before(after)) &&
                (status != "Deleted" || q["include_deletions"] == "true") && (!b.bool("hidden") || q["include_unavailable"] == "true")
        }
        return page(q, "broadcasts", items, "date", "desc", "date", order, "list" to JsonPrimitive(list))
    }

    private fun listSchedules(q: Map<String, String>): JsonObject {
        val before = q["before"]?.let { date(it, false) }
        val after = q["after"]?.let { date(it, false) }
        val filters = mapOf("ids" to "id", "sites" to "site_id", "customers" to "customer_id", "sections" to "section_id", "videoSourceIds" to "video_source_id")
        val items = schedules.filter { s ->
            filters.all { (param, field) -> q.longs(param).let { it.isEmpty() || s.long(field) in it } } &&
                (q["broadcast_title_template"] == null || s.str("broadcast_title_template")!!.contains(q["broadcast_title_template"]!!, true)) &&
                (before == null || !date(s.str("start_date")!!).after(before)) && (after == null || !date(s.str("start_date")!!).before(after))
        }
        val from = after ?: items.minOfOrNull { date(it.str("start_date")!!) }
        val to = before ?: items.maxOfOrNull { date(it.str("end_date")!!) }
        val span = buildJsonObject {
            from?.let { put("from", format(it, "yyyy-MM-dd'T'HH:mm:ss", false)) }
            to?.let { put("to", format(it, "yyyy-MM-dd'T'HH:mm:ss", false)) }
        }
        return page(q, "video_source_schedules", items, "date", "asc", "start_date", null, "date_span" to span)
    }

    /** The schedule's broadcast that is streaming now, else its next upcoming one, else null. */
    private fun currentBroadcast(id: Long): JsonObject {
        if (schedules.none { it.long("id") == id }) throw Fail(404, "No video source schedule $id")
        val own = broadcasts.filter { it.srv("vss")?.jsonPrimitive?.content == id.toString() }
        val current = own.firstOrNull { it.str("status") == "Streaming" }
            ?: own.filter { it.str("status") == "Upcoming" }.minByOrNull { it.str("date")!! }
        return buildJsonObject { put("broadcast", current?.let(::wire) ?: JsonNull) }
    }

    private fun page(
        q: Map<String, String>, key: String, items: List<JsonObject>, defaultSort: String, defaultDir: String,
        dateField: String, order: List<Long>? = null, vararg extra: Pair<String, JsonElement>,
    ): JsonObject {
        val page = q["page"]?.toLong() ?: 1L
        val perPage = q["per_page"]?.toLong() ?: 25L
        if (page < 1 || perPage < 1) throw Fail(400, "page and per_page must be at least 1")
        val sortBy = q["sort_by"] ?: defaultSort
        val sortDir = q["sort_dir"]?.lowercase() ?: defaultDir
        val selector: (JsonObject) -> Comparable<*>? = when (sortBy) {
            "id" -> { o -> o.long("id") }
            "title", "description", "status" -> { o -> o.str(sortBy)?.lowercase() }
            "date" -> { o -> o.str(dateField) ?: o.srv(dateField)?.jsonPrimitive?.content }
            "playlist" -> { o -> order?.indexOf(o.long("id")) ?: o.long("id") }
            else -> throw Fail(400, "Cannot sort by $sortBy")
        }
        val sorted = when (sortDir) {
            "asc" -> items.sortedWith(compareBy(selector))
            "desc" -> items.sortedWith(compareByDescending(selector))
            else -> throw Fail(400, "Unknown sort direction $sortDir")
        }
        val chunk = sorted.drop(((page - 1) * perPage).coerceAtMost(items.size.toLong()).toInt()).take(perPage.coerceAtMost(1000).toInt())
        return buildJsonObject {
            extra.forEach { (k, v) -> put(k, v) }
            put(key, JsonArray(chunk.map(::wire)))
            put("page", page)
            put("per_page", perPage)
            put("item_count", chunk.size)
            put("num_items", items.size)
            put("num_pages", (items.size + perPage - 1) / perPage)
            put("sort_by", sortBy)
            put("sort_dir", sortDir)
        }
    }

    // ---- broadcasts: VMAP, state file, geo

    private fun withDefaults(b: JsonObject): JsonObject {
        val site = sites.first { it.long("id") == b.long("site_id") }
        val image = JsonPrimitive("$base/media/thumb.png")
        val defaults = mapOf(
            "site" to site["slug"]!!, "site_title" to site["title"]!!,
            "section_title" to sections.first { it.long("id") == b.long("section_id") }["title"]!!,
            "hidden" to JsonPrimitive(false), "embed_code" to JsonPrimitive("<iframe src=\"$base/embed/${b["id"]}\"></iframe>"),
            "region_blocking" to JsonPrimitive(b.srv("geo") != null), "domain_blocking" to JsonPrimitive(false),
            "shared_sites" to JsonArray(emptyList()), "shared" to JsonPrimitive(false), "require_login" to JsonPrimitive("no"),
            "timezone" to JsonPrimitive("UTC"), "large_image" to image, "medium_image" to image, "small_image" to image,
        )
        return JsonObject(defaults + b)
    }

    private fun broadcast(id: Long) = broadcasts.firstOrNull { it.long("id") == id } ?: throw Fail(404, "No broadcast $id")

    private fun isLive(b: JsonObject) = b.str("status") in listOf("Streaming", "Stopped", "Upcoming", "Testing", "Test", "Unset")

    private fun contentUrl(b: JsonObject) = if (b.bool("hidden")) "" else "$base/media/${if (isLive(b)) "live" else "vod"}.m3u8"

    private fun vmap(id: Long): String {
        val b = broadcast(id)
        if (b.str("status") == "Deleted") throw Fail(404, "Broadcast $id was deleted")
        val live = isLive(b)
        val site = sites.first { it.long("id") == b.long("site_id") }
        val geo = b.srv("geo")?.jsonObject
        val ads = b.srv("ads")?.jsonObject
        val seconds = b.long("expected_duration") ?: 0
        val now = Date()
        val xml = StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><VMAP version=\"1.0\">")
        ads?.get("pre")?.let { xml.append(adBreak("00:00:00.00", "pre-roll", it.jsonPrimitive.content)) }
        ads?.get("mid")?.jsonArray?.forEach { xml.append(adBreak(it.jsonPrimitive.content, "mid-roll", "1")) }
        xml.append("<Extensions><Extension type=\"VolarVMAPExtension\">")
        val geoFlags = listOf("usePaidGeoLocation", "usePaidGeoCoding", "allowUntrustedGeoLocation", "allowIpLookup")
            .map { it to (geo?.str(it) ?: "true") }.toTypedArray()
        xml.append(element("Content", contentUrl(b),
            "type" to if (b.bool("hidden")) "unavailable" else if (live) "live" else "vod",
            "geoblocked" to (geo != null).toString(), *(if (geo != null) geoFlags else emptyArray()),
            "googleMapsApiKey" to "stand-in-maps-key",
            "duration" to String.format(Locale.US, "%02d:%02d:%02d.000", seconds / 3600, seconds / 60 % 60, seconds % 60),
            "dvr" to live.toString(), "streaming" to (b.str("status") == "Streaming").toString(), "temporalDelay" to "0",
            "audioOnly" to (b.srv("audio_only")?.jsonPrimitive?.content ?: "false")))
        xml.append(element("Broadcast", null, "id" to "$id", "title" to b.str("title")!!, "status" to b.str("status")!!,
            "date" to format(date(b.str("date")!!), "yyyy-MM-dd'T'HH:mm:ssZ", true), "requireLogin" to b.str("require_login")!!))
        xml.append(element("Site", null, "id" to site.str("id")!!, "name" to site.str("title")!!))
        xml.append(element("Customer", null, "id" to site.srv("customer_id")!!.jsonPrimitive.content))
        if (live) xml.append("<Notifiers>").append(element("File", null, "stateUrl" to "$base/state/$id.json")).append("</Notifiers>")
        xml.append("<Stats>").append(element("Kinesis", null, "streamName" to "stand-in-stats", "region" to "us-east-1",
            "key" to "stand-in-key", "secret" to "stand-in-secret", "heartbeat" to "30")).append("</Stats>")
        xml.append(element("NetworkID", "$base/media/netid.m3u8"))
        xml.append(element("Poster", "$base/media/thumb.png"))
        xml.append(element("Request", null, "ip" to "127.0.0.1"))
        xml.append(element("MiscInfo", null, "sid" to "stand-in-$id", "lastUpdated" to format(now, "yyyy-MM-dd'T'HH:mm:ssZ", true),
            "currentTime" to "${now.time / 1000}", "prerollTimeout" to "10", "uuid" to UUID.randomUUID().toString()))
        return xml.append("</Extension></Extensions></VMAP>").toString()
    }

    private fun adBreak(offset: String, roll: String, count: String) =
        "<AdBreak timeOffset=\"$offset\" breakType=\"linear\" breakId=\"$roll\"><Extensions><Extension type=\"VolarAdBreakExtension\">" +
            "<Roll>$roll</Roll><Count>$count</Count><AdSource weight=\"100\"><AdTagURI>$base/ads/$roll.xml</AdTagURI></AdSource>" +
            "</Extension></Extensions></AdBreak>"

    private fun element(name: String, value: String?, vararg attrs: Pair<String, String>) =
        "<$name" + attrs.joinToString("") { (k, v) -> " $k=\"${escape(v)}\"" } + if (value == null) "/>" else ">${escape(value)}</$name>"

    private fun escape(s: String) = s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")

    /** The live state file: one status letter as LivePlayerStateMachine reads them; gone (404) once archived. */
    private fun stateFile(id: Long): JsonObject {
        val letter = mapOf("Streaming" to "L", "Stopped" to "X", "Upcoming" to "S", "Testing" to "T", "Test" to "T",
            "Archiving" to "A", "Deleted" to "U")[broadcast(id).str("status")] ?: throw Fail(404, "No state file for $id")
        return buildJsonObject { put("status", letter) }
    }

    /** The client posts its location (latitude, longitude, country, state) or {"forceFail": ...}. */
    private fun geoStatus(b: JsonObject, info: JsonObject): JsonObject {
        val geo = b.srv("geo")?.jsonObject
        val lat = info["latitude"]?.jsonPrimitive?.contentOrNull?.toDouble()
        val lon = info["longitude"]?.jsonPrimitive?.contentOrNull?.toDouble()
        val country = info.str("country")
        val blocked = "forceFail" in info || geo != null && ((lat == null || lon == null) && country == null ||
            geo["regions"]!!.jsonArray.map { it.jsonObject }.any { r ->
                val box = r["box"]?.jsonArray?.map { it.jsonPrimitive.double }
                if (box != null) lat != null && lon != null && lat in box[0]..box[2] && lon in box[1]..box[3]
                else r.str("country").equals(country, true) && (r["state"] == null || r.str("state").equals(info.str("state"), true))
            })
        return buildJsonObject {
            put("geoBlocked", if (blocked) 1 else 0)
            put("contentUrl", if (blocked) "" else contentUrl(b))
            put("blockMessage", if (blocked) geo?.str("message") ?: "This broadcast is not available where you are." else null)
        }
    }

    // ---- devices, tokens, codes, purchases, concurrency

    private fun userFor(s: String) =
        users.firstOrNull { it.str("email").equals(s, true) || it.str("id") == s } ?: devices[s]?.let { id -> users.first { it.long("id") == id } }

    private fun codeFor(device: String) = codes.entries.firstOrNull { it.value == device }?.key
        ?: generateSequence { (1..6).map { "ABCDEFGHJKLMNPQRSTUVWXYZ23456789".random() }.joinToString("") }
            .first { it !in codes }.also { codes[it] = device }

    private fun authorized(userId: Long?, b: JsonObject) = when (b.str("require_login")) {
        "login" -> userId != null
        "ppv" -> userId != null && (userId to b.long("id")!!) in paid
        else -> true
    }

    private fun sign(order: String, viewers: Long) =
        MessageDigest.getInstance("SHA-256").digest("$order:$viewers:stand-in".toByteArray()).joinToString("") { "%02x".format(it) }.take(32)

    /** Limits for an authorized viewer of a login or pay-per-view broadcast; null for free ones. */
    private fun limits(userId: Long?, b: JsonObject): JsonElement {
        if (userId == null || b.str("require_login") == "no") return JsonNull
        val order = "order-$userId-${b["id"]}"
        val viewers = b.srv("concurrent_viewers")?.jsonPrimitive?.content?.toLong() ?: -1L
        return buildJsonObject {
            put("order_number", order)
            put("service_url", "$base/api/concurrency")
            put("signature", sign(order, viewers))
            put("concurrent_viewers", viewers)
            put("timeout", 60)
            put("heartbeat_interval", 30)
        }
    }

    private fun appAuthStart(r: JsonObject): JsonObject {
        val device = r.need("device_guid")
        val b = broadcast(r.need("broadcast_id").toLong())
        val ok = authorized(devices[device], b)
        return buildJsonObject {
            put("success", true)
            put("authorized", ok)
            put("limit", if (ok) limits(devices[device], b) else JsonNull)
            put("code", if (ok) null else codeFor(device))
        }
    }

    /** Issues a device token once a sign-in page has linked the device to a user. */
    private fun login(device: String): JsonObject {
        val userId = devices[device] ?: return buildJsonObject { put("success", false); put("user", JsonNull) }
        val user = users.first { it.long("id") == userId }
        val token = UUID.randomUUID().toString()
        tokens[token] = userId to device
        return buildJsonObject {
            put("success", true)
            put("user", JsonObject(user + mapOf("token" to JsonPrimitive(token), "type" to JsonPrimitive(1),
                "expires" to JsonPrimitive(format(Date(System.currentTimeMillis() + 30L * 86_400_000), "yyyy-MM-dd HH:mm:ss", false)))))
        }
    }

    private fun tokenStatus(r: JsonObject): JsonObject {
        val (userId, _) = tokens[r.need("token")] ?: throw Fail(401, "Unknown or signed-out token")
        val b = broadcast(r.need("broadcast_id").toLong())
        val ok = authorized(userId, b)
        return buildJsonObject { put("success", true); put("authorized", ok); put("limit", if (ok) limits(userId, b) else JsonNull) }
    }

    private fun logout(token: String): JsonObject {
        val (_, device) = tokens.remove(token) ?: return buildJsonObject { put("success", false) }
        devices.remove(device)
        return buildJsonObject { put("success", true) }
    }

    /** Seats per order (user and broadcast); a viewer arriving when every seat is taken is kicked. */
    private fun concurrency(c: JsonObject): JsonObject {
        val order = c.need("orderNumber")
        val max = c.need("concurrentViewers").toLong()
        if (c.str("signature") != sign(order, max)) throw Fail(403, "Bad signature for $order")
        val viewer = c.need("playerFingerprint")
        val now = System.currentTimeMillis()
        val seats = viewers.getOrPut(order) { LinkedHashMap() }
        seats.values.removeIf { now - it > c.need("timeout").toLong() * 1000 }
        val kick = viewer !in seats && max >= 0 && seats.size >= max
        if (!kick) seats[viewer] = now
        return buildJsonObject { put("kick", kick) }
    }

    /** The sign-in stand-in: loading it with a device id or a code links that device to a test user (the first, or ?user=). */
    private fun signInPage(path: String, q: Map<String, String>): String {
        val device = q["device_guid"] ?: q["code"]?.let { codes[it.uppercase()] ?: throw Fail(404, "Unknown code $it") }
            ?: return "<html><body><form action=\"/auth/code\">Code: <input name=\"code\"><button>Activate</button></form></body></html>"
        val user = q["user"]?.let { userFor(it) ?: throw Fail(404, "No user $it") } ?: users.first()
        devices[device] = user.long("id")!!
        val purchase = if (path.startsWith("/purchase/")) "<p>Purchases are not taken here: the broadcast stays unpaid.</p>" else ""
        val back = q["redirect"]?.let { "<a href=\"${escape(it)}\">Back to the app</a>" } ?: ""
        return "<html><body><p>Signed in as ${escape(user.str("name")!!)}</p>$purchase$back</body></html>"
    }

    // ---- helpers

    private fun titled(o: JsonObject, title: String?) = title == null || o.str("title")!!.contains(title, true)

    private fun viewerBit(status: String?) = when (status) {
        "Upcoming", "Testing", "Test", "Unset" -> 1L
        "Streaming", "Stopped" -> 2L
        "Archived", "Archiving" -> 4L
        else -> 0L
    }

    private fun wire(o: JsonObject) = JsonObject(o - "server")

    /** Data dates are UTC; request dates are in the client's (this JVM's) zone, as DateAsStringSerializer writes them. */
    private fun date(s: String, utc: Boolean = true): Date = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US)
        .apply { if (utc) timeZone = TimeZone.getTimeZone("UTC") }.parse(s)

    private fun format(d: Date, pattern: String, utc: Boolean): String =
        SimpleDateFormat(pattern, Locale.US).apply { if (utc) timeZone = TimeZone.getTimeZone("UTC") }.format(d)

    private fun query(raw: String?) = raw.orEmpty().split('&').filter { it.isNotEmpty() }.associate {
        URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
    }

    private fun Map<String, String>.need(k: String) = this[k] ?: throw Fail(400, "Missing $k")
    private fun Map<String, String>.list(k: String) = this[k]?.split(',')?.map { it.trim() }?.filter { it.isNotEmpty() } ?: emptyList()
    private fun Map<String, String>.longs(k: String) = list(k).map { it.toLong() }
    private fun JsonObject.str(k: String) = (this[k] as? JsonPrimitive)?.contentOrNull
    private fun JsonObject.need(k: String) = str(k) ?: throw Fail(400, "Missing $k")
    private fun JsonObject.long(k: String) = str(k)?.toLong()
    private fun JsonObject.bool(k: String) = str(k) == "true"
    private fun JsonObject.srv(k: String) = (this["server"] as? JsonObject)?.get(k)

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            val server = ContentServer(args.firstOrNull()?.toInt() ?: 8080).start()
            println("Content server stand-in on http://127.0.0.1:${server.port}/ (appconfig/android.json)")
        }
    }
}
