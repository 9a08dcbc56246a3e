/*
 * Abstract base type for the results that TokenAuthenticator.fetchAuthLimits returns.
 */
package app.auth

abstract class AuthResult(marker: Any? = null)
