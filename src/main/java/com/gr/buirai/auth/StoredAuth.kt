package com.gr.buirai.auth

/**
 * The token pair read back from AuthStorage.
 */
data class StoredAuth(
    val accessToken: String,
    val refreshToken: String?
)
