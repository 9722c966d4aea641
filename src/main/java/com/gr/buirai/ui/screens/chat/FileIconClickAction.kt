/*
 * Forwards an icon click to the controller with the URL and the display file name extracted from
 * it.
 */
package com.gr.buirai.ui.screens.chat

internal class FileIconClickAction(
    private val controller: FileDownloadController,
    private val url: String,
) : () -> Unit {
    override fun invoke() {
        controller.onIconClick(url, extractDisplayFileName(url))
    }
}
