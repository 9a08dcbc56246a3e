/*
 * Maps a body type to its Content-Type header pair.
 */
package app.api

sealed class RequestBodyType {
    fun toHeader(): Pair<String, String> {
        val key = "Content-Type"
        return when (this) {
            is TextBody -> key to this.value
        }
    }
}
