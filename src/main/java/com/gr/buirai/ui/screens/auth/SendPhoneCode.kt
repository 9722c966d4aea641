/*
 * Wraps sendPhoneCode on the given view model as a no-argument callback object.
 */
package com.gr.buirai.ui.screens.auth

import com.gr.buirai.auth.AuthViewModel

internal class SendPhoneCode(
    private val viewModel: AuthViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.sendPhoneCode()
    }
}
