package com.gr.buirai.ui.screens.auth

import com.gr.buirai.auth.AuthViewModel

/**
 * Same forwarding as SetUsername; both reach setUsername with identical input.
 */
internal class SetUsernameAlt(
    private val viewModel: AuthViewModel
) : (String) -> Unit {
    override fun invoke(p1: String) {
        viewModel.setUsername(p1)
    }
}
