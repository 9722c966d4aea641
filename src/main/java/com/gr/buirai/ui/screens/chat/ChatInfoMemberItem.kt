/*
 * Renders the member entry at a given index of a lazy list, followed by a thin light-grey divider.
 * The view model decides, for that member, whether removal and role changes are offered. The row's
 * profile, direct-message and make-admin callbacks are each bound to that member.
 */
package com.gr.buirai.ui.screens.chat

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.gr.buirai.chat.ChatViewModel
import com.gr.buirai.models.ui.ChatMemberUi

internal class ChatInfoMemberItem(
    private val items: List<ChatMemberUi>,
    private val viewModel: ChatViewModel,
    private val onOpenMemberProfile: (ChatMemberUi) -> Unit,
) {
    @Composable
    fun invoke(
        `$this$items`: LazyItemScope,
        index: Int,
    ) {
        val member = items[index]
        // Permissions are not remembered, so they are asked of the view model again on each
        // recomposition of this item.
        val canRemoveMember = viewModel.canCurrentUserRemoveMember(member)
        val canChangeRole = viewModel.canCurrentUserChangeRole(member)
        val onMemberClick = remember(onOpenMemberProfile, member) {
            memberProfileAction(onOpenMemberProfile, member)
        }
        val onDirectMessageClick = remember(viewModel, member) {
            memberMessageAction(viewModel, member)
        }
        // The make-admin callback is built by memberRoleAction and rebuilt only when the view
        // model or member changes.
        val onMakeAdminClick = remember(viewModel, member) {
            memberRoleAction(viewModel, member)
        }
        MemberRow(
            member = member,
            canRemoveMember = canRemoveMember,
            canChangeRole = canChangeRole,
            onMemberClick = onMemberClick,
            onDirectMessageClick = onDirectMessageClick,
            onMakeAdminClick = onMakeAdminClick,
        )
        HorizontalDivider(thickness = 1.dp, color = Color(0xFFEAEAEA))
    }
}
