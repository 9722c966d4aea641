/*
 * Serializable portfolio entry; link and date default to empty strings when not supplied.
 */
package com.gr.buirai.models.ui

import kotlinx.serialization.Serializable

@Serializable
data class PortfolioWorkUI(
    val id: Int,
    val images: List<String>,
    val description: String,
    val category: String,
    val specialization: String,
    val link: String = "",
    val date: String = ""
)
