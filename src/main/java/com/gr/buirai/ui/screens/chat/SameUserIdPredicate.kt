/*
 * Predicate that is true for any user whose id equals the held user's id.
 */
package com.gr.buirai.ui.screens.chat

import com.gr.buirai.models.ui.ChatUserUi

internal class SameUserIdPredicate(private val user: ChatUserUi) : (ChatUserUi) -> Boolean {
    override fun invoke(it: ChatUserUi) = it.id == user.id
}
