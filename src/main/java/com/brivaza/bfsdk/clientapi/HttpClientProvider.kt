/*
 * Builds one shared OkHttpClient on first use, with five-second read and connect timeouts and the
 * User-Agent interceptor, and keeps it in a public field.
 */
package com.brivaza.bfsdk.clientapi

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient

object HttpClientProvider {
    @JvmField var client: OkHttpClient? = null
    private const val timeoutSeconds = 5L

    /**
     * Returns the shared client, creating it on first use.
     */
    fun getClient(): OkHttpClient {

        // A client already in the field, including one assigned from outside, is returned
        // unchanged.
        client?.let { return it }?: run {

            val newClient = OkHttpClient.Builder()
                .readTimeout(timeoutSeconds, TimeUnit.SECONDS)
                .connectTimeout(timeoutSeconds, TimeUnit.SECONDS)
                .addInterceptor(UserAgentInterceptor())
                .build()
            client = newClient
            return newClient
        }
    }
}
