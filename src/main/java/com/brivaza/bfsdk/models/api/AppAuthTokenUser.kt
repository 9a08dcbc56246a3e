/*
 * Holds a token user decoded from JSON, with the expiry kept as raw text that the expires property
 * parses into a Date on every read; isExpired checks that Date against the current time.
 */
package com.brivaza.bfsdk.models.api

import com.brivaza.bfsdk.models.general.BFSerializable
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString

@Serializable
class AppAuthTokenUser (
    var token: String,
    var id: Long,
    var name: String?,
    var email: String?,
    var provider: String?,
    @SerialName("expires") var expiresStr: String? = null,
    var type: Long = 0
): BFSerializable {

    val expires: Date?
        get() {
            expiresStr?.also {
                // The pattern has no zone, so the text is read in the default time zone, and parse
                // throws ParseException on text that does not match.
                val format = SimpleDateFormat("yyyy'-'MM'-'dd' 'HH':'mm':'ss", Locale.US)
                return format.parse(it)
            }
            return null
        }

    // Check if the token has expired.
    fun isExpired(): Boolean {
        val current = Date()
        val exp = expires
        // A missing expiry counts as expired.
        return if (exp == null) {
            true
        } else {
            exp.time < current.time
        }
    }

    override fun toJsonString(): String = BFSerializable.serializer.encodeToString(this)
}
