package com.brivaza.bfsdk.models.vmap

import java.util.Random
import telverex.DateFormatter
import telverex.RequestAttributes

class VmapAdBreak(input: RequestAttributes) {
    private var rollType: AdBreakPosition? = null
    var count: Int = 0
        private set
    private val adSources = ArrayList<AdSource>()
    val isMidroll: Boolean
        get() = rollType == AdBreakPosition.Midroll
    val isPreroll: Boolean
        get() = rollType == AdBreakPosition.Preroll

    /**
     * Picks one ad source at random, weighted by each source's weight. With no sources, ad stays
     * null and the non-null assertion below throws.
     */
    fun pickAdUrl(): String {
        // Get the total of all the weights
        var weightTotal = 0.0
        var i = 0
        val adSourcesLen = adSources.size - 1
        if (adSourcesLen >= 0) {
            do {
                weightTotal += adSources[i++].weight
            } while (i <= adSourcesLen)
        }

        // Select a random number between 0 and the weight total
        val randomWeight = Random().nextDouble() * weightTotal

        // Select the first ad at which the remaining weight drops to or below randomWeight
        var ad: AdSource? = null
        i = 0
        val adsIDLen = adSources.size - 1
        if (adsIDLen >= 0) {
            do {
                val candidate = adSources[i++]
                weightTotal -= candidate.weight
                // Subtracting down from the total means the last source always satisfies this
                // check. So a source is found whenever the list is non-empty.
                if (weightTotal <= randomWeight) {
                    ad = candidate
                    break
                }
            } while (i <= adsIDLen)
        }

        // Substitute VAST macros
        var adUrl = ad!!.url
        // The timestamp and cache-breaker are fresh on each call, so repeated requests differ.
        adUrl = adUrl.replace("\\[referrer_url]".toRegex(), "bfsdk")
        adUrl = adUrl.replace("\\[description_url]".toRegex(), "bfsdk")
        adUrl = adUrl.replace("\\[timestamp]".toRegex(), System.currentTimeMillis().toString())
        adUrl = adUrl.replace("\\[CACHEBREAKER]".toRegex(), Random().nextInt(100000000).toString())
        return adUrl
    }

    private fun parseExtension(input: RequestAttributes) {
        // Only the children named below are read. Any other child name is ignored.
        input.children.forEach {
            val attributes = it.attributes

            when(it.name) {
                "ContentSkip" -> {
                    // The parsed time is discarded. This line only throws if the text does not
                    // match the format.
                    DateFormatter.parse(it.text, "HH':'mm':'ss'.'SS").time
                }
                "Count" -> {
                    // Throws NumberFormatException on non-numeric text.
                    count = Integer.parseInt(it.text)
                }
                "Interval" -> {
                    DateFormatter.parse(it.text, "HH':'mm':'ss'.'SS").time
                }
                "Roll" -> {
                    // Any value other than "pre-roll" is treated as a midroll.
                    rollType = if (it.text == "pre-roll") {
                        AdBreakPosition.Preroll
                    } else AdBreakPosition.Midroll
                }
                "AdSource" -> {
                    // Requires a "weight" attribute and at least one child holding the URL. If
                    // either is missing, this throws.
                    adSources.add(
                        AdSource(
                            this, attributes["weight"]!!.toInt(),
                            it.children[0].text))
                }
                else -> {}
            }
        }
    }

    init {
        val attributes = input.attributes
        var adFormat: AdFormat = AdFormat.Linear
        var timeOffset: Long? = null
        if (attributes["timeOffset"] != null) {
            timeOffset =
                    DateFormatter.parse(attributes["timeOffset"]!!, "HH':'mm':'ss'.'SS").time
        }
        val breakId = attributes["breakId"]

        val elems = input.children

        var i: Int

        i = 0
        if (elems.size > 0) {
            do {
                val elem = elems[i++]

                if (elem.name == "Extensions") {
                    for (e in elem.children) {
                        // Only the first matching extension inside each Extensions element is
                        // parsed.
                        if (e.attributes["type"] == "VolarAdBreakExtension") {
                            parseExtension(e)
                            break
                        }
                    }
                }
            } while (i < elems.size)
        }
    }
}
