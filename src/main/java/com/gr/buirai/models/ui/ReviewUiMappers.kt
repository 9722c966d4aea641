/*
 * Builds a review DTO with a string id; its rating comes from the argument, not from the review.
 */
package com.gr.buirai.models.ui

import com.gr.buirai.models.dto.ReviewDto

fun ReviewUi.toDto(rating: Double): ReviewDto {
    return ReviewDto(
        id = this.id.toString(),
        author = this.author,
        rating = rating,
        text = this.text,
        date = this.date
    )
}
