/*
 * Hosts a three-pane screen: a central fragment plus left and right drawer fragments, each built
 * from a bundle passed in the launching intent. Navigation is a stack of activities. pushContent
 * starts a new ParentActivity with three new bundles, and popContent, also used for back, finishes
 * the current one. The drawer helpers look up the DrawerLayout and the drawer frames by id on
 * every call, then open, close, lock or unlock them.
 */
package com.brivaza.bfandroid.ui.activity

import android.content.Intent
import android.os.Bundle
import android.widget.FrameLayout
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.FragmentActivity
import com.brivaza.bfandroid.R
import com.brivaza.bfandroid.ui.fragment.ContentContainerFragment
import com.brivaza.bfandroid.utils.ConstructFragment
import com.brivaza.bfandroid.utils.ConstructIntent
import com.brivaza.bfcommon.BFAnalytics
import com.brivaza.bfcommon.BFAnalyticsEventManager
import com.brivaza.bfcommon.BFApplication
import com.brivaza.bfcommon.CENTRAL_BUNDLE
import com.brivaza.bfcommon.LEFT_BUNDLE
import com.brivaza.bfcommon.RIGHT_BUNDLE

class ParentActivity: FragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_root)

	    // A missing extra becomes an empty bundle, which is still handed to ConstructFragment for
	    // that pane.
	    val leftBundle = intent.getBundleExtra(LEFT_BUNDLE) ?: Bundle()
	    val centralBundle = intent.getBundleExtra(CENTRAL_BUNDLE) ?: Bundle()
	    val rightBundle = intent.getBundleExtra(RIGHT_BUNDLE) ?: Bundle()

        this.extractBundles(leftBundle, centralBundle, rightBundle)
    }

    override fun onBackPressed() {
        // Back always finishes this activity rather than popping fragments, returning to any
        // ParentActivity beneath it, and then logs the back tap.
        this.popContent()

	    BFAnalyticsEventManager.sendEvent(BFAnalytics.Tapped.Back)
    }

    private fun extractBundles(leftBundle: Bundle, centralBundle: Bundle, rightBundle: Bundle) {

        // commitNow adds the fragments synchronously, so the central one can be found by its
        // "centralFragment" tag right after onCreate; disableLiveLinearPlayer depends on that tag.
        this.supportFragmentManager.beginTransaction()
            .add(R.id.leftDrawer, ConstructFragment.fromBundle(leftBundle))
            .add(R.id.centralDrawer, ConstructFragment.fromBundle(centralBundle), "centralFragment")
            .add(R.id.rightDrawer, ConstructFragment.fromBundle(rightBundle))
            .commitNow()

        // Both drawer frames are padded at the top by the status bar height so their content
        // starts below it.
        findViewById<FrameLayout>(R.id.leftDrawer).setPadding(
                0,
                BFApplication.getStatusBarHeight(BFApplication.applicationContext().resources),
                0,
                0
        )

        findViewById<FrameLayout>(R.id.rightDrawer).setPadding(
                0,
                BFApplication.getStatusBarHeight(BFApplication.applicationContext().resources),
                0,
                0
        )
    }

    fun isLeftDrawerOpen(): Boolean {
        return findViewById<DrawerLayout>(R.id.drawerLayout).isDrawerOpen(findViewById(R.id.leftDrawer))
    }

    fun isRightDrawerOpen(): Boolean {
        return findViewById<DrawerLayout>(R.id.drawerLayout).isDrawerOpen(findViewById(R.id.rightDrawer))
    }

    /**
     * LOCK_MODE_LOCKED_CLOSED keeps the drawer closed and blocks opening it by swipe; the unlock
     * methods restore LOCK_MODE_UNLOCKED.
     */
    fun lockLeftDrawerSwipe() {
        findViewById<DrawerLayout>(R.id.drawerLayout).setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, findViewById(R.id.leftDrawer))
    }

    fun lockRightDrawerSwipe() {
        findViewById<DrawerLayout>(R.id.drawerLayout).setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, findViewById(R.id.rightDrawer))
    }

    fun unlockLeftDrawerSwipe() {
        findViewById<DrawerLayout>(R.id.drawerLayout).setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, findViewById(R.id.leftDrawer))
    }

    fun unlockRightDrawerSwipe() {
        findViewById<DrawerLayout>(R.id.drawerLayout).setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, findViewById(R.id.rightDrawer))
    }

    /**
     * Chooses close or open from isLeftDrawerOpen, which DrawerLayout reports as true only for a
     * drawer in its opened state.
     */
    fun toggleLeftDrawer() {
        if (this.isLeftDrawerOpen()) {
            findViewById<DrawerLayout>(R.id.drawerLayout).closeDrawer(findViewById(R.id.leftDrawer))
        } else {
            findViewById<DrawerLayout>(R.id.drawerLayout).openDrawer(findViewById(R.id.leftDrawer))
        }
    }

    fun toggleRightDrawer() {
        if (this.isRightDrawerOpen()) {
            findViewById<DrawerLayout>(R.id.drawerLayout).closeDrawer(findViewById(R.id.rightDrawer))
        } else {
            findViewById<DrawerLayout>(R.id.drawerLayout).openDrawer(findViewById(R.id.rightDrawer))
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Each push is a new activity rather than a fragment swap, so calling popContent on the new
     * one comes back to this one.
     */
    fun pushContent(leftBundle: Bundle, centralBundle: Bundle, rightBundle: Bundle) {
	    val parentIntent = ConstructIntent.toParentActivity(
			    applicationContext,
			    leftBundle,
			    centralBundle,
			    rightBundle
	    )

	    startActivity(parentIntent)
    }

    fun popContent() {
        this.finish()
    }

	/**
	 * Does nothing when no fragment has the tag or when the tagged fragment is not a
	 * ContentContainerFragment.
	 */
	fun disableLiveLinearPlayer() {
		val contentContainerFragment = supportFragmentManager.findFragmentByTag("centralFragment")

		if (contentContainerFragment != null && contentContainerFragment is ContentContainerFragment) {
			contentContainerFragment.disableLiveLinearPlayer()
		}

	}

}
