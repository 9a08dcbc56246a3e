/*
 * Wraps android.util.Log with error, info, warn and debug levels, each with an overload that uses
 * the level name as the tag. A null message is replaced by fixed placeholder text, so Log always
 * receives a non-null string. Debug output is gated by a private flag that is false, so both debug
 * calls currently log nothing.
 */
package com.brivaza.bfsdk.adapters

import android.util.Log

object BFLog {

    /**
     * While false, both debug overloads return without logging anything.
     */
    private val IsDebug = false

    fun error(message: String?) {
        if(message == null)
            Log.e("ERROR", "Null eror message")
        else
            Log.e("ERROR", message)
    }

    fun error(tag: String, message: String?) {
        if(message == null)
            Log.e(tag, "Null eror message")
        else
            Log.e(tag, message)

    }

    fun info(message: String?) {
        if(message == null)
            Log.i("INFO", "Null info message")
        else
            Log.i("INFO", message)
    }

    fun info(tag: String, message: String?) {
        if(message == null)
            Log.i(tag, "Null info message")
        else
            Log.i(tag, message)
    }

    fun warn(message: String?) {
        if(message == null)
            Log.w("WARN", "Null warn message")
        else
            Log.w("WARN", message)
    }

    fun warn(tag: String, message: String?) {
        if(message == null)
            Log.w(tag, "Null warn message")
        else
            Log.w(tag, message)
    }

    fun debug(message: String?) {
        if(IsDebug)
            if(message == null)
                Log.d("DEBUG", "Null debug message")
            else
                Log.d("DEBUG", message)
    }

    fun debug(tag: String, message: String?) {
        if(IsDebug)
            if(message == null)
                Log.d("DEBUG", "Null debug message")
            else
                Log.d(tag, message)
    }

}
