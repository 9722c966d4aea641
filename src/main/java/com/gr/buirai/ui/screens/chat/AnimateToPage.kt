/*
 * Suspends until the pager finishes animating to the given page.
 */
package com.gr.buirai.ui.screens.chat

import androidx.compose.foundation.pager.PagerState

private suspend fun animateToPage(pagerState: PagerState, targetPage: Int) {
  pagerState.animateScrollToPage(targetPage)
}
