package com.brivaza.bfandroid.ui.fragment

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Bundle

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

import com.brivaza.bfandroid.BuildConfig
import com.brivaza.bfandroid.R
import com.brivaza.bfcommon.BFApplication
import com.brivaza.bfsdk.BFVersionFactory

/**
 * Dialog offering to rate the app, with Play store, remind-later and never buttons. The companion
 * keeps the prompt state in the private APP_RATER preferences.
 */
class RateItDialogFragment : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = AlertDialog.Builder(requireActivity())
            .setTitle(R.string.rate_title)
            .setMessage(R.string.rate_message)
                .setPositiveButton(R.string.rate_positive) { dialog, _ ->
                    // Open the Android Play store for the app
                    val uri = activity?.let {
                        // Uses the market scheme, so it only resolves where a store app handles
                        // it. When the fragment has no activity, uri is null and nothing is
                        // launched.
                        Uri.parse("market://details?id=${it.packageName}")
                    }

                    uri?.let {
                        startActivity(Intent(Intent.ACTION_VIEW, uri))
                    }

                    // The rating is recorded after the store intent is started and before the
                    // dialog closes.
                    userGavePositiveRating()
                    dismiss()
                }
                .setNeutralButton(R.string.rate_remind_later) { dialog, _ ->
                    userSaidNotNow()
                    dismiss()
                }
                .setNegativeButton(R.string.rate_never) { dialog, _ ->
                    // User says do not prompt for review
                    userGaveNegativeRating()
                    dismiss()
                }
                .create()

        return dialog
    }

    companion object {

        private const val PREF_NAME = "APP_RATER"
        private const val APP_REVIEW_PROCESS_COUNT_KEY = "appReviewProcessCountKey"
        private const val LAST_REVIEWED_VERSION_KEY = "lastReviewVersion"

        /**
         * Adds one to the stored count on each call and applies it before the checks run, so
         * shouldRequestAppRating reads the new value.
         */
        fun incrementAppReviewProcessCount(context: Context, fragmentManager: FragmentManager) {
            val sharedPreferences = getSharedPreferences(context)
            val editor = sharedPreferences.edit()

            // A missing key reads as 0, so the first call stores 1.
            editor.putInt(APP_REVIEW_PROCESS_COUNT_KEY, appReviewProcessCount(sharedPreferences) + 1)
            editor.apply()

            if (shouldRequestAppRating(context)) {
                requestAppRating(context, fragmentManager)
            }
        }

        fun userSaidNotNow() {
            // The prompt recorded this version; forgetting it asks again after the next count.
            getSharedPreferences(BFApplication.applicationContext()).edit().remove(LAST_REVIEWED_VERSION_KEY).apply()
        }

        // Both answers keep what the prompt recorded: this version is not asked again.
        fun userGavePositiveRating() {
        }

        fun userGaveNegativeRating() {
        }

        private fun requestAppRating(context: Context, fragmentManager: FragmentManager) {
            val fyntvRateDialogFragment = RateItDialogFragment()

            fyntvRateDialogFragment.show(fragmentManager, null)

            // Showing the dialog also records the version and resets the count, whichever button
            // is later pressed.
            userWasPromptedForReview(context)
        }

        private fun shouldRequestAppRating(context: Context): Boolean {
            val sharedPreferences = getSharedPreferences(context)
            // All three must hold. Short-circuit evaluation skips the time check whenever the
            // count or version test fails.
            return meetsAppProcessCount(sharedPreferences) && wasLastReviewPreviousVersion(sharedPreferences) &&
                    hasEnoughTimeElapsedSinceLastReview()
        }

        private fun userWasPromptedForReview(context: Context) {
            val editor = getSharedPreferences(context).edit()
            // Stores the version name converted from BuildConfig.VERSION_CODE, the same code
            // wasLastReviewPreviousVersion compares against.
            editor.putString(LAST_REVIEWED_VERSION_KEY, BFVersionFactory.convertVersionCodeToName(BuildConfig.VERSION_CODE))

            resetReviewProcessCount(editor)

            editor.apply()
        }

        /**
         * Only stages the reset on the given editor; the caller must apply or commit it.
         */
        fun resetReviewProcessCount(edit: SharedPreferences.Editor) {
            edit.putInt(APP_REVIEW_PROCESS_COUNT_KEY, 0)
        }

        private fun getSharedPreferences(context: Context): SharedPreferences {
            return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        }

        private fun appReviewProcessCount(sharedPreferences: SharedPreferences): Int {
            return sharedPreferences.getInt(APP_REVIEW_PROCESS_COUNT_KEY, 0)
        }

        private fun meetsAppProcessCount(sharedPreferences: SharedPreferences): Boolean {
            // Strictly greater, so with a max of 5 the count must reach 6 before a prompt.
            return appReviewProcessCount(sharedPreferences) > getAppReviewProcessMaxCount()
        }

        private fun wasLastReviewPreviousVersion(sharedPreferences: SharedPreferences): Boolean {
            val lastReviewVersionString = sharedPreferences.getString(LAST_REVIEWED_VERSION_KEY, null)
                ?: return true // Have yet to review any version

            val lastReviewedVersion = BFVersionFactory.createBFVersion(lastReviewVersionString)
                ?: return false // If version is in invalid format and cant be parsed just don't prompt for review

            val currentVersion = BFVersionFactory.createBFVersion(BuildConfig.VERSION_CODE)

            // True only when the stored version sorts below the version built from VERSION_CODE.
            return lastReviewedVersion < currentVersion
        }

        private fun getAppReviewProcessMaxCount(): Int {
            return 5
        }

        // No time is kept between prompts: the count of app starts is the wait.
        private fun hasEnoughTimeElapsedSinceLastReview(): Boolean {
            return true
        }
    }
}
