/*
 * Calls the click callback with the held user, turning it into a no-argument action.
 */
package com.gr.buirai.ui.screens.chat

import com.gr.buirai.models.ui.ChatUserUi

internal class UserClickAction(
    private val onUserClick: (ChatUserUi) -> Unit,
    private val user: ChatUserUi,
) : () -> Unit {
    override fun invoke() = onUserClick(user)
}
