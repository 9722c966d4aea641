/*
 * Serializable body for creating a named group chat from user IDs.
 */
package com.gr.buirai.models.request

import kotlinx.serialization.Serializable

@Serializable
data class CreateGroupChatRequest(
    val name: String,
    val userIds: List<Int>,
    val orderId: Int? = null
)
