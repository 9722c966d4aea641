/*
 * UI-side chat member that carries display text and a role colour alongside the role itself.
 */
package com.gr.buirai.models.ui

import androidx.compose.ui.graphics.Color

import com.gr.buirai.models.dto.ChatMemberRole

data class ChatMemberUi(
    val id: String,
    val name: String,
    val avatarUrl: String?,
    val lastSeenText: String,
    val role: ChatMemberRole,
    val roleColor: Color,
)
