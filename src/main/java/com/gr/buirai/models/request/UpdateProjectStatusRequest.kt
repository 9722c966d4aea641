/*
 * Holds a serializable project status change; its single action field has no default, so decoding
 * fails when it is absent.
 */
package com.gr.buirai.models.request

import kotlinx.serialization.Serializable

@Serializable
data class UpdateProjectStatusRequest(
    val action: ProjectStatusActionDto
)
