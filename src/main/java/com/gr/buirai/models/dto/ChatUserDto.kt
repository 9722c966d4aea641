package com.gr.buirai.models.dto

import kotlinx.serialization.Serializable

/**
 * Пользователь чата.
 */
@Serializable
data class ChatUserDto(
    val id: String,
    val name: String,
    val specialization: String? = null,
    val avatarUrl: String? = null,
    val lastSeen: String? = "был(а) Давно",
)
