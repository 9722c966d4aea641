package com.gr.buirai.ui.screens.auth

import com.gr.buirai.auth.AuthViewModel

/**
 * Same forwarding as SetPassword; input reaches setPassword without any change.
 */
internal class SetPasswordAlt(
    private val viewModel: AuthViewModel
) : (String) -> Unit {
    override fun invoke(p1: String) {
        viewModel.setPassword(p1)
    }
}
