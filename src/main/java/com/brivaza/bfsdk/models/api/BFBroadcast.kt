/*
 * Models a broadcast record that kotlinx.serialization maps between snake_case JSON keys and
 * properties, with custom serializers for the status and the three image URLs. Two computed
 * properties are derived again on every read. date parses dateStr with a shared UTC formatter, and
 * embedSrcUrl pulls the src target out of embedCode with a shared regex. toJsonString encodes the
 * object back through the serializer held by BFSerializable.
 */
package com.brivaza.bfsdk.models.api

import app.serialization.BroadcastStatusSerializer
import app.serialization.UrlSerializer
import com.brivaza.bfsdk.models.general.BFBroadcastEnums
import com.brivaza.bfsdk.models.general.BFSerializable
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.regex.Pattern

/**
 *
 * Represents a broadcast object.
 *
 * @property date A `Date` instance of the Date parsed from the [dateStr] param
 * @property embedSrcUrl The embed src parsed from the [embedCode] param
 */
@Serializable
class BFBroadcast(

    @SerialName("id")
    var id: Long,

    @SerialName("site_id")
    var siteId: Long,

    @SerialName("site")
    var siteSlug: String? = null,

    @SerialName("site_title")
    var siteTitle: String,

    @SerialName("section_id")
    var sectionId: Long,

    @SerialName("section_title")
    var sectionTitle: String,

    @SerialName("template_id")
    var templateId: Long? = null,

    @SerialName("contact_name")
    var contactName: String? = null,

    @SerialName("contact_email")
    var contactEmail: String? = null,

    @SerialName("contact_phone")
    var contactPhone: String? = null,

    @SerialName("contact_sms")
    var contactSms: String? = null,

    @SerialName("title")
    var title: String,

    @SerialName("description")
    var description: String? = null,

    @SerialName("expected_duration")
    var expectedDuration: Long? = null,

    @SerialName("status")
    @Serializable(with = BroadcastStatusSerializer::class)
    var status: BFBroadcastEnums.Status,

    @SerialName("hidden")
    var isHidden: Boolean,

    @SerialName("embed_code")
    var embedCode: String,

    @SerialName("region_blocking")
    var isRegionBlocking: Boolean,

    @SerialName("domain_blocking")
    var isDomainBlocking: Boolean,

    @SerialName("shared_sites")
    var sharedSites: List<String>,

    @SerialName("download_url")
    var downloadUrl: String? = null,

    @SerialName("shared")
    var isShared: Boolean,

    @SerialName("date")
    var dateStr: String,

    @SerialName("require_login")
    var requireLogin: BFRequireLogin? = null,

    @SerialName("timezone")
    var timezone: String?,

    @SerialName("large_image")
    @Serializable(with = UrlSerializer::class)
    var largeImage: URL?,

    @SerialName("medium_image")
    @Serializable(with = UrlSerializer::class)
    var mediumImage: URL?,

    @SerialName("small_image")
    @Serializable(with = UrlSerializer::class)
    var smallImage: URL?,

    @SerialName("domain")
    var domain: String? = null
) : BFSerializable {

    // SimpleDateFormat keeps mutable parse state, so reads of the shared instance are serialized.
    // Parsing is not cached, and a dateStr that does not start with the pattern throws
    // ParseException.
    val date: Date
     get() = synchronized(formatter) { formatter.parse(dateStr) }

    val embedSrcUrl: String?
     get() {
        val matcher = _embedSrcRegex.matcher(embedCode)
        return if (matcher.find())
            matcher.group(2)
        else
            null
    }

    /**
     * Creates a JSON serialized string representation of the object.
     */
    override fun toJsonString(): String {
        return BFSerializable.serializer.encodeToString(this)
    }

    // Each SerialName string is the JSON value, so "ppv" decodes to PPV.
    @Serializable
    enum class BFRequireLogin {
        @SerialName("no")
        No,
        @SerialName("login")
        Login,
        @SerialName("ppv")
        PPV
    }

    companion object {
        private val _embedSrcRegex = Pattern.compile("src=\"(http://|https://|//)(\\S*?)\"")
        /**
         * The pattern has no zone field, so every dateStr is read as UTC whatever timezone holds.
         * For example, "2021-03-04T10:00:00" becomes 10:00 UTC. Text after the seconds, such as a
         * trailing "Z", is ignored by parse(String).
         */
        private val formatter = SimpleDateFormat("yyyy'-'MM'-'dd'T'HH':'mm':'ss", Locale.US).apply {
            timeZone = TimeZone.getTimeZone("UTC")
        }
    }
}
