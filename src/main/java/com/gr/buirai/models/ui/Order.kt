/*
 * Serializable UI model of an order, where deadline, price, date and parent order id default to
 * null, status to MODERATION, and isMine to false.
 */
package com.gr.buirai.models.ui

import kotlinx.serialization.Serializable

/**
 * Decoding fails if a property without a default, such as id or responsesCount, is missing.
 */
@Serializable
data class Order(
    val id: String,
    val title: String,
    val minLevel: String,
    val description: String,
    val deadline: String? = null,
    val price: String? = null,
    val responsesCount: Int,
    val date: String? = null,
    val specializations: List<String>,
    val specializationIds: List<Int> = emptyList(),
    val status: OrderStatusUi = OrderStatusUi.MODERATION,
    val isMine: Boolean = false,
    val parentOrderId: String? = null
)
