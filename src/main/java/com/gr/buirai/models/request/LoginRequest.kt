/*
 * Serializable request body that holds a username and password pair.
 */
package com.gr.buirai.models.request

import kotlinx.serialization.Serializable

@Serializable
data class LoginRequest(
    val username: String,
    val password: String
)
