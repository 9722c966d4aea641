/*
 * Maps each emitted index to a tab name for the view model.
 */
package com.gr.buirai.ui.screens.chat

import androidx.compose.runtime.State
import com.gr.buirai.chat.ChatViewModel
import kotlinx.coroutines.flow.FlowCollector

private class TabSelectionCollector(
    private val tabs: List<String>,
    private val viewModel: ChatViewModel,
    private val currentSelectedTab: State<String>
) : FlowCollector<Int> {
  override suspend fun emit(value: Int) {
    val tab = tabs[value]
    // Skips tabs already selected; an index outside tabs throws.
    if (tab != currentSelectedTab.value) {
      viewModel.setSelectedChatsTab(tab)
    }
  }
}
