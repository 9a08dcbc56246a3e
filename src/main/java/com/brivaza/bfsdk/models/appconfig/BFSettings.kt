/*
 * Holds up to five optional configuration sections, each usable as a BFSetting, and encodes itself
 * to JSON with the serializer shared through BFSerializable; getItems gathers the non-null
 * sections into a list.
 */
package com.brivaza.bfsdk.models.appconfig

import com.brivaza.bfsdk.models.general.BFSerializable
import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString

@Serializable
class BFSettings(var search: BFSearch? = null,
                 var editSites: BFEditSites? = null,
                 var userManagement: BFUserManagement? = null,
                 var editNotifications: BFEditNotifications? = null,
                 var about: BFAbout? = null) : BFSerializable {

    /*
    Collects the settings that are present, skipping the null ones, in declaration order.
     */
    fun getItems(): ArrayList<BFSetting> {
        // The list is built anew on each call, so changing it leaves these fields untouched; it is
        // empty when all five are null.
        val settings: ArrayList<BFSetting> = arrayListOf()
        search?.let { settings.add(it) }
        editSites?.let { settings.add(it) }
        userManagement?.let { settings.add(it) }
        editNotifications?.let { settings.add(it) }
        about?.let { settings.add(it) }

        return settings
    }

    override fun toJsonString(): String {
        return BFSerializable.serializer.encodeToString(this)
    }

}
