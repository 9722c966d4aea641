/*
 * Wraps the view model's submit call as a no-argument function value.
 */
package com.gr.buirai.ui.screens.auth

import com.gr.buirai.auth.AuthViewModel

internal class Submit(
    private val viewModel: AuthViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.submit()
    }
}
