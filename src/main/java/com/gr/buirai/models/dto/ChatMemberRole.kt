/*
 * Member roles, serialized by constant name and mapped to labels and colours.
 */
package com.gr.buirai.models.dto

import kotlinx.serialization.Serializable

@Serializable
enum class ChatMemberRole { OWNER, ADMIN, MEMBER, TEAM_LEAD, EXECUTOR }
