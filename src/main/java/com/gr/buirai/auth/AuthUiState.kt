/*
 * Holds immutable form state: the chosen mode, profile and login fields, phone-verification
 * progress, username-check status, loading flags and an optional error. The defaults describe a
 * fresh, empty login form.
 */
package com.gr.buirai.auth

data class AuthUiState(
    val mode: AuthMode = AuthMode.LOGIN,
    val name: String = "",
    val specialization: String = "",
    val username: String = "",
    val usernameStatus: UsernameStatus = UsernameStatus.IDLE,
    val password: String = "",
    val phone: String = "",
    val smsCode: String = "",
    val phoneVerifyStep: PhoneVerifyStep = PhoneVerifyStep.ENTER_PHONE,
    val isPhoneLoading: Boolean = false,
    val resendCooldown: Int = 0,
    val isLoading: Boolean = false,
    val error: String? = null,
    val isAuthorized: Boolean = false,
)
