/*
 * The download states a screen can show: idle, downloading with an optional percent, completed
 * with its id and MIME type, or failed.
 */
package com.gr.buirai.ui.screens.chat

sealed interface FileDownloadUiState {
    data object Idle : FileDownloadUiState
    data class Downloading(val progressPercent: Int?) : FileDownloadUiState
    data class Completed(
        val downloadId: Long,
        val mimeType: String?,
    ) : FileDownloadUiState

    data object Failed : FileDownloadUiState
}
