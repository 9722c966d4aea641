/*
 * Maps an index to the key computed for that user in the list.
 */
package com.gr.buirai.ui.screens.chat

import com.gr.buirai.models.ui.ChatUserUi

private class SearchUsersItemKey(
    private val key: (ChatUserUi) -> Any,
    private val items: List<ChatUserUi>
) : (Int) -> Any {
  override fun invoke(index: Int): Any = key(items[index])
}
