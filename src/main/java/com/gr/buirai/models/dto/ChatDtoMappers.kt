/*
 * Maps a chat transfer object to its UI model, hands the order and tasks to their own mappers, and
 * picks one of two supplied icons.
 */
package com.gr.buirai.models.dto

import androidx.compose.ui.graphics.vector.ImageVector
import com.gr.buirai.models.ui.ChatUi
import com.gr.buirai.models.ui.Order

fun ChatDto.toUi(
    personIcon: ImageVector,
    groupIcon: ImageVector,
    myUserId: String = ""
): ChatUi = ChatUi(
    id = id,
    name = name,
    lastMessage = lastMessage,
    lastMessageTime = lastMessageTime,
    unreadMessagesCount = unreadMessagesCount,
    membersCount = membersCount,
    type = type,
    projectStatus = projectStatus,
    order = order?.toUi(),
    avatarsAttachment = avatarsAttachment,
    icon = if (iconType == "group" || iconType == "GROUP") {
        // Only the exact strings "group" or "GROUP" pick this icon; any other casing, value or
        // null gets the person icon.
        groupIcon
    } else {
        personIcon
    },
    tasks = tasks?.map { it.toUi(myUserId) }
)
