/*
 * Returns the content type computed for the list item at an index.
 */
package com.gr.buirai.ui.screens.chat

class ItemContentTypeAtIndex(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any>,
) : (Int) -> Any? {
    override fun invoke(index: Int) = contentType(items[index])
}
