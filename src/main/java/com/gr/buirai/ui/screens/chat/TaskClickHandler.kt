/*
 * A no-argument function that calls onTaskClick with the task it was built with.
 */
package com.gr.buirai.ui.screens.chat

import com.gr.buirai.models.ui.TaskUI

internal class TaskClickHandler(
    private val onTaskClick: (TaskUI) -> Unit,
    private val task: TaskUI,
) : () -> Unit {
    override fun invoke() = onTaskClick(task)
}
