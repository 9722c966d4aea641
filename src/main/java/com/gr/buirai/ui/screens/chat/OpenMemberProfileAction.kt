/*
 * Calls the profile callback with the held member, turning it into a no-argument action.
 */
package com.gr.buirai.ui.screens.chat

import com.gr.buirai.models.ui.ChatMemberUi

internal class OpenMemberProfileAction(
    private val onOpenMemberProfile: (ChatMemberUi) -> Unit,
    private val m: ChatMemberUi,
) : () -> Unit {
    override fun invoke() = onOpenMemberProfile(m)
}
