/*
 * Serializable record holding one portfolio entry's id, title, description and image URL.
 */
package com.gr.buirai.models.dto

import kotlinx.serialization.Serializable

@Serializable
data class PortfolioDto(
    val id: String,
    val title: String,
    val description: String,
    val imageUrl: String
)
