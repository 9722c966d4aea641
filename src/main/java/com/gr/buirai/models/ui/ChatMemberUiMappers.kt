/*
 * Maps a UI member to its DTO; roleColor is dropped and lastSeenText becomes lastSeen.
 */
package com.gr.buirai.models.ui

import com.gr.buirai.models.dto.ChatMemberDto

fun ChatMemberUi.toDto(): ChatMemberDto =
    ChatMemberDto(
        id = id,
        name = name,
        role = role,
        avatarUrl = avatarUrl,
        lastSeen = lastSeenText,
    )
