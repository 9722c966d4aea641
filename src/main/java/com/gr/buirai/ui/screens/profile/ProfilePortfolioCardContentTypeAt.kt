/*
 * Turns a per-item content-type function into an index lookup; index must be within items.
 */
package com.gr.buirai.ui.screens.profile

class ProfilePortfolioCardContentTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {

    override fun invoke(index: Int): Any? = contentType(items[index])
}
