package com.gr.buirai.models.request

import kotlinx.serialization.Serializable

/**
 * Field order matches the positional call in AuthRepository.register.
 */
@Serializable
data class RegisterRequest(
    val username: String,
    val password: String,
    val name: String,
    val specialization: String,
    val phone: String
)
