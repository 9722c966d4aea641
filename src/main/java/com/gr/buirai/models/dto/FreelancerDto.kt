/*
 * Holds a serializable freelancer record and maps it to the UI model, turning the text id into an
 * integer and the rating into a float.
 */
package com.gr.buirai.models.dto

import com.gr.buirai.models.ui.FreelancerUi
import kotlinx.serialization.Serializable

/**
 * The payload may omit avatarUrl, which then decodes as null.
 */
@Serializable
data class FreelancerDto(
    val id: String,
    val name: String,
    val specialization: String,
    val level: String,
    val rating: Double,
    val reviewsCount: Int,
    val tags: List<String>,
    val about: String,
    val priceFrom: String,
    val avatarUrl: String? = null
)

/**
 * A non-numeric id such as "a7" maps to 0.
 */
fun FreelancerDto.toUi(): FreelancerUi {
    return FreelancerUi(
        id = id.toIntOrNull() ?: 0,
        name = name,
        specialization = specialization,
        rating = rating.toFloat(),
        reviewsCount = reviewsCount,
        tags = tags,
        about = about,
        priceFrom = priceFrom,
        level = level,
        avatarUrl = avatarUrl
    )
}
