/*
 * Forwards a primary click to the controller with the URL and the file name extracted from it.
 */
package com.gr.buirai.ui.screens.chat

internal class PrimaryFileClickAction(
    private val controller: FileDownloadController,
    private val url: String,
) : () -> Unit {
    override fun invoke() {
        controller.onPrimaryClick(url, extractDisplayFileName(url))
    }
}
