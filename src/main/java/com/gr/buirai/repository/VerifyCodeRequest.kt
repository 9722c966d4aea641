/*
 * Pairs a phone string with a code string, serializable by kotlinx.serialization.
 */
package com.gr.buirai.repository

import kotlinx.serialization.Serializable

/**
 * Neither field has a default, so decoding requires both keys.
 */
@Serializable
data class VerifyCodeRequest(
    val phone: String,
    val code: String
)
