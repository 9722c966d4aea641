package com.gr.buirai.ui.screens.chat

/**
 * Each title is the label text; reordering constants changes their ordinal values.
 */
private enum class ChatInfoTab(val title: String) {
    IMPORTANT("Участники"),
    MEDIA("медиа"),
    FILES("файлы"),
    LINKS("ссылки"),
}
