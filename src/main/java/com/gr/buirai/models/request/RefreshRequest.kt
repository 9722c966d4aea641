/*
 * Serializable request body carrying one non-null refresh token string.
 */
package com.gr.buirai.models.request

import kotlinx.serialization.Serializable

@Serializable
data class RefreshRequest(
    val refreshToken: String
)
