/*
 * Serializable payload carrying the new about text, which is required with no default.
 */
package com.gr.buirai.models.request

import kotlinx.serialization.Serializable

@Serializable
data class UpdateAboutRequest(
    val about: String,
)
