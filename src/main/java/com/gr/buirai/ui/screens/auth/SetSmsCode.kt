/*
 * Forwards each code string it is invoked with to the view model's setSmsCode method.
 */
package com.gr.buirai.ui.screens.auth

import com.gr.buirai.auth.AuthViewModel

internal class SetSmsCode(
    private val viewModel: AuthViewModel
) : (String) -> Unit {
    override fun invoke(code: String) {
        viewModel.setSmsCode(code)
    }
}
