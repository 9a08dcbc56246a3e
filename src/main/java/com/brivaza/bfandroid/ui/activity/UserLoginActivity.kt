/*
 * Shows whether a user is logged in for one domain and lets them log in or out. onCreate reads the
 * domain, shows the login prompt, then asks UserLoginViewModel for the token user. The two
 * callback objects switch the screen between showLoggedInUser and showNeedLogin. Logging in opens
 * a Custom Tab at a redirect URL, and the wentToLogIn flag makes onResume check the login again.
 * The activity result follows the screen: OK while a user is shown, cancelled otherwise.
 */
package com.brivaza.bfandroid.ui.activity

import android.app.Activity
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.browser.customtabs.CustomTabsIntent
import com.brivaza.bfandroid.R
import com.brivaza.bfcommon.BFAnalytics
import com.brivaza.bfcommon.BFAnalyticsEventManager
import com.brivaza.bfcommon.BFApplication
import com.brivaza.bfsdk.BFCache
import com.brivaza.bfsdk.adapters.BFLog
import com.brivaza.bfsdk.clientapi.Callback
import com.brivaza.bfsdk.models.api.AppAuthTokenUser
import com.brivaza.bfsdk.viewmodels.UserLoginError
import com.brivaza.bfsdk.viewmodels.UserLoginViewModel
import com.brivaza.bfcommon.DOMAIN_KEY

class UserLoginActivity : AppCompatActivity() {

    /**
     * Set in onCreate before any other use; onResume and the click listeners only run after that,
     * so this lateinit property is always initialized when they read it.
     */
    private lateinit var domain : String
    /**
     * Never cleared once set, so every later resume repeats the login check.
     */
    private var wentToLogIn = false
    private val userLoginViewModel = UserLoginViewModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        BFAnalyticsEventManager.sendEvent(BFAnalytics.Shown.UserLogin)
        // Falls back to a fixed default domain when the caller passes no DOMAIN_KEY extra.
        domain = intent.getStringExtra(DOMAIN_KEY) ?: "vcloud.example"
        // Must follow setContentView, because it looks up views; the prompt stays shown until the
        // callback reports a user.
        showNeedLogin()
        userLoginViewModel.loginTokenUser(BFApplication.getClientAPIInstance(applicationContext), applicationContext, domain, callback = handleLoginCallBack)
    }

    override fun onResume() {
        super.onResume()
        // Back from the browser login: check it again, so a linked device shows its user.
        if (wentToLogIn) userLoginViewModel.loginTokenUser(BFApplication.getClientAPIInstance(applicationContext), applicationContext, domain, callback = handleLoginCallBack)
    }

    /**
     * Property initializers run when the activity is constructed, so this object exists before
     * onCreate passes it to the view model, even though it is declared lower in the class.
     */
    private val handleLoginCallBack = object : Callback<AppAuthTokenUser, UserLoginError> {
        override fun onSuccess(result: AppAuthTokenUser) {
            showLoggedInUser(result)
        }

        override fun onFailure(t: UserLoginError) {
            handleLoginStatus( t )
        }
    }

    /**
     * The Boolean result is ignored; any success returns the screen to the login prompt.
     */
    private val handleLogOutCallBack = object : Callback<Boolean, UserLoginError> {
        override fun onSuccess(result: Boolean) {
            showNeedLogin()
        }

        override fun onFailure(t: UserLoginError) {
            handleLoginStatus( t )
        }
    }

    /**
     * The four listed errors all end at the login prompt, and only the first three are logged. Any
     * other UserLoginError value leaves the screen unchanged.
     */
    private fun handleLoginStatus(status : UserLoginError) {
        if ( status == UserLoginError.FailedToLogOut){
            BFLog.warn("LOGIN", status.message)
            showNeedLogin()
        } else if (status == UserLoginError.FailedToLogin) {
            BFLog.warn("LOGIN", status.message)
            showNeedLogin()
        } else if (status == UserLoginError.LoginResponseFail) {
            BFLog.warn("LOGIN", status.message)
            showNeedLogin()
        } else if (status == UserLoginError.NoUserAvailableToLogout) {
            showNeedLogin()
        }
    }

    /**
     * setOnClickListener replaces the previous listener, so showing the user again does not stack
     * login and logout handlers on actionButton.
     */
    private fun showLoggedInUser( user : AppAuthTokenUser ){
        findViewById<TextView>(R.id.message).text = "Logged in as:"
        findViewById<TextView>(R.id.logInName).visibility = View.VISIBLE
        findViewById<TextView>(R.id.loginEmail).visibility = View.VISIBLE
        findViewById<Button>(R.id.backButton).visibility = View.VISIBLE

        findViewById<TextView>(R.id.logInName).text = user.name
        findViewById<TextView>(R.id.loginEmail).text = user.email
        findViewById<Button>(R.id.actionButton).text = "Log Out"
        findViewById<Button>(R.id.actionButton).setOnClickListener {
            BFAnalyticsEventManager.sendEvent(BFAnalytics.Tapped.Logout)
            // The client is pointed at this domain before logging out, as redirectUserToLogInTo
            // does before building its URL.
            BFApplication.setClientWithDomain(domain)
            userLoginViewModel.logoutTokenUser(BFApplication.getClientAPIInstance(applicationContext), applicationContext, domain, callback = handleLogOutCallBack)
        }
        findViewById<Button>(R.id.backButton).setOnClickListener {
            BFAnalyticsEventManager.sendEvent(BFAnalytics.Tapped.Back)
            finish()
        }
        // RESULT_OK is set only while a user is shown as logged in; showNeedLogin sets it back
        // to cancelled.
        setResult(Activity.RESULT_OK, intent)
    }

    private fun showNeedLogin() {
        // Set first, so a cancelled result goes back to the caller whenever the prompt is showing.
        setResult(Activity.RESULT_CANCELED, intent)
        findViewById<TextView>(R.id.message).text = "Please Login"
        findViewById<Button>(R.id.actionButton).text = "Login"
        findViewById<Button>(R.id.actionButton).setOnClickListener {
            BFAnalyticsEventManager.sendEvent(BFAnalytics.Tapped.Login)
            redirectUserToLogInTo()
        }
        // Hides the fields that showLoggedInUser made visible.
        findViewById<TextView>(R.id.logInName).visibility = View.GONE
        findViewById<TextView>(R.id.loginEmail).visibility = View.GONE
        findViewById<Button>(R.id.backButton).visibility = View.GONE
    }

    private fun redirectUserToLogInTo(){
        // Set before the browser opens, so onResume checks the login on return.
        wentToLogIn = true
        // The cached GUID, plus the host and path from string resources, make up the redirect URL
        // used for the browser login.
        val id = BFCache.getGUID(applicationContext)
        BFApplication.setClientWithDomain(domain)
        val host = applicationContext.getString(R.string.app_redirect_host)
        val path = applicationContext.getString(R.string.app_redirect_path)
        val redirect = BFApplication.getRedirectURL(applicationContext, id, host, path )
        BFLog.warn("LOGIN", redirect)
        val customTabsIntent: CustomTabsIntent =
            CustomTabsIntent.Builder()
                .setShowTitle(true)
                .setStartAnimations(this, R.anim.slide_in_right, R.anim.slide_out_left)
                .setExitAnimations(this, R.anim.slide_in_left, R.anim.slide_out_right)
                .build()
        // The URL goes into the Custom Tab intent's data; when the user returns from the tab,
        // onResume runs the check again.
        customTabsIntent.intent.data = Uri.parse(redirect)
        startActivity(customTabsIntent.intent)
    }

}
