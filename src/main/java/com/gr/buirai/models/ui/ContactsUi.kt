/*
 * Holds four optional contact fields, each null by default, serializable with
 * kotlinx.serialization.
 */
package com.gr.buirai.models.ui

import kotlinx.serialization.Serializable

@Serializable
data class ContactsUi(
    val email: String? = null,
    val phone: String? = null,
    val telegram: String? = null,
    val website: String? = null
)
