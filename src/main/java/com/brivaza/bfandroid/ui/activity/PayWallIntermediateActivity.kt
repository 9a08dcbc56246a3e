/*
 * Sends the user to a paywall page in a custom tab and, once they come back, verifies the purchase
 * by refreshing the login token user. The required code and domain, and an optional broadcast id,
 * arrive as intent extras. onResume chooses between redirecting and checking from
 * wasSentToPurchase, which is kept across recreation in the saved state. Success finishes with
 * RESULT_OK; failure shows an alert and records RESULT_CANCELED while the activity stays open.
 */
package com.brivaza.bfandroid.ui.activity

import android.net.Uri
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.browser.customtabs.CustomTabsIntent
import com.brivaza.bfandroid.R
import com.brivaza.bfcommon.BFApplication
import com.brivaza.bfsdk.clientapi.BFClient
import com.brivaza.bfsdk.clientapi.Callback
import com.brivaza.bfsdk.models.api.AppAuthTokenUser
import com.brivaza.bfsdk.viewmodels.UserLoginError
import com.brivaza.bfsdk.viewmodels.UserLoginViewModel

class PayWallIntermediateActivity : AppCompatActivity() {

	companion object {

		const val CODE_KEY = "code_key"

		const val DOMAIN_KEY = "domain_key"

		const val WAS_SENT_TO_PURCHASE_KEY = "was_sent_to_purchase_key"

		const val BROADCAST_ID_KEY = "broadcast_id_key"

	}

	private var wasSentToPurchase: Boolean = false

	private lateinit var code: String

	private lateinit var client: BFClient

	private lateinit var domain: String

	private var broadcastId: Long = -1

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		setContentView(R.layout.activity_paywall_intermediate)

		this.wasSentToPurchase = savedInstanceState?.getBoolean(WAS_SENT_TO_PURCHASE_KEY) ?: false

		// A missing code or domain returns here and leaves the lateinit fields unset, so onResume
		// does nothing; broadcastId then stays -1.
		this.code = intent.getStringExtra(CODE_KEY) ?: return
		this.domain = intent.getStringExtra(DOMAIN_KEY) ?: return
		// -1 is the default when no broadcast id extra was sent, and it is passed on unchanged
		// into the paywall URL.
		this.broadcastId = intent.getLongExtra(BROADCAST_ID_KEY, -1)

		this.client = BFClient.createClient(domain)
	}

	override fun onSaveInstanceState(outState: Bundle) {
		super.onSaveInstanceState(outState)

		outState.putBoolean(WAS_SENT_TO_PURCHASE_KEY, wasSentToPurchase)
	}

	override fun onResume() {
		super.onResume()

		if (!this::code.isInitialized) return
		if (!this::client.isInitialized) return
		if (!this::domain.isInitialized) return

		if (!wasSentToPurchase) {
			redirectPayWall(code, broadcastId)
		} else {
			checkUserLoginStatus()
		}
	}

	private val userLoginViewModel = UserLoginViewModel()

	private fun checkUserLoginStatus() {
		userLoginViewModel.loginTokenUser(client, applicationContext, domain,
			object : Callback<AppAuthTokenUser, UserLoginError> {
				override fun onSuccess(result: AppAuthTokenUser) {
					setResult(RESULT_OK)

					finish()
				}

				override fun onFailure(t: UserLoginError) {
					BFApplication.showAlert(supportFragmentManager, "Alert", "There was an issue with verifying your purchase. You may need to log out and log back into the app.")

					setResult(RESULT_CANCELED)
				}
			}
		)
	}

	private fun redirectPayWall(code: String, broadcastId: Long) {
		val redirectHost = applicationContext.getString(R.string.app_redirect_host)
		val redirectPath = applicationContext.getString(R.string.app_redirect_path_purchase)

		// The shared client API instance builds the URL from the code, broadcast id, package name
		// and redirect host and path, with this screen's domain passed as inDomain.
		val payWallUrl = BFApplication.getClientAPIInstance(applicationContext).payWallRedirectUrl(code, broadcastId, applicationContext.packageName, redirectHost, redirectPath, inDomain = domain)

		val customTabsIntent = CustomTabsIntent.Builder()
			.setShowTitle(true)
			.setStartAnimations(applicationContext.applicationContext, R.anim.slide_in_right, R.anim.slide_out_left)
			.setExitAnimations(applicationContext.applicationContext, R.anim.slide_in_left, R.anim.slide_out_right)
			.build()

		customTabsIntent.intent.data = Uri.parse(payWallUrl)

		startActivity(customTabsIntent.intent)

		// Set once the tab is launched, so the next onResume checks the purchase instead of
		// opening the paywall again.
		this.wasSentToPurchase = true
	}

}
