/*
 * Converts a task DTO to its UI model, rebuilding checklist items and passing myUserId to each
 * discussion message's mapper.
 */
package com.gr.buirai.models.dto

import com.gr.buirai.models.ui.CheckListUI
import com.gr.buirai.models.ui.TaskStatusUi
import com.gr.buirai.models.ui.TaskUI

fun TaskDto.toUi(myUserId: String?): TaskUI = TaskUI(
    id = id,
    chatId = chatId,
    name = name,
    desk = desc,
    checkList = checkList.map { CheckListUI(it.id, it.name, it.checked) },
    date = date,
    status = when (status) {
        // This when covers every TaskStatusDto constant, so adding one breaks compilation until
        // mapped.
        TaskStatusDto.TODO -> TaskStatusUi.TODO
        TaskStatusDto.IN_PROGRESS -> TaskStatusUi.IN_PROGRESS
        TaskStatusDto.REVIEW -> TaskStatusUi.REVIEW
        TaskStatusDto.DONE -> TaskStatusUi.DONE
    },
    user = user?.toUi(),
    discussionChatId = discussionChatId,
    discussionMessages = discussionMessages.map { it.toUi(myUserId) }
)
