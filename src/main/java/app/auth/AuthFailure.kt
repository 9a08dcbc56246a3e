/*
 * Base type for authentication failures, thrown as exceptions.
 */
package app.auth

sealed class AuthFailure : Throwable()
