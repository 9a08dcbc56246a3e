package com.brivaza.bfandroid

import android.content.DialogInterface
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.brivaza.bfandroid.AppRun.idleUntil
import com.brivaza.bfandroid.AppRun.tab
import com.brivaza.bfandroid.AppRun.texts
import com.brivaza.bfandroid.ui.activity.LauncherActivity
import com.brivaza.bfcommon.BFAlertDialog
import com.brivaza.bfcommon.BFApplication
import com.brivaza.bfsdk.BFCache
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.io.IOException
import java.net.InetSocketAddress
import java.net.Proxy
import java.net.ProxySelector
import java.net.SocketAddress
import java.net.URI
import java.time.Duration

/**
 * A 360 × 1000 dp screen; row lookups only see rows the RecyclerView lays out in that height.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h1000dp")
class AppShellTest {

    @Test
    fun failedAppConfigShowsTheAlert() {
        // ProxySelector is JVM-wide, so the old one is restored in finally, or later tests would
        // stay offline.
        val network = ProxySelector.getDefault()
        ProxySelector.setDefault(object : ProxySelector() { // the network is down: every route is refused
            // Every URI goes through a proxy at port 9 on localhost, where nothing is expected to
            // listen.
            override fun select(uri: URI) = listOf(Proxy(Proxy.Type.HTTP, InetSocketAddress("127.0.0.1", 9)))
            override fun connectFailed(uri: URI, sa: SocketAddress, e: IOException) {}
        })
        try {
            val launcher = AppRun.launch()
            idleUntil("alert") { ShadowDialog.getLatestDialog()?.isShowing == true }
            // The message ends with the alert's id in parentheses.
            assertTrue(ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text.endsWith("(102)"))
            // No next screen is started after the failed config.
            assertNull(shadowOf(launcher).nextStartedActivity)
            ShadowDialog.getLatestDialog().cancel() // back closes the alert: it is no longer listed
            shadowOf(Looper.getMainLooper()).idle()
            assertFalse(102 in BFAlertDialog.alertIDTypes)
        } finally {
            ProxySelector.setDefault(network)
        }
    }

    @Test
    fun playServicesWarningShowsOnceAndYesResolves() {
        val first = Robolectric.buildActivity(LauncherActivity::class.java).setup().get()
        val warning = first.supportFragmentManager.findFragmentByTag("play_services") as DialogFragment
        (warning.dialog as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Runs the click's follow-up; a further dialog is then showing.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        // The answer is stored, so a second launcher shows no warning.
        assertTrue(BFCache.fetchUserWarnedAboutGooglePlayServices(first))
        val second = Robolectric.buildActivity(LauncherActivity::class.java).setup().get()
        assertNull(second.supportFragmentManager.findFragmentByTag("play_services"))
    }

    @Test
    fun menuButtonOpensTheMenuAndBackPops() {
        val main = AppRun.mainScreen()
        main.findViewById<View>(R.id.menuButton).performClick()
        repeat(50) { // frames: the drawer slides as the screen is drawn
            main.window.decorView.draw(Canvas())
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        }
        assertTrue(main.isLeftDrawerOpen())
        assertTrue(texts(main.findViewById(R.id.leftDrawer)).containsAll(
            listOf("Settings", "My Channels", "About", "Login", "Links", "Activate a device", "Scores")))
        // With the drawer open, one back press still finishes the main screen.
        main.onBackPressed()
        assertTrue(main.isFinishing)
    }

    @Test
    fun eachTabShowsItsRows() {
        val main = AppRun.mainScreen()
        mapOf("Coming Up" to "Playoff Game 7", "On Demand" to "Cup Final Replay", "Channels" to "Arts Stage",
            "Schedules" to "Match Day", "Apps" to "Scores", "News" to "City wins the derby").forEach { (title, row) ->
            tab(main, title)
            // tab clicks and re-reads on every poll until the row has loaded.
            idleUntil("$title rows") { row in tab(main, title) }
        }
        // A news item without a date still gets a row.
        assertTrue("Undated bulletin" in tab(main, "News"))
        // A schedule row shows its date as formatted text.
        assertTrue("June 01, 2024" in tab(main, "Schedules"))
    }

    @Test
    fun starredSitesComeFirstAfterARefresh() {
        val main = AppRun.mainScreen()
        idleUntil("sites") { "Sports Center" in tab(main, "Channels") }
        // Tapping the heart on the row toggles the star.
        val star = { AppRun.row(main.findViewById(R.id.rowContainer), "Sports Center").findViewById<View>(R.id.heart).performClick() }
        star()
        // Starring stores the site id under the current domain.
        assertEquals(listOf(2L), BFCache.fetchFavoredSites(main, BFApplication.domain))
        AppRun.pull(main)
        // After a pull, the starred site sorts first.
        assertEquals("Sports Center", tab(main, "Channels").first())
        star()
        // A second tap unstars it, leaving the list empty.
        assertEquals(listOf<Long>(), BFCache.fetchFavoredSites(main, BFApplication.domain))
    }

    @Test
    fun pullRefreshesAndEndOfContentStopsPaging() {
        val main = AppRun.mainScreen()
        val list = main.findViewById<View>(R.id.rowContainer).findViewById<RecyclerView>(R.id.containerRecyclerView)
        AppRun.pull(main)
        // The pull empties the list at once, before the reload.
        assertEquals(0, list.adapter!!.itemCount)
        idleUntil("reloaded rows") { "City vs United" in tab(main, "Live Now") }
        // Scrolling to the last row reaches the end; the count staying at 4 shows no further page
        // loads.
        list.scrollToPosition(list.adapter!!.itemCount - 1)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(4, list.adapter!!.itemCount)
    }

    @Test
    fun tappingASitePushesItsContentAndBackPops() {
        val main = AppRun.mainScreen()
        idleUntil("sites") { "Sports Center" in tab(main, "Channels") }
        AppRun.row(main.findViewById(R.id.rowContainer), "Sports Center").performClick()
        val site = AppRun.next(main, "site screen")
        idleUntil("site rows") { "City vs United" in texts(site.findViewById(R.id.rowContainer)) }
        assertEquals("Sports Center", site.findViewById<TextView>(R.id.headerTitle).text)
        // The site screen lists only its own site's broadcasts.
        assertFalse("Morning Headlines Live" in texts(site.findViewById(R.id.rowContainer)))
        site.findViewById<View>(R.id.backButton).performClick()
        assertTrue(site.isFinishing)
    }

    @Test
    fun tappingAnEmbeddedAppLoadsItsAppConfigAndPushesIt() {
        val main = AppRun.mainScreen()
        idleUntil("apps") { "Scores" in tab(main, "Apps") }
        AppRun.row(main.findViewById(R.id.rowContainer), "Scores").performClick()
        // The embedded app opens as its own ParentActivity with its app config's rows.
        val app = AppRun.next(main, "embedded app screen")
        idleUntil("app rows") { "City vs United" in texts(app.findViewById(R.id.rowContainer)) }
        assertEquals("Scores", app.findViewById<TextView>(R.id.headerTitle).text)
    }
}
