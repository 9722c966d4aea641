package com.gr.buirai.ui.screens.profile

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.gr.buirai.models.ui.PortfolioWorkUI

/**
 * Not a function type: a class implementing a @Composable function type gets no working invoke
 * bridge, so callers invoke it from a lambda.
 */
class ProfilePortfolioCardItemContent(
    private val items: List<PortfolioWorkUI>
) {

    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int
    ) {
        // The index must be within items. Each card shows only the work's category chip.
        val work = items[index]
        PortfolioPreviewChip(work.category)
    }
}
