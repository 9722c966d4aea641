/*
 * Holds a serializable profile update; every field defaults to null, so any field missing from the
 * decoded input comes out as null.
 */
package com.gr.buirai.models.request

import com.gr.buirai.models.dto.ContactsDto
import kotlinx.serialization.Serializable

@Serializable
data class UpdateProfileRequest(
    val name: String? = null,
    val location: String? = null,
    val skills: List<String>? = null,
    val about: String? = null,
    val contacts: ContactsDto? = null
)
