package com.brivaza.bfandroid

/**
 * Sends the user to sign in for a domain.
 */
interface LoginRedirect {
    fun redirectToLogin(domain: String)
}
