package com.gr.buirai.models.dto

import com.gr.buirai.models.ui.PortfolioWorkUI

fun PortfolioWorkDto.toUi(): PortfolioWorkUI {
    // Prefer the non-blank gallery images; fall back to the single image when none remain.
    val resolvedImages = imageUrls
        ?.map { it.trim() }
        ?.filter { it.isNotBlank() }
        ?.takeIf { it.isNotEmpty() }
        ?: listOf(imageUrl.trim()).filter { it.isNotBlank() }
    // Non-numeric ids become 0; only the first tag survives, empty when there are none.
    return PortfolioWorkUI(
        id.toIntOrNull() ?: 0,
        resolvedImages,
        description,
        tags.firstOrNull() ?: "",
        title,
        link,
        date
    )
}
