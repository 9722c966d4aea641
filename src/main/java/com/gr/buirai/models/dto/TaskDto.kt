/*
 * Serializable transport shape of a task; discussionChatId and discussionMessages have defaults,
 * so payloads lacking them still decode.
 */
package com.gr.buirai.models.dto

import kotlinx.serialization.Serializable

@Serializable
data class TaskDto(
    val id: String,
    val chatId: String,
    val name: String,
    val desc: String,
    val checkList: List<CheckListItemDto>,
    val date: String?,
    val status: TaskStatusDto,
    val user: ChatMemberDto?,
    val discussionChatId: String? = null,
    val discussionMessages: List<ChatMessageDto> = emptyList()
)
