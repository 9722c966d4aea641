/*
 * Serializable order record with title, level, description, response count and specializations,
 * plus optional deadline, price, date and parent order, where defaults cover fields a payload may
 * leave out.
 */
package com.gr.buirai.models.dto

import com.gr.buirai.models.ui.OrderStatusUi
import kotlinx.serialization.Serializable

/**
 * On decoding, a missing status becomes MODERATION, a missing isMine becomes false, and a missing
 * specializationIds becomes an empty list rather than null.
 */
@Serializable
data class OrderDto(
    val id: String?,
    val title: String,
    val minLevel: String,
    val description: String,
    val deadline: String? = null,
    val price: String? = null,
    val responsesCount: Int,
    val date: String? = null,
    val specializations: List<String>,
    val specializationIds: List<Long>? = emptyList(),
    val status: OrderStatusUi = OrderStatusUi.MODERATION,
    val isMine: Boolean = false,
    val parentOrderId: String? = null
)
