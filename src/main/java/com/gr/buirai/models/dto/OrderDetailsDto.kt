/*
 * Serializable record of one order's details, reusing the UI status enum.
 */
package com.gr.buirai.models.dto

import com.gr.buirai.models.ui.OrderStatusUi
import kotlinx.serialization.Serializable

/**
 * Decoding requires only id and title; missing fields fall back to their defaults, status to
 * MODERATION.
 */
@Serializable
data class OrderDetailsDto(
    val id: String,
    val title: String,
    val author: String = "",
    val description: String = "",
    val specializations: List<String> = emptyList(),
    val level: String = "",
    val date: String = "",
    val responses: Int = 0,
    val status: OrderStatusUi = OrderStatusUi.MODERATION,
    val isMine: Boolean = false
)
