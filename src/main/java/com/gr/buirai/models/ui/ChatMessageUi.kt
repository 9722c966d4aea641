/*
 * Holds one chat message as the UI shows it, with its author, kind, optional attachment and
 * display time.
 */
package com.gr.buirai.models.ui

import com.gr.buirai.models.dto.ChatMessageTypeDto
import kotlinx.serialization.Serializable

/**
 * When type or attachmentUrl is omitted, including in serialized input, they default to TEXT and
 * null.
 */
@Serializable
data class ChatMessageUi(
    val id: Long,
    val isMine: Boolean,
    val authorName: String,
    val authorRole: MessageAuthorRole?,
    val type: ChatMessageTypeDto = ChatMessageTypeDto.TEXT,
    val attachmentUrl: String? = null,
    val text: String,
    val time: String
)
