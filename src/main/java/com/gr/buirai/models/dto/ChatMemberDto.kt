/*
 * Chat member as serialized, with the last-seen time kept as raw text.
 */
package com.gr.buirai.models.dto

import kotlinx.serialization.Serializable

@Serializable
data class ChatMemberDto(
    val id: String,
    val name: String,
    val role: ChatMemberRole,
    val avatarUrl: String?,
    val lastSeen: String?
)
