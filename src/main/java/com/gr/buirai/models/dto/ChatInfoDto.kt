/*
 * Holds a chat's details for JSON encoding and decoding with kotlinx.serialization, including its
 * members, order and avatar attachments.
 */
package com.gr.buirai.models.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Properties with defaults take those values when their JSON key is absent, and the JSON key
 * "order" is read into and written from orderDto.
 */
@Serializable
data class ChatInfoDto(
    val id: String,
    val name: String,
    val description: String,
    val iconType: ChatIconType,
    val createdAt: String,
    val membersCount: Int,
    val type: Int,
    val projectStatus: Int = 0,
    @SerialName("order") val orderDto: OrderDto? = null,
    val lastSeen: String? = null,
    val members: List<ChatMemberDto> = emptyList(),
    val avatarsAttachment: List<AttachmentDto>?
)
