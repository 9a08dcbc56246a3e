package com.brivaza.bfcommon

import android.app.Application
import android.content.Context
import android.content.res.Resources
import androidx.fragment.app.FragmentManager
import com.brivaza.bfsdk.BFAlertCode
import com.brivaza.bfsdk.BFAlertCodes
import com.brivaza.bfsdk.BFCache
import com.brivaza.bfsdk.clientapi.BFClient
import com.brivaza.bfsdk.models.appconfig.SerializableContentData

/**
 * The app's shell: the one client, the current domain, the navigation lock and the alerts.
 */
open class BFApplication : Application() {

    companion object {
        private lateinit var instance: BFApplication
        private var clientAPI: BFClient? = null

        // Set while a tap loads new content, so other taps wait for it.
        var navigationLocked = false

        // The domain of the content on screen.
        var domain = ""

        fun setInstance(application: BFApplication) {
            instance = application
            // A new instance drops the cached client, so the next getClientAPIInstance call builds
            // a fresh one.
            clientAPI = null
        }

        fun applicationContext(): Context = instance.applicationContext

        fun getClientAPIInstance(ctx: Context): BFClient {
            // The client is built on first use from the application context, so it holds no
            // activity.
            return clientAPI ?: BFClient(BFClient.shared.currentDomain, ctx.applicationContext).also {
                clientAPI = it
                // This applies a domain that was set before the client existed.
                if (domain.isNotEmpty()) it.setDomain(domain)
            }
        }

        fun setClientWithDomain(domain: String) {
            this.domain = domain
            // The domain is stored even with no client yet, and getClientAPIInstance applies it
            // later.
            clientAPI?.setDomain(domain)
        }

        fun setDomainFrom(contentData: SerializableContentData) {
            setClientWithDomain(contentData.domain)
        }

        /**
         * The sign-in page's URL, which sends the browser back to the app at host and path.
         */
        fun getRedirectURL(ctx: Context, guid: String, host: String, path: String): String {
            return getClientAPIInstance(ctx).tokenUserLoginUrl(guid, ctx.packageName, host, path, inDomain = domain)
        }

        fun getStatusBarHeight(resources: Resources): Int {
            val id = resources.getIdentifier("status_bar_height", "dimen", "android")
            // Returns 0 when the platform has no status_bar_height resource.
            return if (id > 0) resources.getDimensionPixelSize(id) else 0
        }

        fun showAlert(fm: FragmentManager, title: String?, message: String?) {
            BFAlertDialog.createDialog(title, message, true).show(fm, "BFAlertDialog")
        }

        fun showAlert(fm: FragmentManager, code: BFAlertCode) {
            // Only the code-based alerts send an analytics event; the plain title and message
            // alert does not.
            BFAnalyticsEventManager.sendEvent(BFAnalytics.Shown.Alert(code))
            BFAlertDialog.createDialog(BFAlertCodes.getAlertTitleFrom(code), BFAlertCodes.formatErrorMessage(code), true, code.code)
                .show(fm, "BFAlertDialog")
        }

        fun showAlertWithCustomMessage(fm: FragmentManager, code: BFAlertCode, message: String) {
            BFAnalyticsEventManager.sendEvent(BFAnalytics.Shown.Alert(code))
            BFAlertDialog.createDialog(BFAlertCodes.getAlertTitleFrom(code), BFAlertCodes.formatErrorMessageWithCustomMessage(code, message), true, code.code)
                .show(fm, "BFAlertDialog")
        }

        fun showSupportAlert(fm: FragmentManager) {
            showAlert(fm, "Support", "Device: ${BFCache.getGUID(applicationContext())}\nDomain: $domain")
        }
    }
}
