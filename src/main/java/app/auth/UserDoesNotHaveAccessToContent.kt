/*
 * Failure that carries the code fetched after a token is refused; the code may be null.
 */
package app.auth

data class UserDoesNotHaveAccessToContent(val code: String?) : AuthFailure()
