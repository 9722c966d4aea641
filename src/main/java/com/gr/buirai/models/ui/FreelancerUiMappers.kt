/*
 * Converts a freelancer summary UI model into its DTO.
 */
package com.gr.buirai.models.ui

import com.gr.buirai.models.dto.FreelancerDto

fun FreelancerUi.toDto(): FreelancerDto {
    // The Int id becomes a decimal string, and the Float rating widens to Double, so 4.7f arrives
    // as 4.699999809265137; avatarUrl is not carried over.
    return FreelancerDto(
        id = this.id.toString(),
        name = this.name,
        specialization = this.specialization,
        level = this.level,
        rating = this.rating.toDouble(),
        reviewsCount = this.reviewsCount,
        tags = this.tags,
        about = this.about,
        priceFrom = this.priceFrom
    )
}
