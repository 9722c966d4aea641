/*
 * Forwards the password to setPassword, which is the same view model call SetPassword makes.
 */
package com.gr.buirai.ui.screens.auth

import com.gr.buirai.auth.AuthViewModel

internal class SetRegisterPassword(
    private val viewModel: AuthViewModel
) : (String) -> Unit {
    override fun invoke(password: String) {
        viewModel.setPassword(password)
    }
}
