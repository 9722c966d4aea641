/*
 * Sends Ktor HTTP log messages to Android's debug log, tagged "Ktor".
 */
package com.gr.buirai.api

import android.util.Log
import io.ktor.client.plugins.logging.Logger

fun httpLogger(): Logger = object : Logger {
    override fun log(message: String) {
        Log.d("Ktor", message)
    }
}
