/*
 * Converts a realtime event DTO to its UI form, returning null when the field its type needs is
 * missing.
 */
package com.gr.buirai.models.dto

import com.gr.buirai.models.ui.ChatRealtimeEventUi

fun ChatRealtimeEventDto.toUi(myUserId: String): ChatRealtimeEventUi? = when (type) {

    ChatRealtimeEventTypeDto.MESSAGE_CREATED ->
        message
            ?.toUi(myUserId)
            ?.let { ChatRealtimeEventUi.MessageCreated(it) }

    // A messageId that is not a whole number, such as "abc", yields null instead of an event.
    ChatRealtimeEventTypeDto.MESSAGE_DELETED ->
        messageId
            ?.toLongOrNull()
            ?.let { ChatRealtimeEventUi.MessageDeleted(it) }
}
