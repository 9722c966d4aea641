/*
 * Serializable request body carrying one attachment URL string, required because it has no
 * default.
 */
package com.gr.buirai.models.request

import kotlinx.serialization.Serializable

@Serializable
data class UpdateChatAvatarRequest(val attachmentUrl: String)
