package com.gr.buirai.ui.screens.chat

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList

import com.gr.buirai.models.ui.ChatUserUi

class SelectableMemberRowItem(
    private val items: List<Any>,
    private val onUserClick: (ChatUserUi) -> Unit,
    private val selectedUsers: SnapshotStateList<ChatUserUi>,
) {
    // A function type with a receiver can't be a supertype, so the item scope comes as the first
    // argument instead.
    @Composable
    operator fun invoke(scope: LazyItemScope, itemIndex: Int) {
        // Throws ClassCastException if the element at this index is not a ChatUserUi.
        val user = items[itemIndex] as ChatUserUi
        AddMemberUserRow(
            user,
            remember(onUserClick, user) {
                UserClickAction(onUserClick, user)
            },
            false,
            remember(user) {
                AddSelectedUserAction(selectedUsers, user)
            },
        )
    }
}
