/*
 * Converts a UI chat message back into a ChatMessageDto.
 */
package com.gr.buirai.models.ui

import com.gr.buirai.models.dto.ChatMessageDto

/**
 * The caller supplies chatId and senderId, since the UI model lacks them; the Long id becomes its
 * decimal string, and isMine and authorRole are dropped.
 */
fun ChatMessageUi.toDto(
    chatId: String,
    senderId: String
) = ChatMessageDto(
    id = id.toString(),
    chatId = chatId,
    senderId = senderId,
    senderName = authorName,
    text = text,
    type = type,
    attachmentUrl = attachmentUrl,
    time = time
)
