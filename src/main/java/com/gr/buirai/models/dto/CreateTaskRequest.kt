/*
 * Request body for creating a task; only name is required, and every other field falls back to its
 * default.
 */
package com.gr.buirai.models.dto

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.Serializable

@Serializable
data class CreateTaskRequest(
    val name: String,
    val desc: String = "",
    val date: String? = null,

    @EncodeDefault
    val status: TaskStatusDto = TaskStatusDto.TODO,
    val assignedUserId: Long? = null,

    val checkList: List<String> = emptyList()
)
