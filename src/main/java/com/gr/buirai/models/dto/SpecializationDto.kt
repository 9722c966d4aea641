/*
 * Serializable specialization record holding a numeric id, a name and a category.
 */
package com.gr.buirai.models.dto

import kotlinx.serialization.Serializable

@Serializable
data class SpecializationDto(
    val id: Int,
    val name: String,
    val category: String
)
