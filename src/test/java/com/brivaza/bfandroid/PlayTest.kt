package com.brivaza.bfandroid

import android.app.Activity
import android.app.NotificationManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import com.brivaza.bfandroid.AppRun.idleUntil
import com.brivaza.bfandroid.services.BFFirebaseMessagingService
import com.brivaza.bfandroid.ui.activity.ParentActivity
import com.brivaza.bfandroid.ui.activity.PlayerActivity
import com.brivaza.bfsdk.BFCache
import com.brivaza.bfsdk.Stand
import com.brivaza.bfsdk.player.BFPlayer
import com.brivaza.bfsdk.models.enums.PlayerState
import com.google.firebase.messaging.RemoteMessage
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/**
 * Runs on a fixed 360 by 1000 dp screen, so every test sees the same layout.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h1000dp")
class PlayTest {

    /**
     * With audioOnly the row's own audio-only button is clicked instead of the row.
     */
    private fun tap(main: ParentActivity, title: String, audioOnly: Boolean = false) {
        val row = AppRun.row(main.findViewById(R.id.rowContainer), title)
        (if (audioOnly) row.findViewById<View>(R.id.audioOnlyButton) else row).performClick()
    }

    /** What the screen started of a class, waiting for the access check to answer. */
    private fun started(from: Activity, name: String): Intent {
        var intent: Intent? = null
        idleUntil(name) {
            // Reading nextStartedActivity removes each intent, so intents of other classes passed
            // over here are gone for later calls; the sequence ends when the queue is empty.
            intent = generateSequence { shadowOf(from).nextStartedActivity }.firstOrNull { it.component?.className?.endsWith(name) == true }
            intent != null
        }
        // Set whenever idleUntil returns normally.
        return intent!!
    }

    /** PlayerActivity as the system starts it from an intent, and the broadcast its player was given. */
    private fun player(intent: Intent): BFPlayer {
        val screen = Robolectric.buildActivity(PlayerActivity::class.java, intent).setup().get()
        var player: BFPlayer? = null
        idleUntil("player") {
            // The fragment can be attached before its broadcast is set, so both are waited for.
            player = screen.supportFragmentManager.fragments.firstOrNull { it is BFPlayer } as BFPlayer?
            player?.broadcast != null
        }
        return player!!
    }

    /**
     * Read by reflection: renaming the private field breaks this only when the tests run, not when
     * they compile.
     */
    private fun withVideo(player: BFPlayer) =
        BFPlayer::class.java.getDeclaredField("withVideo").apply { isAccessible = true }.get(player) as Boolean

    /** The dialog the access check put up, once it shows; what shows instead when it does not. */
    private fun asked(main: ParentActivity, ask: String): DialogFragment {
        // Searches child fragment managers too, since a dialog may be shown from a nested
        // fragment; it matches by simple class name and only once the dialog is showing.
        fun asks(fm: FragmentManager): DialogFragment? = fm.fragments.firstNotNullOfOrNull { f ->
            (f as? DialogFragment)?.takeIf { it.javaClass.simpleName == ask && it.dialog?.isShowing == true } ?: asks(f.childFragmentManager) }
        // A timeout becomes an assertion that names the message of whatever dialog did show
        // instead.
        try { idleUntil(ask) { asks(main.supportFragmentManager) != null } } catch (e: IllegalStateException) {
            throw AssertionError("no $ask; showing: " + ShadowDialog.getLatestDialog()?.findViewById<android.widget.TextView>(android.R.id.message)?.text, e)
        }
        return asks(main.supportFragmentManager)!!
    }

    /** Yes on the dialog the tap put up, then the intermediate screen through the browser's page and back. */
    private fun confirmAndReturn(main: ParentActivity, ask: String, screen: String, signIn: Boolean): Intent {
        (asked(main, ask).dialog as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The positive button starts the intermediate screen; its class is loaded by name from the
        // intent.
        val intent = started(main, screen)
        @Suppress("UNCHECKED_CAST")
        val middle = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<FragmentActivity>, intent).setup()
        // The intermediate screen's first start is the page it opens in the browser.
        val page = shadowOf(middle.get()).nextStartedActivity.data.toString()
        // Only a sign-in loads the page, which links the device to a user. The pay wall page is
        // never loaded, so nothing gets paid here.
        if (signIn) OkHttpClient().newCall(Request.Builder().url(page).build()).execute().close()
        // Pause and resume stand for coming back from the browser, which makes the screen check
        // and finish.
        middle.pause().resume()
        idleUntil("result") { middle.get().isFinishing }
        // The two activities were built separately, so the result is handed back to the main
        // screen by hand.
        shadowOf(main).receiveResult(intent, shadowOf(middle.get()).resultCode, null)
        return intent
    }

    @Test
    fun freeBroadcastTapOpensThePlayerOnIt() {
        val main = AppRun.mainScreen()
        tap(main, "Morning Headlines Live")
        val intent = started(main, "PlayerActivity")
        // The default is true, so a missing extra fails the assertion.
        assertFalse(intent.getBooleanExtra("audio_only_key", true))
        val player = player(intent)
        assertEquals(101L, player.broadcast!!.id)
        assertTrue(withVideo(player))
    }

    @Test
    fun audioOnlyButtonStartsItWithoutVideo() {
        val main = AppRun.mainScreen()
        tap(main, "Morning Headlines Live", audioOnly = true)
        val player = player(started(main, "PlayerActivity"))
        assertEquals(101L, player.broadcast!!.id)
        assertFalse(withVideo(player))
    }

    @Test
    fun loginBroadcastAsksForLoginThenTheRetryPlays() {
        val main = AppRun.mainScreen()
        // Drops any cached login so the broadcast asks for one. The second reset leaves no user
        // for later tests.
        BFCache.reset(main, Stand.DOMAIN)
        tap(main, "City vs United")
        confirmAndReturn(main, "ConfirmSendToLoginDialog", "LoginIntermediaActivity", signIn = true)
        assertEquals(104L, player(started(main, "PlayerActivity")).broadcast!!.id)
        BFCache.reset(main, Stand.DOMAIN)
    }

    @Test
    fun ppvBroadcastGoesToThePayWallAndPlaysOnlyOncePaid() {
        val main = AppRun.mainScreen()
        // The replay row exists only after the On Demand tab has loaded.
        idleUntil("on demand") { "Cup Final Replay" in AppRun.tab(main, "On Demand") }
        tap(main, "Cup Final Replay")
        // With no user the app asks for a login first, as for a login broadcast
        confirmAndReturn(main, "ConfirmSendToLoginDialog", "LoginIntermediaActivity", signIn = true)
        // Once signed in, the same tap goes on to the purchase ask.
        confirmAndReturn(main, "ConfirmSendToPurchaseDialog", "PayWallIntermediateActivity", signIn = false)
        // Returning without paying leads to another purchase ask.
        val again = asked(main, "ConfirmSendToPurchaseDialog")
        // No player is started while the broadcast is unpaid.
        assertNull(generateSequence { shadowOf(main).nextStartedActivity }.firstOrNull { it.component?.className == PlayerActivity::class.java.name })
        // Pays on the server side for this device's GUID, so the next tap plays.
        Stand.server.pay(BFCache.getGUID(main), 105)
        again.dismiss()
        tap(main, "Cup Final Replay")
        assertEquals(105L, player(started(main, "PlayerActivity")).broadcast!!.id)
        BFCache.reset(main, Stand.DOMAIN)
    }

    @Test
    fun pushMessagePostsANotificationThatOpensThePlayer() {
        AppRun.mainScreen()
        val service = Robolectric.buildService(BFFirebaseMessagingService::class.java).create().get()
        // Builds a message with the data keys the service reads.
        service.onMessageReceived(RemoteMessage.Builder("stand@fcm").addData("broadcast_id", "104").addData("site_id", "2").build())
        val manager = RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        assertEquals("Live Broadcasts", manager.getNotificationChannel("com.brivaza.fyntv").name)
        val notification = shadowOf(manager).getNotification(100)
        // The last intent saved in the pending intent is the one a tap on the notification would
        // launch.
        val intent = shadowOf(notification.contentIntent).savedIntents.last()
        assertEquals(PlayerActivity::class.java.name, intent.component!!.className)
        assertEquals(104L, player(intent).broadcast!!.id)
    }

    @Test
    fun liveLinearLayoutPlaysItsBroadcastOnTheMainScreen() {
        Stand.server.appConfig = "live.json"
        // The config is restored in finally, so later tests get android.json even if the launch
        // fails.
        val main = try { AppRun.next(AppRun.launch(), "main screen") } finally { Stand.server.appConfig = "android.json" }
        val player = FragmentManager.findFragment<BFPlayer>(main.findViewById<ViewGroup>(R.id.livePlayer).getChildAt(0))
        // Live playback advances with both looper time and real time, so both are moved on, for up
        // to 30 s. On timeout the check reports the state and media type.
        val end = SystemClock.uptimeMillis() + 30_000
        // Waits for Content, not just Playing, so playback of any other media type does not count.
        while (!(player.playerState == PlayerState.Playing && player.mediaType == BFPlayer.MediaType.Content)) {
            check(SystemClock.uptimeMillis() < end) { "live player: ${player.playerState} ${player.mediaType}" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(10)
        }
        assertEquals(101L, player.broadcast!!.id)
    }
}
