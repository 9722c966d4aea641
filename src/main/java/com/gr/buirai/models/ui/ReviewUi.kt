/*
 * Serializable review record; rating defaults to 0.0 when it is not supplied.
 */
package com.gr.buirai.models.ui

import kotlinx.serialization.Serializable

@Serializable
data class ReviewUi(
    val id: Int,
    val author: String,
    val date: String,
    val text: String,
    val rating: Double = 0.0
)
