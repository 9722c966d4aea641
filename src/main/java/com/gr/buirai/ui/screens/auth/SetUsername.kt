/*
 * Passes each username string to the view model's setUsername as a one-argument function.
 */
package com.gr.buirai.ui.screens.auth

import com.gr.buirai.auth.AuthViewModel

internal class SetUsername(
    private val viewModel: AuthViewModel
) : (String) -> Unit {
    override fun invoke(username: String) {
        viewModel.setUsername(username)
    }
}
