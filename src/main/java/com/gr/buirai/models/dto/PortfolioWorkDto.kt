/*
 * Serializable data class that describes one portfolio work entry.
 */
package com.gr.buirai.models.dto

import kotlinx.serialization.Serializable

/**
 * Only imageUrls may be absent when decoding, and it then becomes null.
 */
@Serializable
data class PortfolioWorkDto(
    val id: String,
    val title: String,
    val description: String,
    val imageUrl: String,
    val imageUrls: List<String>? = null,
    val link: String,
    val tags: List<String>,
    val date: String
)
