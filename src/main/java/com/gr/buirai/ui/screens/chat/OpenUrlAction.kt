/*
 * Opens the held URL through the UriHandler, and any exception thrown while opening is caught and
 * ignored.
 */
package com.gr.buirai.ui.screens.chat

import androidx.compose.ui.platform.UriHandler

internal class OpenUrlAction(
    private val uriHandler: UriHandler,
    private val url: String,
) : () -> Unit {
    override fun invoke() {
        runCatching { uriHandler.openUri(url) }
    }
}
