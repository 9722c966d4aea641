/*
 * Chooses between logging in and registering; AuthUiState.mode defaults to LOGIN.
 */
package com.gr.buirai.auth

enum class AuthMode {
    LOGIN,
    REGISTER,
}
