/*
 * Adapts a per-chat content type function into an index lookup over the given list.
 */
package com.gr.buirai.ui.screens.chat

import com.gr.buirai.models.ui.ChatUi

private class ChatsItemContentType(
    private val contentType: (ChatUi) -> Any?,
    private val items: List<ChatUi>
) : (Int) -> Any? {
  override fun invoke(index: Int): Any? = contentType(items[index])
}
