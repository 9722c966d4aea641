/*
 * Maps an Order into an OrderDto, copying most fields unchanged.
 */
package com.gr.buirai.models.ui

import com.gr.buirai.models.dto.OrderDto

fun Order.toDto(): OrderDto {
    // id is always null here; specializationIds are widened to Long, and an empty list becomes
    // null, so [3, 7] gives [3L, 7L].
    return OrderDto(
        id = null,
        title = title,
        minLevel = minLevel,
        description = description,
        deadline = deadline,
        price = price,
        responsesCount = responsesCount,
        date = date,
        specializations = specializations,
        specializationIds = specializationIds
            .map { it.toLong() }
            .ifEmpty { null },
        status = status,
        isMine = isMine,
        parentOrderId = parentOrderId
    )
}
