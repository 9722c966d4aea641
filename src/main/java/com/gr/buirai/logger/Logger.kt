/*
 * Writes error messages, with an optional throwable, to Android's error log under one fixed tag.
 */
package com.gr.buirai.logger

import android.util.Log

object Logger {
    fun e(message: String, throwable: Throwable? = null) {
        Log.e("APP", message, throwable)
    }
}
