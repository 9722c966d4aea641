/*
 * Turns the view model's backToPhone call into a no-argument function value that callers can
 * invoke.
 */
package com.gr.buirai.ui.screens.auth

import com.gr.buirai.auth.AuthViewModel

internal class BackToPhone(
    private val viewModel: AuthViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.backToPhone()
    }
}
