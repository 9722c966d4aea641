/*
 * Display data for one chat row, with defaults for member count, project status, order and tasks.
 */
package com.gr.buirai.models.ui

import androidx.compose.ui.graphics.vector.ImageVector
import com.gr.buirai.models.dto.AttachmentDto

data class ChatUi(
    val id: Int,
    val name: String,
    val lastMessage: String,
    val lastMessageTime: String,
    val unreadMessagesCount: Int,
    val membersCount: Int = 0,
    val icon: ImageVector,
    val type: Int,
    val projectStatus: Int = 0,
    val order: Order? = null,
    val avatarsAttachment: List<AttachmentDto>?,
    val tasks: List<TaskUI>? = null,
) {
    /**
     * Declared in the body, so equals, hashCode, toString and copy ignore it.
     */
    val map = mapOf("Личные" to 1, "Проекты" to 2, "Отклики" to 3)
}
