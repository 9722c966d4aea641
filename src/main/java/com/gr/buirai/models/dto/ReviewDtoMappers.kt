/*
 * Maps a review payload to its UI model; unparseable ids become 0.
 */
package com.gr.buirai.models.dto

import com.gr.buirai.models.ui.ReviewUi

fun ReviewDto.toUi(): ReviewUi = ReviewUi(
    id = this.id.toIntOrNull() ?: 0,
    author = this.author,
    date = this.date,
    text = this.text,
    rating = this.rating
)
