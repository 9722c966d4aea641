package com.gr.buirai.models.ui

import com.gr.buirai.models.dto.PortfolioWorkDto

/**
 * Keeps only the first image, or an empty string when there are none; category becomes a one-item
 * tags list.
 */
fun PortfolioWorkUI.toDto(): PortfolioWorkDto {
    return PortfolioWorkDto(
        id = this.id.toString(),
        title = this.specialization,
        description = this.description,
        imageUrl = this.images.firstOrNull() ?: "",
        link = this.link,
        tags = listOf(this.category),
        date = this.date
    )
}
