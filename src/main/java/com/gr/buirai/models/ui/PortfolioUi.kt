/*
 * Holds a serializable portfolio entry and converts it into a PortfolioDto.
 */
package com.gr.buirai.models.ui

import com.gr.buirai.models.dto.PortfolioDto
import kotlinx.serialization.Serializable

@Serializable
data class PortfolioUi(
    val id: Int,
    val title: String,
    val subtitle: String,
    val link: String,
)

/**
 * The Int id becomes a string, so 42 gives "42"; subtitle fills description and link fills
 * imageUrl.
 */
fun PortfolioUi.toDto(): PortfolioDto {
    return PortfolioDto(
        id = id.toString(),
        title = title,
        description = subtitle,
        imageUrl = link
    )
}
