/*
 * Maps a list index to the key computed for that chat.
 */
package com.gr.buirai.ui.screens.chat

import com.gr.buirai.models.ui.ChatUi

private class ChatsItemKey(private val key: (ChatUi) -> Any, private val items: List<ChatUi>) :
    (Int) -> Any {
  override fun invoke(index: Int): Any = key(items[index])
}
