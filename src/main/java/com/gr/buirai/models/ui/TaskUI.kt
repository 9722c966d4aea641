/*
 * Holds one task's data for display, including status, checklist, nullable date and member; the
 * discussion fields default to null and an empty list, so callers may omit them.
 */
package com.gr.buirai.models.ui

data class TaskUI(
    val id: String,
    val chatId: String,
    val name: String,
    val desk: String,
    val checkList: List<CheckListUI>,
    val date: String?,
    val status: TaskStatusUi,
    val user: ChatMemberUi?,
    val discussionChatId: String? = null,
    val discussionMessages: List<ChatMessageUi> = emptyList()
)
