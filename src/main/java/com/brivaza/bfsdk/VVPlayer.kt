/*
 * Nests a serializable pair of operating system name and version.
 */
package com.brivaza.bfsdk

import kotlinx.serialization.Serializable

open class VVPlayer {
    @Serializable
    data class VVPlayerInfo(val os: String, val osVer: String)
}
