/*
 * Serializable attachment data whose fileSize maps to the JSON key "size" and defaults to null
 * when missing.
 */
package com.gr.buirai.models.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class AttachmentDto(
    val id: Long,
    val url: String,
    val fileName: String,

    @SerialName("size")
    val fileSize: Long? = null,
)
