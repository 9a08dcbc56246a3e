package com.brivaza.bfandroid

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.brivaza.bfandroid.ui.activity.ParentActivity
import com.brivaza.bfcommon.BFApplication
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import com.brivaza.bfsdk.Stand

/** Runs the app as a phone starts it, against the content stand-in (one per JVM). */
object AppRun {
    fun serve() {
        // Read only for its side effect; the value is unused.
        Stand.server
    }

    fun idleUntil(what: String, done: () -> Boolean) {
        // Polls for up to 15 s. Each pass runs the main looper's queued work and then checks; the
        // 20 ms sleep lets background threads progress.
        val end = System.currentTimeMillis() + 15_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            // Checked after done(), so a condition met on the last pass still passes.
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            Thread.sleep(20)
        }
    }

    /** The launcher from the manifest's launch intent, with the Play services warning answered "No". */
    fun launch(): FragmentActivity {
        serve()
        BFApplication.navigationLocked = false // a static, so it outlives a test that stops mid-load
        val app = RuntimeEnvironment.getApplication()
        // Fails at once when the manifest declares no launcher activity.
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(intent.component!!.className) as Class<FragmentActivity>
        // setup() runs create, start and resume, as a normal start would.
        val launcher = Robolectric.buildActivity(cls, intent).setup().get()
        (launcher.supportFragmentManager.findFragmentByTag("play_services") as? DialogFragment)?.let {
            (it.dialog as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        }
        return launcher
    }

    /** Starts the screen an activity started last, as the system would. */
    fun next(from: Activity, what: String = "next screen"): ParentActivity {
        var intent: Intent? = null
        idleUntil(what) {
            // nextStartedActivity pops one intent per call and gives null when none is left.
            // Intents before the first ParentActivity one are dropped.
            intent = generateSequence { shadowOf(from).nextStartedActivity }.firstOrNull { it.component?.className == ParentActivity::class.java.name }
            intent != null
        }
        // Not null here, since idleUntil returned only once an intent was found.
        return Robolectric.buildActivity(ParentActivity::class.java, intent).setup().get()
    }

    /** The main screen with its first tab's rows loaded. */
    fun mainScreen(): ParentActivity = next(launch(), "main screen").also { main ->
        idleUntil("broadcast rows") { texts(main.window.decorView).any { it == "City vs United" } }
    }

    /** What a tap on a footer tab shows: the rows of the container in front. */
    fun tab(main: ParentActivity, title: String): List<String> {
        val footer = main.findViewById<RadioGroup>(R.id.footer)
        (0 until footer.childCount).map { footer.getChildAt(it) as RadioButton }.first { it.text == title }.performClick()
        // Idles once, so rows that load later may be missing; callers poll with idleUntil.
        shadowOf(Looper.getMainLooper()).idle()
        return texts(main.findViewById(R.id.rowContainer))
    }

    /** A pull on the front container: its SwipeRefreshLayout calls the listener the app set on it. */
    fun pull(main: ParentActivity) {
        // Only the shown child of the row container is the front one.
        val layout = main.findViewById<ViewGroup>(R.id.rowContainer).let { rows ->
            (0 until rows.childCount).map { rows.getChildAt(it) }.first { it.isShown }
        }.findViewById<SwipeRefreshLayout>(R.id.containerRefreshLayout)
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
            .get(layout) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
    }

    /** The list row that shows a text, as a finger would find it. */
    fun row(view: View, text: String): View {
        fun find(v: View): View? = when {
            // Depth-first, entering only shown groups; the first matching TextView wins.
            v is TextView && v.text == text -> v
            v is ViewGroup && v.isShown -> (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it)) }
            else -> null
        }
        // Fails when no shown text matches.
        var row = find(view)!!
        // Climbs to the RecyclerView's direct child, the item that takes the tap. A text outside
        // any RecyclerView throws once the parent is no longer a View.
        while (row.parent !is RecyclerView) row = row.parent as View
        return row
    }

    fun texts(view: View): List<String> = when {
        // A hidden view gives nothing for its whole subtree. Blank texts are dropped; order
        // follows child order, depth first.
        !view.isShown -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        view is TextView && view.text.isNotBlank() -> listOf(view.text.toString())
        else -> emptyList()
    }
}
