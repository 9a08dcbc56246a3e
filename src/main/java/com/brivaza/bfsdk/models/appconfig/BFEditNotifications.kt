/*
 * Holds the title and description of an edit-notifications setting, usable as a BFSetting and
 * encodable to JSON.
 */
package com.brivaza.bfsdk.models.appconfig

import com.brivaza.bfsdk.models.general.BFSerializable
import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString

// -----------------------------------------------------------------------------------------------
// EDIT NOTIFICATION
// -----------------------------------------------------------------------------------------------
@Serializable
class BFEditNotifications (
    override val title: String,
    override val description: String
) : BFSetting, BFSerializable{

    override fun toJsonString(): String {
        // Uses the serializer held on BFSerializable, so the output follows that instance's format
        // settings.
        return BFSerializable.serializer.encodeToString(this)
    }
}
