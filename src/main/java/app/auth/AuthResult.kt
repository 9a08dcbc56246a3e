package app.auth

/**
 * Outcome of a successful fetchAuthLimits call; failures are thrown instead.
 */
sealed class AuthResult
