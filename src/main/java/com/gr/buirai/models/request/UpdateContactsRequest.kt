/*
 * Serializable request body with three non-null contact strings; with no defaults, all three must
 * be present when decoding.
 */
package com.gr.buirai.models.request

import kotlinx.serialization.Serializable

@Serializable
data class UpdateContactsRequest(val telegram: String, val email: String, val phone: String)
