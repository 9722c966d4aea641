/*
 * Renders one user search result by index; tapping it opens or creates a direct chat with that
 * user and then leaves search.
 */
package com.gr.buirai.ui.screens.chat

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.gr.buirai.chat.ChatViewModel
import com.gr.buirai.models.ui.ChatUserUi

private class SearchUsersItemContent(
    private val items: List<ChatUserUi>,
    private val viewModel: ChatViewModel,
    private val onChatClick: (Int) -> Unit,
    private val isSearchMode: MutableState<Boolean>,
    private val searchQuery: MutableState<String>
) {
  @Composable
  operator fun LazyItemScope.invoke(index: Int) {
    val ui = items[index]
    val onClick =
        remember(viewModel, ui, onChatClick) {
          {
            // Once the chat id arrives, search mode is closed, the query is cleared and the search
            // rerun with an empty string before the chat is opened.
            viewModel.openOrCreateDirectChat(ui.id) { chatId ->
              isSearchMode.value = false
              searchQuery.value = ""
              viewModel.searchUsers("")
              onChatClick(chatId)
            }
          }
        }
    ChatUserSearchItem(ui, onClick)
  }
}
