/*
 * Serializable payload carrying response text for an order; both fields are required.
 */
package com.gr.buirai.models.request

import kotlinx.serialization.Serializable

@Serializable
data class SendResponseRequest(
    val orderId: String,
    val text: String,
)
