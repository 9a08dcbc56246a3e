/*
 * Holds an app user decoded from JSON, with the last authentication time kept as text and parsed
 * into a Date each time lastAuthenticated is read; encoding goes through the shared BFSerializable
 * serializer.
 */
package com.brivaza.bfsdk.models.api

import com.brivaza.bfsdk.models.general.BFSerializable
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString

@Serializable
class AppAuthUser : BFSerializable {
    var id: Long = 0
    var name: String? = null
    var email: String? = null
    var provider: String? = null
    @SerialName("lastAuthenticated") var lastAuthenticatedStr: String? = null

    val lastAuthenticated: Date?
        @Throws(ParseException::class)
        get() {
            // Null text gives null; other text must match this pattern or ParseException is
            // thrown.
            lastAuthenticatedStr?.also {
                val format = SimpleDateFormat("yyyy'-'MM'-'dd' 'HH':'mm':'ss", Locale.US)
                return format.parse(it)
            }
            return null
        }

    override fun toJsonString(): String = BFSerializable.serializer.encodeToString(this)
}
