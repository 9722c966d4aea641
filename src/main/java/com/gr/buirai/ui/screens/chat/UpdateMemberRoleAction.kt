/*
 * Takes the new role given at call time and asks the view model to set it for the held member, so
 * only the role varies per call.
 */
package com.gr.buirai.ui.screens.chat

import com.gr.buirai.chat.ChatViewModel
import com.gr.buirai.models.dto.ChatMemberRole
import com.gr.buirai.models.ui.ChatMemberUi

internal class UpdateMemberRoleAction(
    private val viewModel: ChatViewModel,
    private val m: ChatMemberUi,
) : (ChatMemberRole) -> Unit {
    override fun invoke(newRole: ChatMemberRole) {
        viewModel.updateMemberRole(m, newRole)
    }
}
