/*
 * Defines the six serializable states used for order status values.
 */
package com.gr.buirai.models.ui

import kotlinx.serialization.Serializable

@Serializable
enum class OrderStatusUi {
    MODERATION, PUBLISHED, IN_PROGRESS, PAUSED, REJECTED, COMPLETED
}
