/*
 * Draws one order entry of a lazy list. The index selects the order, and a remembered
 * OrderOpenAction is tied to it. The order's fields fill a sticker card, with the response count
 * turned into text and the status mapped through toLabel.
 */
package com.gr.buirai.ui.screens.catalog

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.gr.buirai.models.ui.Order
import com.gr.buirai.ui.components.StickerOrderCard

internal class OrderItemContent(
    private val items: List<Order>,
    private val onOpenOrder: (Int) -> Unit,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int
    ) {
        // An index outside items throws instead of drawing a card, so callers must keep the index
        // within this list's bounds.
        val item = items[index]
        // The click handler is kept across recompositions until the callback or the order changes.
        val onOpen = remember(onOpenOrder, item) { OrderOpenAction(onOpenOrder, item) }
        StickerOrderCard(
            title = item.title,
            minLevel = item.minLevel,
            description = item.description,
            deadline = item.deadline,
            price = item.price,
            responsesCount = item.responsesCount.toString(),
            date = item.date,
            statusLabel = item.status.toLabel(),
            tags = item.specializations,
            onClick = onOpen
        )
    }
}
