/*
 * Serializable contact details; each of the four channels is nullable, so any may be absent.
 */
package com.gr.buirai.models.dto

import kotlinx.serialization.Serializable

@Serializable
data class ContactsDto(
    val email: String?,
    val phone: String?,
    val telegram: String?,
    val website: String?
)
