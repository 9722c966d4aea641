/*
 * Serializable set of four project status actions, encoded by constant name.
 */
package com.gr.buirai.models.request

import kotlinx.serialization.Serializable

@Serializable
enum class ProjectStatusActionDto {
    START,
    PAUSE,
    REJECT,
    COMPLETE
}
