/*
 * Applies realtime chat events from a flow to ChatViewModel for one fixed chat id. An event is
 * dropped unless that chat is still the view model's current chat. Otherwise a created message is
 * appended, a deleted message is removed, and then the chat list is reloaded.
 */
package com.gr.buirai.chat

import com.gr.buirai.models.ui.ChatRealtimeEventUi
import kotlinx.coroutines.flow.FlowCollector

class ChatRealtimeCollector(
    private val viewModel: ChatViewModel,
    private val chatId: Int
): FlowCollector<ChatRealtimeEventUi> {
    override suspend fun emit(
        ui: ChatRealtimeEventUi
    ) {
        // Ignore events for a chat that is no longer open
        if (viewModel.currentChatId != chatId) return
        when (ui) {
            is ChatRealtimeEventUi.MessageCreated -> {
                viewModel.appendMessageIfMissing(ui.message)
            }
            is ChatRealtimeEventUi.MessageDeleted -> {
                viewModel.removeMessageIfPresent(ui.messageId)
            }
        }
        // Runs after either branch, so the chat list refreshes after every applied event.
        viewModel.loadChats()
    }
}
