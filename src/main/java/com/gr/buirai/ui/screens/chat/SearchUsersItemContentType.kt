/*
 * Adapts a per-user content type function into an index lookup over the given results.
 */
package com.gr.buirai.ui.screens.chat

import com.gr.buirai.models.ui.ChatUserUi

private class SearchUsersItemContentType(
    private val contentType: (ChatUserUi) -> Any?,
    private val items: List<ChatUserUi>
) : (Int) -> Any? {
  override fun invoke(index: Int): Any? = contentType(items[index])
}
