/*
 * Adds the held user to the shared selection list on invoke, unless an entry with the same id is
 * already present.
 */
package com.gr.buirai.ui.screens.chat

import androidx.compose.runtime.snapshots.SnapshotStateList

import com.gr.buirai.models.ui.ChatUserUi

internal class AddSelectedUserAction(
    private val selectedUsers: SnapshotStateList<ChatUserUi>,
    private val user: ChatUserUi,
) : () -> Unit {
    override fun invoke() {
        if (selectedUsers.any { it.id == user.id }) return
        selectedUsers.add(user)
    }
}
