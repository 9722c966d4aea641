/*
 * Supplies a FileDownloadController that lives as long as the calling composable, and a helper
 * that turns a file URL into a short display name.
 */
package com.gr.buirai.ui.screens.chat

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalContext

@Composable
internal fun rememberFileDownloadController(): FileDownloadController {
    // The application context is passed on, so the controller does not keep the screen's Activity.
    val context = LocalContext.current.applicationContext
    val scope = rememberCoroutineScope()

    // The same controller is returned on every recomposition; a new one is built only if the
    // context or the scope changes.
    return remember(context, scope) {
        FileDownloadController(context, scope)
    }
}

// The last path segment of the url, without the query: ".../files/report.pdf?x=1" gives "report.pdf".
internal fun extractDisplayFileName(url: String): String =
    url.substringBefore('?').trimEnd('/').substringAfterLast('/').ifBlank { url }
