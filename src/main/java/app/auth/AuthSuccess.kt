package app.auth

/**
 * Outcome of a check that authorized the user, with the broadcast and its limits.
 */
data class AuthSuccess(val payload: Authentication) : AuthResult()
