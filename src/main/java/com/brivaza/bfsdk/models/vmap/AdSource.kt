package com.brivaza.bfsdk.models.vmap

/**
 * One weighted ad of an ad break.
 */
class AdSource(val adBreak: VmapAdBreak, val weight: Int, val url: String)
