/*
 * Maps a chat user DTO to its UI model, changing only the id.
 */
package com.gr.buirai.models.dto

import com.gr.buirai.models.ui.ChatUserUi

/**
 * An id that is not an integer, such as "abc", maps to 0.
 */
fun ChatUserDto.toUi(): ChatUserUi = ChatUserUi(
    id = id.toIntOrNull() ?: 0,
    name = name,
    specialization = specialization,
    avatarUrl = avatarUrl,
    lastSeen = lastSeen,
)
