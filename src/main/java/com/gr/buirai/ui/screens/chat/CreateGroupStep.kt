/*
 * Names two group-creation steps: choosing participants and entering details.
 */
package com.gr.buirai.ui.screens.chat

internal enum class CreateGroupStep {
  PARTICIPANTS,
  DETAILS
}
