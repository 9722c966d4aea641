/*
 * Returns the content-type function's result for the item at the given index.
 */
package com.gr.buirai.ui.screens.catalog

private class OrderContentTypeAdapter(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
