/*
 * Serializable set of four task states, each mapped to TaskStatusUi by toUi.
 */
package com.gr.buirai.models.dto

import kotlinx.serialization.Serializable

@Serializable
enum class TaskStatusDto {
    TODO,
    IN_PROGRESS,
    REVIEW,
    DONE
}
