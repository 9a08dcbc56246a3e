/*
 * A closed set of four singleton login and logout failures, each throwable as an exception.
 */
package com.brivaza.bfsdk.viewmodels

sealed class UserLoginError : Throwable() {

    object FailedToLogin : UserLoginError()

    object LoginResponseFail : UserLoginError()

    object NoUserAvailableToLogout : UserLoginError()

    object FailedToLogOut: UserLoginError()

}
