/*
 * Serializable response with a single boolean flag, available, for a username check.
 */
package com.gr.buirai.models.dto

import kotlinx.serialization.Serializable

@Serializable
data class CheckUsernameResponse(
    val available: Boolean
)
