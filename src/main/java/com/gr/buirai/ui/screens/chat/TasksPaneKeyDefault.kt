package com.gr.buirai.ui.screens.chat

/** Дефолтный key для items{} без явного key-параметра: вернуть null. */
object TasksPaneKeyDefault : (Any) -> Any? {
    /**
     * A null key lets the lazy list key the item by its position.
     */
    override fun invoke(item: Any): Any? = null
}
