package com.brivaza.bfandroid

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.AbsListView
import android.widget.Button
import android.widget.EditText
import android.widget.ExpandableListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.brivaza.bfandroid.AppRun.idleUntil
import com.brivaza.bfandroid.AppRun.texts
import com.brivaza.bfandroid.ui.ConfirmSendToLoginDialog
import com.brivaza.bfandroid.ui.ConfirmSendToPurchaseDialog
import com.brivaza.bfandroid.ui.activity.FragmentTypes
import com.brivaza.bfandroid.ui.activity.ParentActivity
import com.brivaza.bfandroid.ui.activity.UserLoginActivity
import com.brivaza.bfandroid.ui.fragment.BroadcastCellContainerFragment
import com.brivaza.bfandroid.ui.fragment.RateItDialogFragment
import com.brivaza.bfcommon.BFApplication
import com.brivaza.bfsdk.BFCache
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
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

/**
 * Runs on a fixed 360 by 1000 dp screen, so every test sees the same layout.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h1000dp")
class ScreensTest {

    /**
     * Depth first; returns the first TextView whose text equals the given one exactly.
     */
    private fun find(v: View, text: String): View? = when {
        v is TextView && v.text == text -> v
        v is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it), text) }
        else -> null
    }

    /** Taps the list row showing a text, as a finger would, whether the list is a RecyclerView or a ListView. */
    private fun tap(root: View, text: String) {
        var row = find(root, text) ?: error("no row $text in ${texts(root)}")
        // Climbs to the list's direct child, the row itself. Throws if the text is not inside a
        // RecyclerView or AbsListView.
        while (row.parent !is RecyclerView && row.parent !is AbsListView) row = row.parent as View
        (row.parent as? AbsListView)?.let { it.performItemClick(row, it.getPositionForView(row), 0) } ?: row.performClick()
        // Runs the work the click posted.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun press(button: View) {
        button.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** What the screen started last of a class, passing over the permission requests. */
    private fun started(from: Activity, name: String): Intent =
        generateSequence { shadowOf(from).nextStartedActivity }.first { it.component?.className?.contains(name) == true }

    /**
     * The newest dialog; the cast fails if it is not an AlertDialog.
     */
    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog

    /** The browser's side of a Custom Tab: loads the page the app opened. */
    private fun browse(from: Activity): String {
        // The tab arrives as a plain VIEW intent with the page as its data.
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        // Loading the page over HTTP is what the server acts on, as a browser visit would be. It
        // must answer 200.
        OkHttpClient().newCall(Request.Builder().url(intent.data.toString()).build()).execute().use { assertEquals(200, it.code) }
        return intent.data.toString()
    }

    @Test
    fun searchPushesResultsForItsFilters() {
        val main = AppRun.mainScreen()
        main.findViewById<View>(R.id.searchButton).performClick()
        val search = AppRun.next(main, "search screen")
        search.findViewById<View>(R.id.sectionButton).performClick()
        val picker = dialog().listView
        // Both lists are sorted, so only the entries are checked, not their order.
        assertEquals(listOf("All Categories", "Headlines", "Football", "Basketball", "Concerts").sorted(),
            (0 until picker.adapter.count).map { picker.adapter.getItem(it).toString() }.sorted())
        // The view may be null: the position alone picks the entry.
        picker.performItemClick(null, (0 until picker.adapter.count).first { picker.adapter.getItem(it) == "Football" }, 0)
        assertEquals("Football", search.findViewById<Button>(R.id.sectionButton).text)
        search.findViewById<EditText>(R.id.titleEdit).setText("city")
        search.findViewById<View>(R.id.searchButton).performClick()
        val results = AppRun.next(search, "results")
        idleUntil("broadcast results") { "City vs United" in texts(results.findViewById(R.id.rowContainer)) }
        assertFalse("Cup Final Replay" in texts(results.findViewById(R.id.rowContainer)))
        // Detaching and attaching remakes the view; the results must not be added a second time.
        val shown = results.supportFragmentManager.findFragmentByTag("centralFragment")!! // its view made again
        results.supportFragmentManager.run { beginTransaction().detach(shown).commitNow(); beginTransaction().attach(shown).commitNow() }
        assertEquals(1, shown.childFragmentManager.fragments.size)
        results.findViewById<View>(R.id.backButton).performClick()
        assertTrue(results.isFinishing)

        // Site search hides the section picker. An empty title then lists every site.
        search.findViewById<View>(R.id.siteRadioButton).performClick()
        assertEquals(View.GONE, search.findViewById<View>(R.id.sectionButton).visibility)
        search.findViewById<EditText>(R.id.titleEdit).setText("")
        search.findViewById<View>(R.id.searchButton).performClick()
        val sites = AppRun.next(search, "site results")
        idleUntil("every site") { texts(sites.findViewById(R.id.rowContainer)).containsAll(listOf("Arts Stage", "News Network", "Sports Center")) }
    }

    @Test
    fun searchDatePickersSetTheirBounds() {
        val main = AppRun.mainScreen()
        main.findViewById<View>(R.id.searchButton).performClick()
        val search = AppRun.next(main, "search screen")
        search.findViewById<View>(R.id.afterButton).performClick()
        (ShadowDialog.getLatestDialog() as android.app.DatePickerDialog).apply { updateDate(2024, 4, 15) }
            .getButton(DialogInterface.BUTTON_POSITIVE).let(::press)
        assertEquals("After 05-15-24", search.findViewById<Button>(R.id.afterButton).text)
        search.findViewById<View>(R.id.searchButton).performClick()
        val results = AppRun.next(search, "results")
        idleUntil("dated results") { "City vs United" in texts(results.findViewById(R.id.rowContainer)) }
        // Only broadcasts after May 15, 2024 remain.
        assertFalse("Morning Headlines Live" in texts(results.findViewById(R.id.rowContainer)))
    }

    @Test
    fun hiddenWordsInTheTitleField() {
        val main = AppRun.mainScreen()
        main.findViewById<View>(R.id.searchButton).performClick()
        val search = AppRun.next(main, "search screen")
        val title = search.findViewById<EditText>(R.id.titleEdit)
        // Typing a word and pressing Done opens a dialog fragment; its message text is returned.
        fun type(word: String): String {
            title.setText(word)
            title.onEditorAction(EditorInfo.IME_ACTION_DONE)
            shadowOf(Looper.getMainLooper()).idle()
            return (search.supportFragmentManager.fragments.last() as DialogFragment).dialog!!.findViewById<TextView>(android.R.id.message).text.toString()
        }
        assertTrue(type("@ppd&bug").contains("App Config URL: http://127.0.0.1:8080/appconfig/android.json"))
        // Stores a favourite first so the reset has something to clear.
        BFCache.saveFavoredSites(search, arrayListOf(2L), BFApplication.domain)
        // The $ is escaped so the word holds a literal dollar sign.
        assertEquals("Cache has been reset", type("C@\$H&RESET"))
        assertEquals(listOf<Long>(), BFCache.fetchFavoredSites(search, BFApplication.domain))
        // After the reset the search screen is opened again and still answers hidden words.
        main.findViewById<View>(R.id.searchButton).performClick()
        AppRun.next(main, "search screen after the reset")
        assertTrue(type("\$upport").isNotEmpty())
    }

    @Test
    fun editSitesTogglesFavourites() {
        val main = AppRun.mainScreen()
        tap(main.findViewById(R.id.leftDrawer), "My Channels")
        val sites = AppRun.next(main, "edit sites")
        assertTrue(texts(sites.window.decorView).containsAll(listOf("My Channels", "Arts Stage", "News Network", "Sports Center")))
        // Each tap toggles the site: id 2 is added, then removed by the second tap.
        tap(sites.window.decorView, "Sports Center")
        assertEquals(listOf(2L), BFCache.fetchFavoredSites(sites, BFApplication.domain))
        tap(sites.window.decorView, "Sports Center")
        assertEquals(listOf<Long>(), BFCache.fetchFavoredSites(sites, BFApplication.domain))
    }

    @Test
    fun editNotificationsKeepsTopics() {
        val main = AppRun.mainScreen()
        // Under Robolectric Play services are missing, so the menu leaves the row out: open the screen it pushes
        val central = Bundle(main.intent.getBundleExtra("Central Bundle")).apply { putSerializable("BundleFragment", FragmentTypes.EDIT_NOTIFICATIONS) }
        val screen = Robolectric.buildActivity(ParentActivity::class.java, Intent(main, ParentActivity::class.java)
            .putExtra("Central Bundle", central)).setup().get()
        val list = screen.findViewById<ExpandableListView>(R.id.editNotificationsExpandableListView)
        list.expandGroup(2) // Sports Center
        shadowOf(Looper.getMainLooper()).idle()
        tap(list, "Select All")
        // Select All stores four topics.
        assertEquals(4, BFCache.fetchNotificationTopics(screen).size)
        tap(list, "Deselect All")
        tap(list, "Football")
        // The topic string starts with the domain and site 2.
        assertEquals(listOf("127.0.0.1:8080.2.11"), BFCache.fetchNotificationTopics(screen))
        tap(list, "Football")
        assertEquals(listOf<String>(), BFCache.fetchNotificationTopics(screen))
        // Clearing the cache also drops the stored topics and sites.
        BFCache.reset(main, "127.0.0.1:8080") // the content is no longer cached: the menu and this screen open empty
        val empty = Robolectric.buildActivity(ParentActivity::class.java, Intent(main, ParentActivity::class.java)
            .putExtra("Left Bundle", main.intent.getBundleExtra("Left Bundle")).putExtra("Central Bundle", central)).setup().get()
        // With no cached content the list gets no adapter.
        assertNull(empty.findViewById<ExpandableListView>(R.id.editNotificationsExpandableListView).expandableListAdapter)
    }

    @Test
    fun aboutRowsOpenWhatTheyName() {
        val main = AppRun.mainScreen()
        tap(main.findViewById(R.id.leftDrawer), "About")
        val about = AppRun.next(main, "about")
        assertTrue(find(about.findViewById(R.id.rightDrawer), "A test build of the app") != null)
        // Each contact row must start an intent carrying its URI.
        mapOf("555-0100" to "tel:555-0100", "help@example.test" to "mailto:help@example.test",
            "http://127.0.0.1:8080/apps/scores.html" to "http://127.0.0.1:8080/apps/scores.html").forEach { (row, uri) ->
            tap(about.findViewById(R.id.centralDrawer), row)
            assertEquals(uri, shadowOf(about).nextStartedActivity.data.toString())
        }
        shadowOf(about.application).checkActivities(true) // no browser here: the support row must not crash
        // The scores page row is tapped again with no activity to handle it.
        tap(about.findViewById(R.id.centralDrawer), "http://127.0.0.1:8080/apps/scores.html")
        assertTrue("(c) FynTV Test" in texts(about.findViewById(R.id.centralDrawer)))
        assertTrue("FynTV, v3.3.12" in texts(about.findViewById(R.id.centralDrawer)))
        // Back finishes the about screen.
        about.onBackPressed()
        assertTrue(about.isFinishing)
    }

    @Test
    fun signInShowsTheLinkedUserAndLogsOut() {
        val main = AppRun.mainScreen()
        tap(main.findViewById(R.id.leftDrawer), "Login")
        // started passes over the permission requests started before the login screen.
        val login = Robolectric.buildActivity(UserLoginActivity::class.java, started(main, "UserLoginActivity")).setup()
        val screen = login.get()
        assertEquals("Please Login", screen.findViewById<TextView>(R.id.message).text)
        screen.findViewById<View>(R.id.actionButton).performClick()
        assertTrue(browse(screen).startsWith("http://127.0.0.1:8080/auth/app"))
        // Coming back from the browser makes the screen fetch the linked user.
        login.pause().resume()
        idleUntil("logged-in user") { screen.findViewById<TextView>(R.id.logInName).text == "Test Viewer" }
        assertEquals("viewer@example.test", screen.findViewById<TextView>(R.id.loginEmail).text)
        screen.findViewById<View>(R.id.actionButton).performClick()
        idleUntil("logged out") { screen.findViewById<TextView>(R.id.message).text == "Please Login" }
        // Logging out also clears the cached user.
        assertNull(BFCache.fetchLoggedInAppAuthTokenUser(screen, "127.0.0.1:8080"))
    }

    @Test
    fun loginAndPurchaseDialogsReturnThroughTheirPages() {
        val main = AppRun.mainScreen()
        // The dialogs are shown from a row fragment, as the app shows them.
        val row = main.supportFragmentManager.findFragmentByTag("centralFragment")!!.childFragmentManager.fragments
            .first { it is BroadcastCellContainerFragment }
        // The code an access check hands over for the pay-per-view broadcast
        val code = OkHttpClient().newCall(Request.Builder().url("http://127.0.0.1:8080/api/client/broadcast/appAuthStart")
            .post("""{"device_guid": "${BFCache.getGUID(main)}", "broadcast_id": 105}""".toRequestBody()).build()).execute()
            .use { Json.parseToJsonElement(it.body!!.string()).jsonObject["code"]!!.jsonPrimitive.content }
        listOf(ConfirmSendToLoginDialog.createDialog("Alert", "Login?", "127.0.0.1:8080") to "/auth/app",
            ConfirmSendToPurchaseDialog.createDialog("Buy", "Purchase?", code, 105) to "/purchase/broadcast/105").forEach { (ask, page) ->
            ask.show(row.childFragmentManager, null)
            shadowOf(Looper.getMainLooper()).idle()
            // No only dismisses: no intermediate screen may be started.
            press(dialog().getButton(DialogInterface.BUTTON_NEGATIVE))
            // Reading the queue empties it, so the positive press below starts from a clean queue.
            assertTrue(generateSequence { shadowOf(main).nextStartedActivity }.none { "Intermedia" in it.component?.className.orEmpty() })
            ask.show(row.childFragmentManager, null)
            shadowOf(Looper.getMainLooper()).idle()
            press(dialog().getButton(DialogInterface.BUTTON_POSITIVE))
            // Yes starts the matching intermediate screen.
            val intent = started(main, "Intermedia")
            @Suppress("UNCHECKED_CAST")
            val middle = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<FragmentActivity>, intent).setup()
            assertTrue(browse(middle.get()).contains(page))
            middle.pause().resume()
            idleUntil("result") { middle.get().isFinishing }
            // Loading the page and returning ends the screen with RESULT_OK.
            assertEquals(Activity.RESULT_OK, shadowOf(middle.get()).resultCode)
            // Clears the login, so each dialog and later tests start with no user.
            BFCache.reset(main, "127.0.0.1:8080")
        }
    }

    @Test
    fun newsTapOpensTheLinkInACustomTab() {
        val main = AppRun.mainScreen()
        idleUntil("news") { "City wins the derby" in AppRun.tab(main, "News") }
        assertTrue("May 03, 2024" in texts(main.findViewById(R.id.rowContainer))) // 09:30 GMT+0100
        tap(main.findViewById(R.id.rowContainer), "City wins the derby")
        assertTrue(shadowOf(main).nextStartedActivity.data.toString().startsWith("http://127.0.0.1:8080/"))
        // A bulletin without a date still opens its link.
        tap(main.findViewById(R.id.rowContainer), "Undated bulletin")
        assertEquals(Intent.ACTION_VIEW, shadowOf(main).nextStartedActivity.action)
    }

    @Test
    fun ratingPromptOnTheSixthStartAndNotNowAsksAgain() {
        // Each call launches the main screen afresh and counts as one app start. It returns the
        // rating dialog if one is shown.
        fun start() = AppRun.mainScreen().supportFragmentManager.fragments.filterIsInstance<RateItDialogFragment>().firstOrNull()
            ?.let { it.dialog as AlertDialog }
        // Starts one to five show no prompt; the sixth does.
        repeat(5) { assertNull(start()) }
        // The neutral button holds the prompt back for five starts, then asks again.
        press(start()!!.getButton(DialogInterface.BUTTON_NEUTRAL))
        repeat(5) { assertNull(start()) }
        // After the negative button, the next seven starts show no prompt.
        press(start()!!.getButton(DialogInterface.BUTTON_NEGATIVE))
        repeat(7) { assertNull(start()) }
    }
}
