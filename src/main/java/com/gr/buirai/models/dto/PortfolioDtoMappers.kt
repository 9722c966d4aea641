/*
 * Converts PortfolioDto to PortfolioUi, and an id that isn't an integer becomes 0.
 */
package com.gr.buirai.models.dto

import com.gr.buirai.models.ui.PortfolioUi

fun PortfolioDto.toUi(): PortfolioUi {
return PortfolioUi(
id = id.toIntOrNull() ?: 0,
title = title,
subtitle = description,
link = imageUrl
)
}
