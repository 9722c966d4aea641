/*
 * Forwards each name string it is invoked with to the view model's setName method.
 */
package com.gr.buirai.ui.screens.auth

import com.gr.buirai.auth.AuthViewModel

internal class SetName(
    private val viewModel: AuthViewModel
) : (String) -> Unit {
    override fun invoke(name: String) {
        viewModel.setName(name)
    }
}
