package com.brivaza.bfsdk

import android.os.Looper
import com.brivaza.bfsdk.clientapi.BFClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient
import org.robolectric.Shadows.shadowOf
import stubs.server.ContentServer

/** The content stand-in, started once per test JVM, and a client of it as the app's domain names it. */
object Stand {
    const val DOMAIN = "127.0.0.1:8080"
    private var own: ContentServer? = null
    private var stop: Runnable? = null

    /** Robolectric loads this class again in each sandbox: the one in use takes the port over from the one before. */
    val server: ContentServer
        get() {
            // System properties belong to the JVM and outlive each sandbox. A stop value that
            // differs from this copy's means another copy started the server last.
            if (own == null || System.getProperties()["stand.stop"] !== stop) {
                (System.getProperties()["stand.stop"] as Runnable?)?.run()
                own = ContentServer().start().also { stop = Runnable { it.stop() } }
                System.getProperties()["stand.stop"] = stop
            }
            return own!!
        }
    /**
     * Reading server first makes sure the server is running before the client is made.
     */
    fun client(): BFClient = server.let { BFClient(OkHttpClient(), "http://$DOMAIN/") }
}

/** Runs the main looper until [done] holds (callbacks are posted to the main Handler). */
fun idleUntil(seconds: Int = 10, done: () -> Boolean) {
    // Wall-clock deadline; the check throws IllegalStateException "timed out" once it passes.
    val end = System.currentTimeMillis() + seconds * 1000L
    while (!done()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        shadowOf(Looper.getMainLooper()).idle()
        // The sleep lets background threads, such as HTTP calls, make progress between passes.
        Thread.sleep(5)
    }
}

/** Runs a suspend call of the client to its end. */
fun <T> await(block: suspend () -> T): T {
    var result: Result<T>? = null
    // Unconfined starts the block on this thread. runCatching keeps a failure, so it is rethrown
    // here on the test thread.
    CoroutineScope(Dispatchers.Unconfined).launch { result = runCatching { block() } }
    idleUntil { result != null }
    return result!!.getOrThrow()
}
