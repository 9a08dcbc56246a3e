package com.brivaza.bfandroid.ui.activity

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import com.brivaza.bfandroid.GooglePlayServiceRedirect
import com.brivaza.bfandroid.ui.ResolveGooglePlayServicesIssueDialog
import com.brivaza.bfandroid.utils.ConstructFragmentBundle
import com.brivaza.bfandroid.utils.ConstructIntent
import com.brivaza.bfcommon.BFApplication
import com.brivaza.bfcommon.BootStrapConfig
import com.brivaza.bfsdk.BFAlertCode
import com.brivaza.bfsdk.BFCache
import com.brivaza.bfsdk.clientapi.Callback
import com.brivaza.bfsdk.clientapi.response.APIError
import com.brivaza.bfsdk.models.appconfig.BFAppConfig
import com.brivaza.bfsdk.models.appconfig.SerializableContentData
import com.brivaza.bfsdk.viewmodels.content.ContentViewModelError
import com.brivaza.bfsdk.viewmodels.factorys.ContentViewModelFactory
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability

/**
 * The app's start: loads the app config, builds its content and opens the main screen. A missing
 * Google Play services is told once, before the content loads.
 */
class LauncherActivity : FragmentActivity(), GooglePlayServiceRedirect {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val playServices = GoogleApiAvailability.getInstance()
        val code = playServices.isGooglePlayServicesAvailable(this)
        // If services are present, or the user was already warned once, content loads at once, so
        // the warning shows only the first time.
        if (code == ConnectionResult.SUCCESS || BFCache.fetchUserWarnedAboutGooglePlayServices(this)) {
            loadContent()
            return
        }
        // The flag is saved before the dialog shows, so recreating the activity while it is open
        // does not warn again.
        BFCache.saveUserWarnedAboutGooglePlayServices(this)
        // The content loads once the warning is closed.
        supportFragmentManager.registerFragmentLifecycleCallbacks(object : FragmentManager.FragmentLifecycleCallbacks() {
            override fun onFragmentDestroyed(fm: FragmentManager, f: Fragment) {
                // It unregisters first so content loads once. Only this manager's fragments are
                // watched, not their children, because the second argument is false.
                fm.unregisterFragmentLifecycleCallbacks(this)
                loadContent()
            }
        }, false)
        ResolveGooglePlayServicesIssueDialog.createDialog("Google Play Services", playServices.getErrorString(code), code)
            .show(supportFragmentManager, "play_services")
    }

    override fun redirectToResolveGooglePlayServiceIssue(errorCode: Int) {
        // getErrorDialog returns null for a code the user cannot resolve, and then nothing shows.
        GoogleApiAvailability.getInstance().getErrorDialog(this, errorCode, 0)?.show()
    }

    private fun loadContent() {
        val client = BFApplication.getClientAPIInstance(this)
        // Debug builds use the debug config URL and release builds use the release one.
        val url = BootStrapConfig.getAppConfigURL(BootStrapConfig.getConfigType(), this)
        val contentCallback = object : Callback<SerializableContentData, ContentViewModelError> {
            override fun onSuccess(result: SerializableContentData) {
                // The right drawer tells of a live layout's stream; other layouts leave it empty.
                val info = result.layout.liveLinearParams?.let { ConstructFragmentBundle.forInfo(it.title, it.description) }
                startActivity(ConstructIntent.toParentActivity(this@LauncherActivity,
                    ConstructFragmentBundle.forMenu(result.key),
                    ConstructFragmentBundle.forContentContainer(result.key, false),
                    info ?: ConstructFragmentBundle.forEmpty()))
                // Finishing removes the launcher, so pressing back on the main screen does not
                // return to it.
                finish()
            }

            override fun onFailure(t: ContentViewModelError) {
                // A failure to build content shows the same alert as a failure to fetch the
                // config.
                BFApplication.showAlert(supportFragmentManager, BFAlertCode.failedToLoadAppConfig)
            }
        }
        client.fetchAppConfig(url, object : Callback<BFAppConfig, APIError> {
            override fun onSuccess(result: BFAppConfig) {
                // Content is built only after the config arrives, and its result goes to
                // contentCallback.
                ContentViewModelFactory.create(this@LauncherActivity, client, result, contentCallback)
            }

            override fun onFailure(t: APIError) {
                BFApplication.showAlert(supportFragmentManager, BFAlertCode.failedToLoadAppConfig)
            }
        })
    }
}
