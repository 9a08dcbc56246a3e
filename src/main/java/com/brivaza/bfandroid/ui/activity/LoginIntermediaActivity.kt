/*
 * Runs a two-step login through an external browser tab. On the first resume it points the app
 * client at the domain, opens the login URL in a custom tab and marks that it did so. On the next
 * resume it asks the login view model for a token user. It then finishes with RESULT_OK, or shows
 * an alert and sets RESULT_CANCELED. The went-to-login flag survives recreation through the saved
 * state, so a restored activity checks the login instead of redirecting again.
 */
package com.brivaza.bfandroid.ui.activity

import android.net.Uri
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.browser.customtabs.CustomTabsIntent
import com.brivaza.bfandroid.R
import com.brivaza.bfcommon.BFApplication
import com.brivaza.bfsdk.BFCache
import com.brivaza.bfsdk.clientapi.BFClient
import com.brivaza.bfsdk.clientapi.Callback
import com.brivaza.bfsdk.models.api.AppAuthTokenUser
import com.brivaza.bfsdk.viewmodels.UserLoginError
import com.brivaza.bfsdk.viewmodels.UserLoginViewModel
import com.brivaza.bfcommon.DOMAIN_KEY

class LoginIntermediaActivity : AppCompatActivity() {

	companion object {

		const val WAS_SENT_TO_LOGIN_KEY = "was_sent_to_login_key"

	}

	private var wentToLogIn: Boolean = false

	val loginViewModel = UserLoginViewModel()

	lateinit var client: BFClient

	lateinit var domain: String

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		setContentView(R.layout.activity_paywall_intermediate)

		// Without a domain extra, onCreate stops here and leaves client and domain uninitialized,
		// so onResume's isInitialized checks make the screen do nothing.
		this.domain = intent.getStringExtra(DOMAIN_KEY) ?: return

		this.client = BFClient.createClient(domain)

		findViewById<TextView>(R.id.message).text = "Redirecting to login"

		this.wentToLogIn = savedInstanceState?.getBoolean(WAS_SENT_TO_LOGIN_KEY) ?: false
	}

	override fun onSaveInstanceState(outState: Bundle) {
		super.onSaveInstanceState(outState)

		outState.putBoolean(WAS_SENT_TO_LOGIN_KEY, wentToLogIn)
	}

	override fun onResume() {
		super.onResume()

		if (!this::client.isInitialized) return
		if (!this::domain.isInitialized) return

		// Back from the browser login: verify it, otherwise send the user there first
		if (wentToLogIn) {
			checkForLogin()
		} else {
			redirectUserToLogInTo()
		}
	}

	private fun checkForLogin() {
		loginViewModel.loginTokenUser(client, applicationContext, domain,
			object : Callback<AppAuthTokenUser, UserLoginError> {
				override fun onSuccess(result: AppAuthTokenUser) {
					setResult(RESULT_OK)

					finish()
				}
				// On failure the activity stays open showing the alert, and the result is only
				// recorded for when it later finishes.
				override fun onFailure(t: UserLoginError) {
					BFApplication.showAlert(supportFragmentManager, "Alert", "There was an issue logging you in.")

					setResult(RESULT_CANCELED)
				}
			}
		)
	}

	private fun redirectUserToLogInTo() {
		// Set before the tab is launched so the resume after returning takes the check path;
		// onSaveInstanceState saves it in case the activity is recreated meanwhile.
		wentToLogIn = true

		val guid = BFCache.getGUID(applicationContext)

		BFApplication.setClientWithDomain(domain)

		val redirectHost = applicationContext.getString(R.string.app_redirect_host)
		val redirectPath = applicationContext.getString(R.string.app_redirect_path_login)
		val loginUrl = BFApplication.getRedirectURL(applicationContext, guid, redirectHost, redirectPath)

		val customTabsIntent = CustomTabsIntent.Builder()
			.setShowTitle(true)
			.setStartAnimations(this, R.anim.slide_in_right, R.anim.slide_out_left)
			.setExitAnimations(this, R.anim.slide_in_left, R.anim.slide_out_right)
			.build()

		customTabsIntent.intent.data = Uri.parse(loginUrl)

		startActivity(customTabsIntent.intent)
	}

}
