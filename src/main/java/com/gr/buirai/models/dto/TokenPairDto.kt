package com.gr.buirai.models.dto

import kotlinx.serialization.Serializable

/**
 * Access Token + Refresh Token 쌍
 */
@Serializable
data class TokenPairDto(
    val accessToken: String,
    val refreshToken: String,
    val tokenType: String,
    val expiresIn: Long          // Access Token 만료 시간
)
