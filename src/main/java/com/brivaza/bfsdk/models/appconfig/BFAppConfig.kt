/*
 * Holds an app's configuration as a kotlinx-serializable model: title, theme colors, links,
 * layouts, labels, extensions and per-device override settings. The shared serializer from
 * BFSerializable turns it into JSON. Both lookup methods first derive a device type from
 * AmazonQuirks.isAmazonDevice() and the build flavor, then read the matching one of four
 * deviceOverride fields. Neither method changes state, and both return null or false while
 * deviceOverride is null.
 */
package com.brivaza.bfsdk.models.appconfig

import android.net.Uri
import app.serialization.UrlSerializer
import com.brivaza.bfsdk.AmazonQuirks
import com.brivaza.bfsdk.BFVersion
import com.brivaza.bfsdk.BFVersionFactory
import com.brivaza.bfsdk.models.enums.DeviceType
import com.brivaza.bfsdk.models.general.BFSerializable
import java.net.URL
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString

@Serializable
class BFAppConfig: BFSerializable {
    var title : String
    /**
     * In JSON this property is stored under the key "whiteLabeled", not under its Kotlin name.
     */
    @SerialName("whiteLabeled")
    var isWhiteLabeled : Boolean
    /**
     * Both theme colors start as "#666666" unless a value is given.
     */
    var primaryThemeColor : String = "#666666"
    var secondaryThemeColor : String = "#666666"
    var links : ArrayList<BFLink>? = null
    var vCloud : BFVCloud
    var layout : BFLayout
    var siteLayout : BFLayout
    var labels : BFLabels
    var siteExtensions : ArrayList<BFSiteExtension>? = ArrayList()
    var sectionExtensions : ArrayList<BFSectionExtension>? = ArrayList()
    var deviceOverride : BFDeviceOverride? = null

    /**
     * java.net.URL has no built-in kotlinx serializer, so UrlSerializer encodes and decodes it.
     */
    @Serializable(with = UrlSerializer::class)
    var authCodeUrl: URL?

    var appConfigSrcUrl : String = "appConfigSrcUrl not set"

    // Builds whose flavor contains "tv" are treated as TV targets
    private fun getCurrentPlatform(flavor: String): DeviceType {
        // The contains check is case-sensitive, so a flavor such as "prodTV" counts as mobile,
        // while "prodtv" on an Amazon device gives AmazonFireTV.
        return if (AmazonQuirks.isAmazonDevice()) {
            if (flavor.contains("tv")) DeviceType.AmazonFireTV
            else DeviceType.AmazonFireMobile
        } else {
            if (flavor.contains("tv")) DeviceType.AndroidTV
            else DeviceType.AndroidMobile
        }
    }

    fun getAppConfigOverride(flavor: String): Uri? {
        val currentPlatform = getCurrentPlatform(flavor)

        // The else branch catches any other DeviceType values. A null deviceOverride or a null
        // field for this platform returns null early.
        val deviceOverrideUrl = when (currentPlatform) {
            DeviceType.AndroidMobile -> deviceOverride?.androidMobile
            DeviceType.AndroidTV -> deviceOverride?.androidTV
            DeviceType.AmazonFireMobile -> deviceOverride?.amazonFireMobile
            DeviceType.AmazonFireTV -> deviceOverride?.amazonFireTV
            else -> null
        } ?: return null

        // The field's string form is parsed into an Android Uri.
        return Uri.parse(deviceOverrideUrl.toString())
    }

    fun meetsVersionOverride(versionCode: Int, flavor: String): Boolean {
        // If the factory cannot build a version from the code, the override is treated as not met.
        val appVersion = BFVersionFactory.createBFVersion(versionCode) ?: return false

        val currentPlatform = getCurrentPlatform(flavor)
        val minVersionStr = when (currentPlatform) {
            DeviceType.AndroidMobile -> deviceOverride?.androidMobileMinUnlockedVersion
            DeviceType.AndroidTV -> deviceOverride?.androidTVMinUnlockedVersion
            DeviceType.AmazonFireMobile -> deviceOverride?.amazonFireMobileMinUnlockedVersion
            DeviceType.AmazonFireTV -> deviceOverride?.amazonFireTVMinUnlockedVersion
            else -> null
        }
        // With no minimum set for this platform, the override is never met.
        if (minVersionStr == null)
            return false

        val minVersion = BFVersionFactory.createBFVersion(minVersionStr) ?: return false
        // An app version equal to the minimum meets the override.
        return appVersion >= minVersion
    }

    override fun toJsonString(): String {
        return BFSerializable.serializer.encodeToString(this)
    }

    /**
     * The defaults here match the field initializers above, so leaving out an argument keeps the
     * same starting value.
     */
    constructor(
        title: String,
        isWhiteLabeled: Boolean,
        primaryThemeColor : String = "#666666",
        secondaryThemeColor : String = "#666666",
        links: ArrayList<BFLink>? = null,
        vCloud: BFVCloud,
        layout: BFLayout,
        siteLayout: BFLayout,
        labels: BFLabels,
        siteExtensions: ArrayList<BFSiteExtension>? = ArrayList(),
        sectionExtensions: ArrayList<BFSectionExtension>? = ArrayList(),
        deviceOverride : BFDeviceOverride? = null,
        authCodeUrl: URL?,
        appConfigSrcUrl : String = "appConfigSrcUrl not set"
    ) {
        this.title = title
        this.isWhiteLabeled = isWhiteLabeled
        this.primaryThemeColor = primaryThemeColor
        this.secondaryThemeColor = secondaryThemeColor
        this.links = links
        this.vCloud = vCloud
        this.layout = layout
        this.siteLayout = siteLayout
        this.labels = labels
        this.siteExtensions = siteExtensions
        this.sectionExtensions = sectionExtensions
        this.deviceOverride = deviceOverride
        this.authCodeUrl = authCodeUrl
        this.appConfigSrcUrl = appConfigSrcUrl
    }
}
