package com.brivaza.bfandroid

/**
 * Sends the user to resolve a Google Play services error.
 */
interface GooglePlayServiceRedirect {
    fun redirectToResolveGooglePlayServiceIssue(errorCode: Int)
}
