/*
 * Looks up the item at an index and returns its content type.
 */
package com.gr.buirai.ui.screens.chat

class ItemContentTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any>,
) : (Int) -> Any? {
    override fun invoke(index: Int) = contentType(items[index])
}
