/*
 * Maps a list index to the key of the item there.
 */
package com.gr.buirai.ui.screens.chat

private class ChatInfoUrlKeyLookup(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
