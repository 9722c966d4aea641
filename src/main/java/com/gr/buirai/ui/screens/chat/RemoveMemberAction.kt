/*
 * Asks the view model to remove the held member from the group when invoked, so the caller passes
 * no arguments.
 */
package com.gr.buirai.ui.screens.chat

import com.gr.buirai.chat.ChatViewModel
import com.gr.buirai.models.ui.ChatMemberUi

internal class RemoveMemberAction(
    private val viewModel: ChatViewModel,
    private val m: ChatMemberUi,
) : () -> Unit {
    override fun invoke() {
        viewModel.removeMemberFromGroup(m)
    }
}
