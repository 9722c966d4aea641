/*
 * Result of checking a username; AuthUiState starts at IDLE.
 */
package com.gr.buirai.auth

enum class UsernameStatus {
    IDLE,
    CHECKING,
    AVAILABLE,
    TAKEN,
    INVALID,
}
