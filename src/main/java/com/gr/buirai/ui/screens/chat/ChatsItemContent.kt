/*
 * Renders one chat row of a lazy list by index, sending taps and long presses to selection or
 * opening depending on the mode, and disabling both while chats are being deleted.
 */
package com.gr.buirai.ui.screens.chat

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import com.gr.buirai.chat.ChatViewModel
import com.gr.buirai.models.ui.ChatUi

private class ChatsItemContent(
    private val items: List<ChatUi>,
    private val isSelectionMode: Boolean,
    private val isDeletingChats: State<Boolean>,
    private val viewModel: ChatViewModel,
    private val onChatClick: (Int) -> Unit,
    private val selectedChatIds: State<Set<Int>>
) {
  @Composable
  operator fun LazyItemScope.invoke(index: Int) {
    val ui = items[index]
    val isSelected = selectedChatIds.value.contains(ui.id)
    // Keyed on the State object rather than its value, so the lambda is kept across deletion
    // changes yet reads the current flag on each tap.
    val onClick =
        remember(isDeletingChats, isSelectionMode, viewModel, onChatClick) {
          { chatIndex: Int ->
            if (!isDeletingChats.value) {
              if (isSelectionMode) {
                viewModel.toggleChatSelection(chatIndex)
              } else {
                onChatClick(chatIndex)
              }
            }
          }
        }
    // In normal mode a long press starts selection; in selection mode it toggles, the same as a
    // tap.
    val onLongClick =
        remember(isDeletingChats, isSelectionMode, viewModel) {
          { chatIndex: Int ->
            if (!isDeletingChats.value) {
              if (isSelectionMode) {
                viewModel.toggleChatSelection(chatIndex)
              } else {
                viewModel.startChatSelection(chatIndex)
              }
            }
          }
        }
    // Both callbacks are given the chat's id, not the list index.
    ChatItem(
        ui,
        isSelectionMode = isSelectionMode,
        isSelected = isSelected,
        enabled = !isDeletingChats.value,
        onClick = { onClick(ui.id) },
        onLongClick = { onLongClick(ui.id) })
  }
}
