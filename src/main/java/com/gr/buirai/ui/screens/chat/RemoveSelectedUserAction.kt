/*
 * Removes from the shared selection list every entry whose id matches the held user, and leaves
 * the list unchanged if none match.
 */
package com.gr.buirai.ui.screens.chat

import androidx.compose.runtime.snapshots.SnapshotStateList

import com.gr.buirai.models.ui.ChatUserUi

internal class RemoveSelectedUserAction(
    private val selectedUsers: SnapshotStateList<ChatUserUi>,
    private val user: ChatUserUi,
) : () -> Unit {
    override fun invoke() {
        selectedUsers.removeAll(SameUserIdPredicate(user))
    }
}
