// Stand-in for the IMA ads SDK: only the members telverex.AdsController calls. No ad is fetched or shown.
package com.google.ads.interactivemedia.v3.api

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.ViewGroup

private val mainHandler = Handler(Looper.getMainLooper())

class ImaSdkSettings { var autoPlayAdBreaks = true }
class AdDisplayContainer { var adContainer: ViewGroup? = null }
class AdsRequest { var adTagUrl: String? = null }
class AdError(message: String) : Exception(message)
class AdsManagerLoadedEvent(val adsManager: AdsManager)

class AdErrorEvent(val error: AdError) {
    fun interface AdErrorListener { fun onAdError(event: AdErrorEvent) }
}

class AdEvent(val type: AdEventType) {
    enum class AdEventType { LOADED, CONTENT_PAUSE_REQUESTED, CONTENT_RESUME_REQUESTED, ALL_ADS_COMPLETED }
    fun interface AdEventListener { fun onAdEvent(event: AdEvent) }
}

class ImaSdkFactory private constructor() {
    fun createImaSdkSettings() = ImaSdkSettings()
    fun createAdDisplayContainer() = AdDisplayContainer()
    fun createAdsRequest() = AdsRequest()
    @Suppress("UNUSED_PARAMETER")
    fun createAdsLoader(context: Context, settings: ImaSdkSettings, container: AdDisplayContainer) = AdsLoader()

    companion object {
        private val instance = ImaSdkFactory()
        @JvmStatic fun getInstance() = instance
    }
}

/** Answers each request on the main looper: an AdsManager for an http(s) tag URL, else an error. */
class AdsLoader internal constructor() {
    fun interface AdsLoadedListener { fun onAdsManagerLoaded(event: AdsManagerLoadedEvent) }

    private val loadedListeners = mutableListOf<AdsLoadedListener>()
    private val errorListeners = mutableListOf<AdErrorEvent.AdErrorListener>()

    fun addAdsLoadedListener(listener: AdsLoadedListener) { loadedListeners += listener }
    fun removeAdsLoadedListener(listener: AdsLoadedListener) { loadedListeners -= listener }
    fun addAdErrorListener(listener: AdErrorEvent.AdErrorListener) { errorListeners += listener }
    fun removeAdErrorListener(listener: AdErrorEvent.AdErrorListener) { errorListeners -= listener }
    fun release() { loadedListeners.clear(); errorListeners.clear() }

    /**
     * Unlike IMA, which fetches the ad tag, this stub only checks the URL's scheme before
     * answering.
     */
    fun requestAds(request: AdsRequest) {
        val url = request.adTagUrl
        mainHandler.post {
            if (url.isNullOrEmpty() || !(url.startsWith("http://") || url.startsWith("https://"))) {
                val event = AdErrorEvent(AdError("Ads request failed: bad ad tag URL '$url'"))
                errorListeners.toList().forEach { it.onAdError(event) }
            } else {
                val event = AdsManagerLoadedEvent(AdsManager())
                loadedListeners.toList().forEach { it.onAdsManagerLoaded(event) }
            }
        }
    }
}

/** Plays an empty break: start() pauses content, then (posted) resumes it and completes. */
class AdsManager internal constructor() {
    private val eventListeners = mutableListOf<AdEvent.AdEventListener>()

    fun addAdEventListener(listener: AdEvent.AdEventListener) { eventListeners += listener }
    @Suppress("UNUSED_PARAMETER")
    fun addAdErrorListener(listener: AdErrorEvent.AdErrorListener) {} // an empty break raises no errors
    fun init() = fire(AdEvent.AdEventType.LOADED)
    fun start() {
        fire(AdEvent.AdEventType.CONTENT_PAUSE_REQUESTED)
        mainHandler.post {
            fire(AdEvent.AdEventType.CONTENT_RESUME_REQUESTED)
            fire(AdEvent.AdEventType.ALL_ADS_COMPLETED)
        }
    }
    /**
     * Empty here, unlike IMA, where these act on the playing ad.
     */
    fun pause() {}
    fun resume() {}
    fun discardAdBreak() {}
    fun destroy() = eventListeners.clear() // a destroyed manager sends no more events

    private fun fire(type: AdEvent.AdEventType) {
        val event = AdEvent(type)
        eventListeners.toList().forEach { it.onAdEvent(event) }
    }
}
