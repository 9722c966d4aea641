/*
 * Forwards each phone string it is invoked with to the view model's setPhone method.
 */
package com.gr.buirai.ui.screens.auth

import com.gr.buirai.auth.AuthViewModel

internal class SetPhone(
    private val viewModel: AuthViewModel
) : (String) -> Unit {
    override fun invoke(phone: String) {
        viewModel.setPhone(phone)
    }
}
