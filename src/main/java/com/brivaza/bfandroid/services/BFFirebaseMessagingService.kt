/*
 * Shows a notification that opens the player for a pushed broadcast. It reads broadcast_id and
 * site_id from the message data, and the title and body from its notification part.
 */
package com.brivaza.bfandroid.services

import com.brivaza.bfandroid.BuildConfig
import com.brivaza.bfandroid.utils.NotificationUtils
import com.brivaza.bfcommon.DeviceUtil
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

class BFFirebaseMessagingService: FirebaseMessagingService() {

    override fun onNewToken(token: String) {
        super.onNewToken(token)
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)
        // Amazon flavor builds drop every push message.
        if (DeviceUtil.isAmazonDevice(BuildConfig.FLAVOR)){
            return
        }
        val data = remoteMessage.data
        var broadcastId:String? = null
        var siteId:String? = null
        for ((key,value) in data){
            if (key == "broadcast_id")broadcastId = value else if (key == "site_id") siteId = value
        }
        // Both ids are required, so a message missing either one is dropped; the title and body
        // may still be null.
        if(broadcastId == null){
            return
        }
        if (siteId == null){
            return
        }
        NotificationUtils(applicationContext).notifyPlayerActivity(remoteMessage.notification?.title,remoteMessage.notification?.body, siteId, broadcastId)
    }
}
