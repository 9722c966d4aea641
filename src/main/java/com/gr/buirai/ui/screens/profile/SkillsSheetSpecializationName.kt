/*
 * Stateless function object that returns a specialization's name, used as one shared selector
 * instance.
 */
package com.gr.buirai.ui.screens.profile

import com.gr.buirai.models.dto.SpecializationDto

internal object SkillsSheetSpecializationName : (SpecializationDto) -> String {

    override fun invoke(it: SpecializationDto): String = it.name
}
