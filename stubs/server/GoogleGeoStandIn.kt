// Stand-in for Google's Geolocation API and reverse geocoding: answers from a small table and keeps what it was sent.
package stubs.server

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.URLDecoder
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.math.*
import kotlinx.serialization.json.*

object GoogleGeoStandIn {
    /** One request as it came: path, raw query and, for a geolocate POST, its JSON body. */
    data class Received(val path: String, val query: String, val body: JsonObject?)

    class Place(val lat: Double, val lng: Double, val country: String, val stateCode: String, val stateName: String,
                val county: String, val city: String, val postalCode: String)

    // Fixed accuracies by source, unlike Google, which estimates accuracy for each request.
    const val WIFI_ACCURACY = 25.0
    const val CELL_ACCURACY = 500.0
    const val IP_ACCURACY = 20000.0

    val received: MutableList<Received> = CopyOnWriteArrayList()

    val places = listOf(
        Place(40.7128, -74.0060, "US", "NY", "New York", "New York County", "New York", "10007"),
        Place(34.0522, -118.2437, "US", "CA", "California", "Los Angeles County", "Los Angeles", "90012"),
        Place(41.8781, -87.6298, "US", "IL", "Illinois", "Cook County", "Chicago", "60602"),
    )
    /** Known Wi-Fi access points by MAC (lower case): in New York. */
    val wifi = mapOf("02:00:00:00:10:01" to (40.7130 to -74.0062), "02:00:00:00:10:02" to (40.7126 to -74.0058))
    /** Known cell towers by "mcc-mnc-lac-cellId": in Los Angeles. */
    val cells = mapOf("310-260-7033-17811" to (34.0525 to -118.2440), "310-260-7033-17812" to (34.0519 to -118.2434))
    /** Where an IP lookup puts every caller: Chicago. */
    val ipLocation = 41.8781 to -87.6298

    fun register(server: HttpServer) {
        server.createContext("/geolocation/v1/geolocate") { ex -> answer(ex) { geolocate(ex) } }
        server.createContext("/maps/api/geocode/json") { ex -> answer(ex) { geocode(ex) } }
    }

    private fun geolocate(ex: HttpExchange): Pair<Int, JsonElement> {
        val body = runCatching { Json.parseToJsonElement(ex.requestBody.readBytes().decodeToString()).jsonObject }.getOrNull()
        received += Received(ex.requestURI.path, ex.requestURI.rawQuery.orEmpty(), body)
        // Any non-empty key passes here, while Google checks that the key is valid.
        if (query(ex)["key"].isNullOrEmpty()) return 400 to error(400, "keyInvalid", "API key not valid. Please pass a valid API key.")
        if (ex.requestMethod != "POST" || body == null) return 400 to error(400, "parseError", "Parse Error")
        fun list(name: String) = body[name]?.let { runCatching { it.jsonArray.map { e -> e.jsonObject } }.getOrNull() }.orEmpty()
        fun JsonObject.text(name: String) = this[name]?.jsonPrimitive?.contentOrNull
        fun JsonObject.signal() = this["signalStrength"]?.jsonPrimitive?.intOrNull ?: -100
        val wifiHits = list("wifiAccessPoints").mapNotNull { ap -> wifi[ap.text("macAddress")?.lowercase()]?.let { it to ap.signal() } }
        val cellHits = list("cellTowers").mapNotNull { t ->
            cells["${t.text("mobileCountryCode")}-${t.text("mobileNetworkCode")}-${t.text("locationAreaCode")}-${t.text("cellId")}"]
                ?.let { it to t.signal() }
        }
        // Google's default for an absent considerIp is true.
        val considerIp = body["considerIp"]?.jsonPrimitive?.booleanOrNull ?: true
        val (position, accuracy) = when {
            wifiHits.isNotEmpty() -> weighted(wifiHits) to WIFI_ACCURACY
            cellHits.isNotEmpty() -> weighted(cellHits) to CELL_ACCURACY
            // Every caller gets the same fixed position, unlike Google, which locates the caller's
            // own IP address.
            considerIp -> ipLocation to IP_ACCURACY
            else -> return 404 to error(404, "notFound", "Not Found")
        }
        return 200 to buildJsonObject {
            putJsonObject("location") { put("lat", position.first); put("lng", position.second) }
            put("accuracy", accuracy)
        }
    }

    /** Mean of the positions, each weighted by its signal in milliwatts, so stronger signals count more. */
    private fun weighted(hits: List<Pair<Pair<Double, Double>, Int>>): Pair<Double, Double> {
        val weights = hits.map { 10.0.pow(it.second / 10.0) }
        val total = weights.sum()
        return hits.indices.sumOf { hits[it].first.first * weights[it] } / total to
            hits.indices.sumOf { hits[it].first.second * weights[it] } / total
    }

    private fun geocode(ex: HttpExchange): Pair<Int, JsonElement> {
        received += Received(ex.requestURI.path, ex.requestURI.rawQuery.orEmpty(), null)
        val query = query(ex)
        if (query["key"].isNullOrEmpty()) return 200 to status("REQUEST_DENIED", "You must use an API key to authenticate each request.")
        val latLng = query["latlng"]?.split(",")?.mapNotNull { it.trim().toDoubleOrNull() }
        if (latLng?.size != 2) return 400 to status("INVALID_REQUEST", "Invalid request. Invalid 'latlng' parameter.")
        val place = places.minBy { km(latLng[0], latLng[1], it.lat, it.lng) }
        // Only the three table places are known, so points over 1000 km from all of them get
        // ZERO_RESULTS, where Google answers for addresses anywhere.
        if (km(latLng[0], latLng[1], place.lat, place.lng) > 1000) return 200 to status("ZERO_RESULTS", null)
        return 200 to buildJsonObject {
            putJsonArray("results") {
                addJsonObject {
                    putJsonArray("address_components") {
                        component(place.city, place.city, "locality")
                        component(place.county, place.county, "administrative_area_level_2")
                        component(place.stateName, place.stateCode, "administrative_area_level_1")
                        component(if (place.country == "US") "United States" else place.country, place.country, "country")
                        component(place.postalCode, place.postalCode, "postal_code")
                    }
                    put("formatted_address", "${place.city}, ${place.stateCode} ${place.postalCode}, ${place.country}")
                    putJsonObject("geometry") { putJsonObject("location") { put("lat", place.lat); put("lng", place.lng) } }
                }
            }
            put("status", "OK")
        }
    }

    private fun JsonArrayBuilder.component(long: String, short: String, type: String) = addJsonObject {
        put("long_name", long)
        put("short_name", short)
        putJsonArray("types") { add(type); if (type != "postal_code") add("political") }
    }

    private fun km(lat1: Double, lng1: Double, lat2: Double, lng2: Double): Double {
        val rad = Math.PI / 180
        val a = sin((lat2 - lat1) * rad / 2).pow(2) + cos(lat1 * rad) * cos(lat2 * rad) * sin((lng2 - lng1) * rad / 2).pow(2)
        return 2 * 6371 * asin(sqrt(a))
    }

    private fun status(status: String, message: String?) = buildJsonObject {
        putJsonArray("results") {}
        put("status", status)
        if (message != null) put("error_message", message)
    }

    private fun error(code: Int, reason: String, message: String) = buildJsonObject {
        putJsonObject("error") {
            put("code", code)
            put("message", message)
            putJsonArray("errors") { addJsonObject { put("domain", "geolocation"); put("reason", reason); put("message", message) } }
        }
    }

    private fun query(ex: HttpExchange) = ex.requestURI.rawQuery.orEmpty().split("&").filter { "=" in it }
        .associate { it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), Charsets.UTF_8) }

    private fun answer(ex: HttpExchange, handle: () -> Pair<Int, JsonElement>) {
        val (code, json) = runCatching(handle).getOrElse { 500 to error(500, "backendError", it.toString()) }
        val bytes = json.toString().toByteArray()
        ex.responseHeaders.set("Content-Type", "application/json; charset=UTF-8")
        ex.sendResponseHeaders(code, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
        ex.close()
    }
}
