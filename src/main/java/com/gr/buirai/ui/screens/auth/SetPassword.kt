/*
 * Passes each password string to setPassword on the view model as a one-argument function.
 */
package com.gr.buirai.ui.screens.auth

import com.gr.buirai.auth.AuthViewModel

internal class SetPassword(
    private val viewModel: AuthViewModel
) : (String) -> Unit {
    override fun invoke(password: String) {
        viewModel.setPassword(password)
    }
}
