/*
 * Stages of phone verification; AuthUiState starts at ENTER_PHONE.
 */
package com.gr.buirai.auth

enum class PhoneVerifyStep {
    ENTER_PHONE,
    ENTER_CODE,
    VERIFIED,
}
