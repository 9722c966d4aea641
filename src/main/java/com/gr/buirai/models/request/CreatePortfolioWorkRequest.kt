/*
 * Serializable body describing a portfolio work to create.
 */
package com.gr.buirai.models.request

import kotlinx.serialization.Serializable

@Serializable
data class CreatePortfolioWorkRequest(
    val title: String,
    val description: String,
    val imageUrl: String,
    val imageUrls: List<String>? = null,
    val link: String,
    val tags: List<String>,
    val date: String
)
