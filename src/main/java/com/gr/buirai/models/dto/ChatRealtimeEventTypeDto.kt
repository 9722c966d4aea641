/*
 * Kinds of realtime chat event; each constant needs a branch in the exhaustive when in toUi.
 */
package com.gr.buirai.models.dto

import kotlinx.serialization.Serializable

@Serializable
enum class ChatRealtimeEventTypeDto {
    MESSAGE_CREATED,
    MESSAGE_DELETED
}
