/*
 * UI-side chat summary: identifiers, titles, type and status codes, an optional order, members and
 * avatar attachments.
 */
package com.gr.buirai.models.ui

import com.gr.buirai.models.dto.AttachmentDto

data class ChatInfoUi(
    val chatId: Int,
    val title: String,
    val supTitle: String,
    val type: Int,
    val projectStatus: Int = 0,
    val order: Order? = null,
    val members: List<ChatMemberUi> = emptyList(),
    val avatarsAttachment: List<AttachmentDto>?,
    val pinnedText: String? = "Важное для вас",
)
