/*
 * Serializable request body holding the integer user IDs of the members to add.
 */
package com.gr.buirai.models.dto

import kotlinx.serialization.Serializable

@Serializable
data class AddMembersRequest(
    val userIds: List<Int>
)
