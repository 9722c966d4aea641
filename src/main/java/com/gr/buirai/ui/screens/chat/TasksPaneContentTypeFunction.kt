/*
 * Turns a per-task contentType function into one that takes a list index, by looking up
 * items[idx]; an index outside the list throws.
 */
package com.gr.buirai.ui.screens.chat

import com.gr.buirai.models.ui.TaskUI

/** Адаптер Function1<Int,Any?> для items{} contentType-параметра. */
class TasksPaneContentTypeFunction(
    private val contentType: (TaskUI) -> Any?,
    private val items: List<TaskUI>,
) : (Int) -> Any? {
    override fun invoke(idx: Int): Any? = contentType(items[idx])
}
