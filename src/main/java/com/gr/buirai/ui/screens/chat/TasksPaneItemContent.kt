/*
 * Draws one row of a lazy task list from its index: it takes that task from items, ties it to
 * onTaskClick through a TaskClickHandler, and passes the result to TaskRow.
 */
package com.gr.buirai.ui.screens.chat

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.gr.buirai.models.ui.TaskUI

/** items{} content: remember(onTaskClick, task) чтобы click handler не пересоздавался при recomposition. */
class TasksPaneItemContent(
    private val items: List<TaskUI>,
    private val onTaskClick: (TaskUI) -> Unit,
) {
    @Composable
    fun invoke(scope: LazyItemScope, idx: Int) {
        val uiTask = items[idx]
        // Both values are keys, so a new handler is made when the callback or the task at this
        // index changes.
        val stableClick: () -> Unit = remember(onTaskClick, uiTask) {
            TaskClickHandler(onTaskClick, uiTask)
        }
        TaskRow(uiTask, stableClick)
    }
}
