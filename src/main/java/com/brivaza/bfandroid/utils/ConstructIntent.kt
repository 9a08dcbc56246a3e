/*
 * Builds the Intents used to start the app's activities, plus a Custom Tabs intent for opening web
 * pages. Each method targets one activity class and packs its inputs as extras, with models turned
 * into JSON through toJsonString. The receiving activity has to read them under the same keys.
 * toParentActivity carries the three fragment bundles produced by ConstructFragmentBundle.
 */
package com.brivaza.bfandroid.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.browser.customtabs.CustomTabsIntent
import com.brivaza.bfandroid.R
import com.brivaza.bfandroid.ui.activity.DebugLoginActivity
import com.brivaza.bfandroid.ui.activity.LoginIntermediaActivity
import com.brivaza.bfandroid.ui.activity.ParentActivity
import com.brivaza.bfandroid.ui.activity.PayWallIntermediateActivity
import com.brivaza.bfandroid.ui.activity.PlayerActivity
import com.brivaza.bfandroid.ui.activity.UserLoginActivity
import com.brivaza.bfcommon.PLAYER_ACTIVITY_INTENT_TYPE_KEY
import com.brivaza.bfcommon.PLAYER_ACTIVITY_INTENT_TYPE_NORMAL
import com.brivaza.bfsdk.models.api.BFBroadcast
import com.brivaza.bfsdk.viewmodels.content.ContentViewModelKey
import com.brivaza.bfcommon.CENTRAL_BUNDLE
import com.brivaza.bfcommon.DOMAIN_KEY
import com.brivaza.bfcommon.LEFT_BUNDLE
import com.brivaza.bfcommon.RIGHT_BUNDLE
import com.brivaza.bfcommon.VIEW_MODEL_KEY

class ConstructIntent {
    companion object {
        /**
         * On entry the browser slides in from the right and the app slides out to the left; on
         * exit the direction reverses. The activity supplies the context the animation resources
         * are resolved against.
         */
        fun toWebBrowser(activity: Activity, toolBarColor: Int): CustomTabsIntent {
            return CustomTabsIntent.Builder()
                .setToolbarColor(toolBarColor)
                .setShowTitle(true)
                .setStartAnimations(activity, R.anim.slide_in_right, R.anim.slide_out_left)
                .setExitAnimations(activity, R.anim.slide_in_left, R.anim.slide_out_right)
                .build()
        }

        fun toParentActivity(context: Context, leftBundle: Bundle, centerBundle: Bundle, rightBundle: Bundle): Intent{
            return Intent(context, ParentActivity::class.java).apply {
                // Each bundle is nested whole as one extra under its own key, one per position:
                // left, central and right.
                this.putExtra(LEFT_BUNDLE, leftBundle)
                this.putExtra(CENTRAL_BUNDLE, centerBundle)
                this.putExtra(RIGHT_BUNDLE, rightBundle)
            }
        }

        fun toDebugLogin(context: Context): Intent{
            return Intent(context, DebugLoginActivity::class.java)
        }

        fun toLogin(context: Context, domain: String): Intent{
            return Intent(context, UserLoginActivity::class.java).apply {
                this.putExtra(DOMAIN_KEY, domain)
            }
        }

        fun toPlayerActivity(context: Context, contentViewModelKey: ContentViewModelKey, broadcast: BFBroadcast, audioOnly: Boolean): Intent{
            return Intent(context, PlayerActivity::class.java).apply {
                // The audio flag and the broadcast use literal keys, while the intent type and
                // view-model key use shared constants. This builder always sets the type to
                // PLAYER_ACTIVITY_INTENT_TYPE_NORMAL.
                this.putExtra("audio_only_key", audioOnly)
                this.putExtra("broadcast_key", broadcast.toJsonString())
                this.putExtra(PLAYER_ACTIVITY_INTENT_TYPE_KEY, PLAYER_ACTIVITY_INTENT_TYPE_NORMAL)
                this.putExtra(VIEW_MODEL_KEY, contentViewModelKey.toJsonString())
            }
        }

        fun toPayWallIntermediate(context: Context, domain: String, code: String, broadcastId: Long): Intent {
            return Intent(context, PayWallIntermediateActivity::class.java).apply {
                // These are literal keys. The domain goes under "domain_key" here, not DOMAIN_KEY
                // as in toLogin and toLoginIntermediate, so the reading side has to use the
                // literal.
                this.putExtra("code_key", code)
                this.putExtra("domain_key", domain)
                this.putExtra("broadcast_id_key", broadcastId)
            }
        }

        fun toLoginIntermediate(context: Context, domain: String): Intent {
            return Intent(context, LoginIntermediaActivity::class.java).apply {
                this.putExtra(DOMAIN_KEY, domain)
            }
        }
    }
}
