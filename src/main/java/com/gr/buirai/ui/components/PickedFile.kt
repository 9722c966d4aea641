package com.gr.buirai.ui.components

import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import com.gr.buirai.models.request.UploadChatAttachment

/**
 * Reads a file picked from the device whole; its name comes from the provider, else the uri, else
 * [fallbackName]. Null when it can't be opened.
 */
internal fun Context.readPickedFile(uri: Uri, fallbackName: String): UploadChatAttachment? {
    val bytes = runCatching { contentResolver.openInputStream(uri)?.use { it.readBytes() } }.getOrNull() ?: return null
    val name = runCatching {
        contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use { cursor ->
            if (cursor.moveToFirst()) cursor.getString(0) else null
        }
    }.getOrNull() ?: uri.lastPathSegment ?: fallbackName
    return UploadChatAttachment(name, bytes, contentResolver.getType(uri) ?: "application/octet-stream")
}
