package com.gr.buirai.models.dto

import kotlinx.serialization.Serializable

/**
 * Пункт чек-листа.
 */
@Serializable
data class CheckListItemDto(val id: String, val name: String, val checked: Boolean)
