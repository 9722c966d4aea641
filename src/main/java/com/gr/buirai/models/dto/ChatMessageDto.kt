/*
 * Serializable chat message record; input without type or attachmentUrl decodes to TEXT and null,
 * while every other field is required.
 */
package com.gr.buirai.models.dto

import kotlinx.serialization.Serializable

@Serializable
data class ChatMessageDto(
    val id: String,
    val chatId: String,
    val senderId: String,
    val senderName: String,
    val text: String,
    val type: ChatMessageTypeDto = ChatMessageTypeDto.TEXT,
    val attachmentUrl: String? = null,
    val time: String
)
