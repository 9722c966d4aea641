/*
 * Defines the four stages a task can be in for display.
 */
package com.gr.buirai.models.ui

enum class TaskStatusUi {
    TODO,
    IN_PROGRESS,
    REVIEW,
    DONE
}
