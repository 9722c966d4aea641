/*
 * Forwards the username to setUsername, which is the same view model call SetUsername makes.
 */
package com.gr.buirai.ui.screens.auth

import com.gr.buirai.auth.AuthViewModel

internal class SetRegisterUsername(
    private val viewModel: AuthViewModel
) : (String) -> Unit {
    override fun invoke(username: String) {
        viewModel.setUsername(username)
    }
}
