package com.gr.buirai.models.dto

import com.gr.buirai.models.ui.ChatMessageUi

/**
 * Мапит DTO сообщения чата в UI-модель.
 *
 * @param myUserId id текущего пользователя
 */
fun ChatMessageDto.toUi(myUserId: String?): ChatMessageUi {
    // A non-numeric id becomes 0L, so several messages can share id 0; the avatar is left out (authorRole null).
    return ChatMessageUi(
        id = id.toLongOrNull() ?: 0L,
        isMine = senderId == myUserId,
        authorName = senderName,
        authorRole = null,
        type = type,
        attachmentUrl = attachmentUrl,
        text = text,
        time = time
    )
}
