/*
 * Serializable chat list entry holding a chat's summary fields and optional nested order, avatar
 * attachments, recent messages and tasks.
 */
package com.gr.buirai.models.dto

import kotlinx.serialization.Serializable

/**
 * Fields with defaults may be missing from input; avatarsAttachment is nullable but has no
 * default.
 */
@Serializable
data class ChatDto(
    val id :Int,
    val name :String,
    val lastMessage :String,
    val lastMessageTime: String,
    val unreadMessagesCount:Int,
    val membersCount:Int = 0,
    val iconType:String,
    val type:Int,
    val projectStatus: Int = 0,
    val order: OrderDto? = null,
    val avatarsAttachment: List<AttachmentDto>?,
    val recentMessages: List<ChatMessageDto>? = null,
    val tasks: List<TaskDto>? = null
)
