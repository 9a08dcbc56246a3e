/*
 * Carries a title, broadcast IDs, optional description and URLs and an auto-mute flag, and encodes
 * itself to JSON through the shared serializer.
 */
package com.brivaza.bfsdk.models.appconfig

import com.brivaza.bfsdk.models.general.BFSerializable
import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString

@Serializable
class BFLiveLinear (
    var title : String,
    var proxyBroadcastId : Long,
    var description : String? = null,
    var srcUrl : String? = null,
    var proxyBroadcastSiteId :Long = 0L,
    var isAutoMute:Boolean = false,
    var livestreamTokenUrl :String? = null
    ) : BFSerializable {
        override fun toJsonString(): String {
            return BFSerializable.serializer.encodeToString(this)
        }
    }
