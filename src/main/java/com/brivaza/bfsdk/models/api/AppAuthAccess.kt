package com.brivaza.bfsdk.models.api

import com.brivaza.bfsdk.models.general.BFSerializable
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString

@Serializable
class AppAuthAccess: BFSerializable {
    var token: String? = null

    /**
     * The raw string is what gets serialized, so the round trip keeps whatever text arrived, even
     * text that fails to parse.
     */
    private var expires: String? = null

    // Falls back to the current time when the stored value is missing or cannot be parsed
    fun getExpires(): Date {
        return try {
            // The pattern takes "yyyy-MM-dd HH:mm:ss" in the device's default time zone. A null or
            // malformed value throws here, so the caller gets the current time instead.
            SimpleDateFormat("yyyy'-'MM'-'dd' 'HH':'mm':'ss").parse(expires)
        } catch (e: Exception) {
            Calendar.getInstance().time
        }
    }

    fun setExpires(expires: String?) {
        this.expires = expires
    }

    override fun toJsonString(): String = BFSerializable.serializer.encodeToString(this)
}
