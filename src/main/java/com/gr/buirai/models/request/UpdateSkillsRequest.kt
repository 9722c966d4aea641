/*
 * Serializable request body carrying a list of skill strings.
 */
package com.gr.buirai.models.request

import kotlinx.serialization.Serializable

@Serializable
data class UpdateSkillsRequest(
    val skills: List<String>,
)
