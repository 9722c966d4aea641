/*
 * Serializable payload holding a single Boolean, checked, as its only field.
 */
package com.gr.buirai.models.dto

import kotlinx.serialization.Serializable

@Serializable
data class UpdateCheckListItemRequest(
    val checked: Boolean
)
