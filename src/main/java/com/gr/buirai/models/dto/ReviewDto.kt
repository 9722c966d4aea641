/*
 * Serializable review payload; id and date stay plain strings, rating a double.
 */
package com.gr.buirai.models.dto

import kotlinx.serialization.Serializable

@Serializable
data class ReviewDto(
    val id: String,
    val author: String,
    val rating: Double,
    val text: String,
    val date: String
)
