/*
 * Serializable payload holding a single TaskStatusDto value, status, as its only field.
 */
package com.gr.buirai.models.dto

import kotlinx.serialization.Serializable

@Serializable
data class UpdateTaskStatusRequest(
    val status: TaskStatusDto
)
