/*
 * Returns the key of the list item at the given index.
 */
package com.gr.buirai.ui.screens.chat

class ItemKeyAtIndex(
    private val key: (Any) -> Any,
    private val items: List<Any>,
) : (Int) -> Any {
    override fun invoke(index: Int) = key(items[index])
}
