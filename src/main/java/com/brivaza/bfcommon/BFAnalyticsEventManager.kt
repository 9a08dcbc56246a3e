package com.brivaza.bfcommon

import com.brivaza.bfsdk.adapters.BFLog

/**
 * Where the app's analytics events go: the log.
 */
object BFAnalyticsEventManager {
    fun sendEvent(event: BFAnalytics) {
        // Events are only logged, in their toString form.
        BFLog.debug("BFAnalytics", event.toString())
    }
}
