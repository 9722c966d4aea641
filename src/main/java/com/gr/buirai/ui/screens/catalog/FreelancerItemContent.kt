/*
 * Draws one freelancer entry of a lazy list. The index selects the freelancer, and a remembered
 * FreelancerOpenAction is tied to it. The freelancer's fields fill a profile card whose onOpen
 * passes that freelancer's id to the callback.
 */
package com.gr.buirai.ui.screens.catalog

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.gr.buirai.models.ui.FreelancerUi
import com.gr.buirai.ui.components.FreelancerProfileCard

internal class FreelancerItemContent(
    private val items: List<FreelancerUi>,
    private val onOpenFreelancer: (Int) -> Unit,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int
    ) {
        // An index outside items throws instead of drawing a card, so callers must keep the index
        // within this list's bounds.
        val item = items[index]
        // The click handler is kept across recompositions until the callback or the freelancer changes.
        val onOpen = remember(onOpenFreelancer, item) { FreelancerOpenAction(onOpenFreelancer, item) }
        FreelancerProfileCard(
            name = item.name,
            specialization = item.specialization,
            rating = item.rating,
            reviewsCount = item.reviewsCount,
            tags = item.tags,
            about = item.about,
            priceFrom = item.priceFrom,
            onOpen = onOpen,
            level = item.level,
            avatarUrl = item.avatarUrl
        )
    }
}
