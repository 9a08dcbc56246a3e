/*
 * Body type whose value becomes the Content-Type header value.
 */
package app.api

class TextBody(
    val value: String,
) : RequestBodyType()
