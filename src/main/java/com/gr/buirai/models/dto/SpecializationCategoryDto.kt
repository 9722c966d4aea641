/*
 * Serializable grouping of specializations listed under a single category name string.
 */
package com.gr.buirai.models.dto

import kotlinx.serialization.Serializable

@Serializable
data class SpecializationCategoryDto(
    val category: String,
    val specializations: List<SpecializationDto>
)
