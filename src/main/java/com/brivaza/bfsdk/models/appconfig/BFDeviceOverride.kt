/*
 * Holds, for each of seven device platforms, an optional URL paired with an optional
 * minimum-unlocked version string, and turns the whole set into JSON through kotlinx
 * serialization.
 */
package com.brivaza.bfsdk.models.appconfig

import app.serialization.UrlSerializer
import com.brivaza.bfsdk.models.general.BFSerializable
import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString
import java.net.URL

/**
 * Every property defaults to null, so any platform absent from decoded input stays null; each URL
 * property is converted by UrlSerializer.
 */
@Serializable
class BFDeviceOverride(
    var roku: @Serializable(with= UrlSerializer::class) URL? = null,
    var rokuMinUnlockedVersion: String? = null,

    var appleTV: @Serializable(with= UrlSerializer::class) URL? = null,
    var appleTVMinUnlockedVersion: String? = null,

    var androidTV: @Serializable(with= UrlSerializer::class) URL? = null,
    var androidTVMinUnlockedVersion: String? = null,

    var amazonFireTV: @Serializable(with= UrlSerializer::class) URL? = null,
    var amazonFireTVMinUnlockedVersion: String? = null,

    var appleMobile: @Serializable(with= UrlSerializer::class) URL? = null,
    var appleMobileMinUnlockedVersion: String? = null,

    var androidMobile: @Serializable(with= UrlSerializer::class) URL? = null,
    var androidMobileMinUnlockedVersion: String? = null,

    var amazonFireMobile: @Serializable(with= UrlSerializer::class) URL? = null,
    var amazonFireMobileMinUnlockedVersion: String? = null,
): BFSerializable {

    /**
     * Encodes through the shared BFSerializable.serializer, so the output follows that instance's
     * configuration.
     */
    override fun toJsonString(): String = BFSerializable.serializer.encodeToString(this)
}
