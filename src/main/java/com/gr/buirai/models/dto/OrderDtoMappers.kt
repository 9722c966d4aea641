/*
 * Maps an order transfer object onto the UI Order model, copying most fields unchanged.
 */
package com.gr.buirai.models.dto

import com.gr.buirai.models.ui.Order

fun OrderDto.toUi(): Order {
    // A null id becomes an empty string, and a null specializationIds list becomes an empty list.
    return Order(
        id = this.id ?: "",
        title = this.title,
        minLevel = this.minLevel,
        description = this.description,
        deadline = this.deadline,
        price = this.price,
        responsesCount = this.responsesCount,
        date = this.date,
        specializations = this.specializations,
        specializationIds = this.specializationIds?.map { it.toInt() } ?: emptyList(),
        status = this.status,
        isMine = this.isMine
    )
}
