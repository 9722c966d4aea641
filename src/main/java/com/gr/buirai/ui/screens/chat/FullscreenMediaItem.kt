/*
 * The media URL, message date and video flag for fullscreen display.
 */
package com.gr.buirai.ui.screens.chat

data class FullscreenMediaItem(
    val mediaUrl: String,
    val messageDate: String,
    val isVideo: Boolean,
)
