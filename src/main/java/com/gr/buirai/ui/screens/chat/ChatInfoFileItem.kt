/*
 * Renders the file entry at a given index of a lazy list. Its URL supplies the display name, the
 * controller's download state, and the download and retry callbacks bound to that URL.
 */
package com.gr.buirai.ui.screens.chat

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

internal class ChatInfoFileItem(
    private val items: List<String>,
    private val fileDownloadController: FileDownloadController,
) {
    @Composable
    fun invoke(
        `$this$items`: LazyItemScope,
        index: Int,
    ) {
        val url = items[index]
        val fileName = extractDisplayFileName(url)
        val state = fileDownloadController.stateFor(url)
        // Remembered per controller and URL, so recompositions reuse the same lambdas until either
        // one changes.
        val onDownloadClick = remember(fileDownloadController, url) {
            downloadAction(fileDownloadController, url)
        }
        val onRetryClick = remember(fileDownloadController, url) {
            retryDownloadAction(fileDownloadController, url)
        }
        DownloadableFileRow(
            fileName = fileName,
            state = state,
            fileIcon = ChatInfoScreenSingletons.fileIcon,
            onDownloadClick = onDownloadClick,
            onRetryClick = onRetryClick,
        )
    }
}
