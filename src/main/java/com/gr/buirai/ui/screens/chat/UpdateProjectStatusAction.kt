/*
 * Callback that hands each project status action it receives straight to the view model's
 * updateProjectStatus.
 */
package com.gr.buirai.ui.screens.chat

import com.gr.buirai.chat.ChatViewModel
import com.gr.buirai.models.request.ProjectStatusActionDto

internal class UpdateProjectStatusAction(
    private val viewModel: ChatViewModel,
) : (ProjectStatusActionDto) -> Unit {
    override fun invoke(status: ProjectStatusActionDto) {
        viewModel.updateProjectStatus(status)
    }
}
