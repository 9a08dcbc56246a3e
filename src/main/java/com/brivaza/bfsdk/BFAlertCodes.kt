/*
 * Turns BFAlertCode values into user-facing alert titles and messages. getAlertTitleFrom and
 * getErrorMessageFromCode each map codes through a when with a fallback, so any code they do not
 * list gets the generic title or message. formatErrorMessage looks up the message and appends the
 * code in parentheses. It skips the code for the excluded login and access codes, unless the
 * caller overrides that. formatErrorMessageWithCustomMessage places a caller's text above that
 * result. All members live in the companion object and keep no state.
 */
package com.brivaza.bfsdk

class BFAlertCodes {

    companion object {
        /**
         * Public so callers can show the same fallback title that getAlertTitleFrom returns for
         * unlisted codes.
         */
        const val defaultAlertTitle = "Error"
        /**
         * Returned by getErrorMessageFromCode for any code without a branch of its own.
         */
        private const val defaultAlertMessage = "There was an issue loading data. Please check your network and try again."
        private const val supportPhone = "XXX-XXX-XXX"
        private const val supportEmail = "help@support.example"

        /**
         * Login and access-rights messages are shown without the code; because of the else branch,
         * every other code gets the tag, including any not listed anywhere in this class.
         */
        private fun codeIncludesTag(errorCode: BFAlertCode): Boolean {
            return when (errorCode) {
                BFAlertCode.userCurrentlyNotLoggedIn,
                BFAlertCode.userAccessToAccessPassHasBeenRevoked,
                BFAlertCode.userDoesNotHaveAccessToContent -> false
                else -> { true }
            }
        }

        fun formatErrorMessage(errorCode: BFAlertCode, includeTagOverride: Boolean? = null): String {
            // An explicit override wins in both directions: true tags even
            // userCurrentlyNotLoggedIn, and false drops the tag for every code.
            val shouldInclude = includeTagOverride ?: codeIncludesTag(errorCode)

            // For loginExpired this yields the expiry message, then a space, then the code's code
            // value in parentheses.
            return if (shouldInclude) {
                val strForm = getErrorMessageFromCode(errorCode)
                "$strForm (${errorCode.code})"
            } else {
                getErrorMessageFromCode(errorCode)
            }
        }

        fun formatErrorMessageWithCustomMessage(errorCode: BFAlertCode, customMessage: String): String {
            // No override is passed, so tagging follows codeIncludesTag. The output is the custom
            // text, a space, a newline, a "----" line, a newline and the formatted message, in
            // that order.
            return "${customMessage} \n----\n${formatErrorMessage(errorCode)}"
        }

        /**
         * Several geo-block codes share one title, while failedToLogin and the broadcast-loading
         * codes are not listed and fall back to defaultAlertTitle.
         */
        fun getAlertTitleFrom(alertCode: BFAlertCode): String {
            return when (alertCode) {
                BFAlertCode.userCurrentlyNotLoggedIn -> {
                    "Not Logged in"
                }

                BFAlertCode.loginExpired -> {
                    "Expired Login"
                }

                BFAlertCode.tooManyUsersOnAccount -> {
                    "Too many users"
                }
                BFAlertCode.userAccessToAccessPassHasBeenRevoked,
                BFAlertCode.userDoesNotHaveAccessToContent -> {
                    "Not Authorized"
                }

                BFAlertCode.geoBlockStatusError,
                BFAlertCode.geoBlockFailedToGetDomain,
                BFAlertCode.geoBlockFailedToGetVMap,
                BFAlertCode.geoBlockNoVmapIP,
                BFAlertCode.geoBlockUndeterminedLocation,
                BFAlertCode.geoBlockUnset,
                BFAlertCode.geoBlockDeviceDoeNotHaveRequiredPermissions,
                BFAlertCode.geoBlockDeviceDoesNotHaveRequiredFeatures,
                BFAlertCode.geoBlockIsInGeoBlockedRegion -> {
                    "Region Locked broadcast"
                }
                else -> defaultAlertTitle
            }
        }

        /**
         * Each code maps to exactly one string, and grouped branches share their text.
         */
        private fun getErrorMessageFromCode(errorCode: BFAlertCode): String {
            return when (errorCode) {
                BFAlertCode.userCurrentlyNotLoggedIn -> "You have not logged in yet. Please go to the Login menu to login."
                BFAlertCode.loginExpired -> "User login expired. Please log out and log back in."
                BFAlertCode.tooManyUsersOnAccount -> "There are too many users viewing this account. Close some players before trying to open a new one."
                BFAlertCode.userAccessToAccessPassHasBeenRevoked -> "Sorry, your account no longer has access to this content. You can go to Restore Purchases in the menu to get an accurate list of purchased Access Passes"
                BFAlertCode.userDoesNotHaveAccessToContent -> "Sorry, your account does not have access to this content"

                // These four lookup failures read the same to the user, so the message alone does
                // not tell them apart; the appended code does.
                BFAlertCode.geoBlockStatusError,
                BFAlertCode.geoBlockFailedToGetDomain,
                BFAlertCode.geoBlockFailedToGetVMap,
                BFAlertCode.geoBlockNoVmapIP -> "This broadcast is blocked in some regions. " +
                        "Unfortunately we could not accurately determine your location to verify your region is not blocked"
                // Unlike the group above, an undetermined location adds advice on airplane mode,
                // wifi and location permission.
                BFAlertCode.geoBlockUndeterminedLocation -> {
                    "This broadcast is blocked in some regions. Unfortunately we could not accurately determine" +
                            " your location to verify your region is not blocked. Please check to make sure your " +
                            "device is not in Airplane mode, wifi is turned on and you have given this app permission " +
                            "to use location services and please try again."
                }
                BFAlertCode.geoBlockUnset -> "This Broadcast might be region locked"
                BFAlertCode.geoBlockDeviceDoeNotHaveRequiredPermissions -> {
                    "This broadcast is region locked. Because this app does not have the required permissions " +
                            "to get your location you do not have access to this content. Please change your location " +
                            "settings."
                }
                BFAlertCode.geoBlockDeviceDoesNotHaveRequiredFeatures -> {
                    "This broadcast is region locked. Unfortunately your device does not have the required features " +
                            "to accurately get your location. Because of this you will not have access to this content."
                }
                BFAlertCode.geoBlockIsInGeoBlockedRegion -> {
                    "This broadcast is not available to view in your region"
                }

                BFAlertCode.failedToLogin -> {
                    "There was an issue logging you in. Please check your network connection and try again"
                }
                BFAlertCode.failedToLoadBroadcastSet_Timeout,
                BFAlertCode.failedToLoadBroadcastSet_NoMessage,
                BFAlertCode.failedToLoadBroadcastSet_Empty,
                BFAlertCode.failedToLoadBroadcastSet -> {
                    "There was an issue loading some broadcasts. Please refresh and try again."
                }
                BFAlertCode.broadcastDomainInvalid -> {
                    "Broadcast domain was invalid"
                }

                BFAlertCode.googlePlayServicesError -> "To be able to edit your notification preferences, " +
                        "you will need to download Google Play Services."
                BFAlertCode.noNetworkConnectionError -> "You may not be connected to the internet. " +
                        "Please check you connection and try again."
                // Both live linear codes embed supportEmail through string templating.
                BFAlertCode.failedToLoadLiveLinear,
                BFAlertCode.failedToLoadLiveLinearFromResponse -> {
                    "There was an issue loading the Live Linear Player. Please contact $supportEmail for support."
                }
                else -> defaultAlertMessage
            }
        }
    }
}
