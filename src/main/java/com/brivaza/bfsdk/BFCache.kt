package com.brivaza.bfsdk

import android.content.Context
import android.content.SharedPreferences
import com.brivaza.bfsdk.models.api.AppAuthTokenUser
import com.brivaza.bfsdk.models.appconfig.SerializableContentData
import com.brivaza.bfsdk.models.general.BFSerializable
import com.brivaza.bfsdk.viewmodels.content.ContentViewModelKey
import kotlinx.serialization.encodeToString
import java.util.Date
import java.util.UUID

/**
 * What the SDK keeps on the device, in SharedPreferences: the device GUID, the logged-in user and
 * favoured sites per domain, cached content data, notification topics and ad play times.
 */
object BFCache {

    /**
     * The base of the keys the app's caches are stored under.
     */
    abstract class StorageKey(val key: String?)

    private fun prefs(context: Context): SharedPreferences =
        context.getSharedPreferences("bfcache", Context.MODE_PRIVATE)

    /**
     * A missing value and one that fails to decode both read as null.
     */
    private inline fun <reified T> read(context: Context, key: String): T? =
        prefs(context).getString(key, null)?.let { runCatching { BFSerializable.serializer.decodeFromString<T>(it) }.getOrNull() }

    /**
     * apply changes the in-memory value at once and writes to disk in the background.
     */
    private inline fun <reified T> write(context: Context, key: String, value: T) =
        prefs(context).edit().putString(key, BFSerializable.serializer.encodeToString(value)).apply()

    private fun remove(context: Context, key: String) = prefs(context).edit().remove(key).apply()

    /**
     * Made once and kept for the life of the install.
     */
    fun getGUID(context: Context): String =
        prefs(context).getString("guid", null) ?: UUID.randomUUID().toString().also {
            // The GUID is stored on the first call, so later calls return the same value.
            prefs(context).edit().putString("guid", it).apply()
        }

    /**
     * Each domain keeps its own user under "user.<domain>".
     */
    fun fetchLoggedInAppAuthTokenUser(context: Context, domain: String): AppAuthTokenUser? = read(context, "user.$domain")

    fun saveLoggedInAppAuthTokenUser(context: Context, user: AppAuthTokenUser, domain: String) = write(context, "user.$domain", user)

    fun removeLoggedInAppAuthTokenUser(context: Context, domain: String) = remove(context, "user.$domain")

    /**
     * Content is keyed by the key's JSON form, so equal keys share one entry.
     */
    fun fetchSerializableContentData(context: Context, key: ContentViewModelKey): SerializableContentData? =
        read(context, "content." + key.toJsonString())

    fun saveSerializableContentData(context: Context, data: SerializableContentData) =
        write(context, "content." + data.key.toJsonString(), data)

    /**
     * With no stored list, this returns an empty list.
     */
    fun fetchFavoredSites(context: Context, domain: String): ArrayList<Long> = read(context, "favorites.$domain") ?: arrayListOf()

    fun saveFavoredSites(context: Context, siteIds: ArrayList<Long>, domain: String) = write(context, "favorites.$domain", siteIds)

    fun saveFavoredSite(context: Context, siteId: Long, domain: String) {
        val sites = fetchFavoredSites(context, domain)
        // A site id already in the list is not added again, so each id appears once.
        if (!sites.contains(siteId)) sites.add(siteId)
        saveFavoredSites(context, sites, domain)
    }

    /**
     * Every copy of the id is removed; if the id is absent, the list is just written back
     * unchanged.
     */
    fun removeFavoredSite(context: Context, siteId: Long, domain: String) =
        saveFavoredSites(context, fetchFavoredSites(context, domain).apply { removeAll { it == siteId } }, domain)

    fun fetchNotificationTopics(context: Context): ArrayList<String> = read(context, "topics") ?: arrayListOf()

    fun saveNotificationTopics(context: Context, topics: ArrayList<String>) = write(context, "topics", topics)

    fun fetchUserWarnedAboutGooglePlayServices(context: Context): Boolean = prefs(context).getBoolean("warnedPlayServices", false)

    fun saveUserWarnedAboutGooglePlayServices(context: Context) = prefs(context).edit().putBoolean("warnedPlayServices", true).apply()

    /**
     * The epoch when no pre-roll has played yet.
     */
    fun fetchLastPreRollPlayTime(context: Context): Date = Date(prefs(context).getLong("lastPreRoll", 0L))

    fun saveLastPreRollPlayTime(context: Context, date: Date) = prefs(context).edit().putLong("lastPreRoll", date.time).apply()

    /**
     * Returns the epoch when nothing has been saved for that site id.
     */
    fun fetchWhenLastNetworkIDWasPlayedForSiteID(context: Context, siteId: Int): Date =
        Date(prefs(context).getLong("networkId.$siteId", 0L))

    fun saveWhenLastNetworkIDWasPlayedForSiteID(context: Context, siteId: Int, date: Date) =
        prefs(context).edit().putLong("networkId.$siteId", date.time).apply()

    /**
     * Forgets the domain's user, favourites and all cached content; the GUID stays.
     */
    fun reset(context: Context, domain: String) {
        // All removals go through one editor, so they are applied together.
        val editor = prefs(context).edit().remove("user.$domain").remove("favorites.$domain")
        // This removes every "content." entry, for every domain, not just the one given.
        prefs(context).all.keys.filter { it.startsWith("content.") }.forEach { editor.remove(it) }
        editor.apply()
    }
}
