/*
 * Chat attachment file name, raw bytes and content type, generic binary by default.
 */
package com.gr.buirai.models.request

data class UploadChatAttachment(
    val fileName: String,
    val bytes: ByteArray,
    val contentType: String = "application/octet-stream",
)
