/*
 * Turns an index into the content type the function gives that index's item.
 */
package com.gr.buirai.ui.screens.catalog

private class FreelancerContentTypeAdapter(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
