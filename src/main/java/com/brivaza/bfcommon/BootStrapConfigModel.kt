/*
 * Groups the release, debug and redirect app configuration URLs used for bootstrapping.
 */
package com.brivaza.bfcommon

data class BootStrapConfigModel (
    val releaseAppConfigUrl: String,
    val debugAppConfigUrl: String,
    val redirectAppConfigUrl: String
)
