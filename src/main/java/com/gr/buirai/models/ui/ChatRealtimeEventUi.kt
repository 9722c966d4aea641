/*
 * UI chat events: a new message with full content, or a deleted message's id.
 */
package com.gr.buirai.models.ui

sealed class ChatRealtimeEventUi {

    data class MessageCreated(val message: ChatMessageUi) : ChatRealtimeEventUi()

    data class MessageDeleted(val messageId: Long) : ChatRealtimeEventUi()
}
