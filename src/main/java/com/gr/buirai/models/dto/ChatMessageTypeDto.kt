/*
 * Lists the six serializable chat message kinds, encoded by their constant names.
 */
package com.gr.buirai.models.dto

import kotlinx.serialization.Serializable

@Serializable
enum class ChatMessageTypeDto {
    TEXT,
    LINK,
    FILE,
    MEDIA,
    SYSTEM,
    REVIEW
}
