package com.gr.buirai.ui.screens.catalog

import com.gr.buirai.models.ui.Order

internal class OrderOpenAction(
    private val onOpenOrder: (Int) -> Unit,
    private val order: Order,
) : () -> Unit {
    override fun invoke() {
        // The open callback takes an Int, so the order id is converted first; an id that is not a
        // number opens nothing.
        order.id.toIntOrNull()?.let(onOpenOrder)
    }
}
