/*
 * Maps a member DTO to its UI model, adding a fixed colour for each role and a last-seen caption.
 * The role also gets a display label.
 */
package com.gr.buirai.models.dto

import androidx.compose.ui.graphics.Color
import com.gr.buirai.models.ui.ChatMemberUi

fun ChatMemberRole.toDisplayName(): String = when (this) {
    ChatMemberRole.OWNER     -> "Владелец"
    ChatMemberRole.ADMIN     -> "Администратор"
    ChatMemberRole.MEMBER    -> "Участник"
    ChatMemberRole.TEAM_LEAD -> "Тим-лид"
    ChatMemberRole.EXECUTOR  -> "Исполнитель"
}

/** Maps the raw member with a role colour and a last-seen caption. */
fun ChatMemberDto.toUi(): ChatMemberUi {
    // The when covers every enum constant, so adding a role breaks compilation here until it gets
    // a colour.
    val roleColor = when (role) {
        ChatMemberRole.OWNER     -> Color(0xFFCF2A2A)
        ChatMemberRole.ADMIN     -> Color(0xFF1565C0)
        ChatMemberRole.MEMBER    -> Color(0xFF757575)
        ChatMemberRole.TEAM_LEAD -> Color(0xFF6A1B9A)
        ChatMemberRole.EXECUTOR  -> Color(0xFF2E7D32)
    }
    // formatLastSeen returns an empty string for missing or unparseable times, so this fallback
    // replaces it.
    val lastSeenText = formatLastSeen(lastSeen).ifBlank { "был(а) давно" }
    return ChatMemberUi(
        id = id,
        name = name,
        avatarUrl = avatarUrl,
        lastSeenText = lastSeenText,
        role = role,
        roleColor = roleColor
    )
}
