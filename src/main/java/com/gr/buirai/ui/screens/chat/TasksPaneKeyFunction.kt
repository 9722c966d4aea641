package com.gr.buirai.ui.screens.chat

import com.gr.buirai.models.ui.TaskUI

/** Адаптер Function1<Int,Any> для items{} key-параметра (LazyList не принимает null-ключ). */
class TasksPaneKeyFunction(
    private val key: (TaskUI) -> Any,
    private val items: List<TaskUI>,
) : (Int) -> Any {
    /**
     * idx must index into items; otherwise List.get throws IndexOutOfBoundsException.
     */
    override fun invoke(idx: Int): Any = key(items[idx])
}
