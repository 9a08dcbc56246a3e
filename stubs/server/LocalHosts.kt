// Test-side okhttp Interceptor: sends Google geolocation/geocoding and Kinesis calls to the local stand-ins.
package stubs.server

import okhttp3.Interceptor
import okhttp3.Response

/** Add with OkHttpClient.Builder.addInterceptor: rewrites those hosts to http://127.0.0.1:port, keeping path and query. */
class LocalHosts(private val port: Int = 8080) : Interceptor {
    private val kinesis = Regex("""kinesis\.[a-z0-9-]+\.amazonaws\.com""")

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val host = request.url.host
        if (host != "www.googleapis.com" && host != "maps.googleapis.com" && !kinesis.matches(host)) {
            return chain.proceed(request)
        }
        val url = request.url.newBuilder().scheme("http").host("127.0.0.1").port(port).build()
        return chain.proceed(request.newBuilder().url(url).build())
    }
}
