package com.brivaza.bfsdk.clientapi

/**
 * The answer of a client call: exactly one of onSuccess or onFailure is called.
 */
interface Callback<T, in E> {
    fun onSuccess(result: T)
    /**
     * Since E is declared in, a handler of a wider error type fits here.
     */
    fun onFailure(t: E)
}
