/*
 * Tabs of the chat info screen, each with its displayed title.
 */
package com.gr.buirai.ui.screens.chat

internal enum class ChatInfoTab(val title: String) {
    IMPORTANT("Участники"),
    MEDIA("медиа"),
    FILES("файлы"),
    LINKS("ссылки"),
}
