/*
 * Serializable chat message payload; text, attachment URL and type all default to null.
 */
package com.gr.buirai.models.request

import com.gr.buirai.models.dto.ChatMessageTypeDto
import kotlinx.serialization.Serializable

@Serializable
data class SendChatMessageRequest(
    val text: String? = null,
    val attachmentUrl: String? = null,
    val type: ChatMessageTypeDto? = null,
)
