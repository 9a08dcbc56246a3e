/*
 * Formats one User-Agent product token, such as "Android/13 (Maker Model API 33)".
 */
package com.brivaza.bfsdk.clientapi

data class UserAgentProduct(
    private val product: String,
    private val productVersion: String,
    private val commentItems: List<String>) {
    override fun toString(): String {
        // An empty list gives just "product/version", with no parentheses.
        val comments = if (commentItems.isEmpty()) "" else " (${commentItems.joinToString(", ")})"
        return "$product/$productVersion$comments"
    }
}
