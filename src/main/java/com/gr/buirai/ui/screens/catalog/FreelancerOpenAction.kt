/*
 * Wraps the open callback as a no-argument action that passes the stored freelancer's id.
 */
package com.gr.buirai.ui.screens.catalog

import com.gr.buirai.models.ui.FreelancerUi

internal class FreelancerOpenAction(
    private val onOpenFreelancer: (Int) -> Unit,
    private val ui: FreelancerUi,
) : () -> Unit {
    override fun invoke() {
        onOpenFreelancer(ui.id)
    }
}
