/*
 * Serializable UI model of a freelancer summary; avatarUrl defaults to null, so data without that
 * field still decodes.
 */
package com.gr.buirai.models.ui

import kotlinx.serialization.Serializable

@Serializable
data class FreelancerUi(
    val id: Int,
    val name: String,
    val specialization: String,
    val rating: Float,
    val reviewsCount: Int,
    val tags: List<String>,
    val about: String,
    val priceFrom: String,
    val level: String,
    val avatarUrl: String? = null
)
