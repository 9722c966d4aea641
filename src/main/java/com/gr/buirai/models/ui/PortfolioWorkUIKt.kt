@file:JvmName("PortfolioWorkUIKt")

package com.gr.buirai.models.ui

import com.gr.buirai.models.dto.PortfolioWorkDto

/**
 * Keeps only the first image, or an empty string when there are none; category becomes a one-item
 * skills list.
 */
fun PortfolioWorkUI.toDto(): PortfolioWorkDto {
    return PortfolioWorkDto(
        id = this.id.toString(),
        title = this.specialization,
        description = this.description,
        image = this.images.firstOrNull() ?: "",
        url = this.link,
        skills = listOf(this.category),
        createdAt = this.date
    )
}
