/*
 * Serializable realtime chat event; message and messageId default to null when absent from the
 * payload.
 */
package com.gr.buirai.models.dto

import kotlinx.serialization.Serializable

@Serializable
data class ChatRealtimeEventDto(
    val type: ChatRealtimeEventTypeDto,
    val message: ChatMessageDto? = null,
    val messageId: String? = null
)
