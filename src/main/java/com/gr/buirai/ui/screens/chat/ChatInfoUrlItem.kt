/*
 * Renders the link entry at a given index of a lazy list as a row with the shared link icon. Its
 * click action is built by openUrlAction from the URI handler and the link.
 */
package com.gr.buirai.ui.screens.chat

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.UriHandler

internal class ChatInfoUrlItem(
    private val items: List<String>,
    private val uriHandler: UriHandler,
) {
    @Composable
    fun invoke(
        `$this$items`: LazyItemScope,
        index: Int,
    ) {
        // The index must lie within the range of items.
        val link = items[index]
        // The click action also captures the item scope, so it is part of the key.
        val onOpenUrlClick = remember(`$this$items`, uriHandler, link) {
            openUrlAction(`$this$items`, uriHandler, link)
        }
        UrlRow(
            link,
            null,
            ChatInfoScreenSingletons.linkIcon,
            onOpenUrlClick,
        )
    }
}
