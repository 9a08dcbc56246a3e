package com.brivaza.bfsdk.clientapi

import android.os.Build

import com.brivaza.bfsdk.player.BFPlayer

import java.io.IOException
import java.text.Normalizer

import okhttp3.Interceptor
import okhttp3.Response

/**
 * Replaces the User-Agent header on every request with the SDK, app and device products.
 */
class UserAgentInterceptor : Interceptor {
    @Throws(IOException::class, CloneNotSupportedException::class)

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request() // get original request

        // Missing app name, version or mobile flag become "undefined"; spaces in the app name
        // become hyphens so the name stays one product token.
        val products = arrayListOf(
            UserAgentProduct("bfandroidsdk", "2.0.23", listOf("BFSDK")),
            UserAgentProduct(BFPlayer.appName?.replace(" ", "-")?: "undefined", BFPlayer.appVersion?: "undefined", listOf("App", when(BFPlayer.isUsedForMobile) { null -> "undefined"; true -> "Mobile"; false -> "TV" })),
            UserAgentProduct("Android", Build.VERSION.RELEASE, listOf("${Build.MANUFACTURER} ${Build.MODEL} API ${Build.VERSION.SDK_INT}"))
        )
        // Example: "bfandroidsdk/2.0.23 (BFSDK) My-App/1.0 (App, Mobile) Android/13 (Maker Model
        // API 33)".
        // Accents are dropped and other non-ASCII removed: header values must be ASCII.
        val userAgentRequestHeader = Normalizer.normalize(products.joinToString(separator = " "), Normalizer.Form.NFD)
            .replace(Regex("[^\\x20-\\x7E]"), "")

        // header replaces any User-Agent already on the request rather than adding a second one.
        val builder = request.newBuilder().header("User-Agent", userAgentRequestHeader) // set header
        val newRequest = builder.build() // build new request

        return chain.proceed(newRequest)
    }
}
