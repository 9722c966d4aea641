package com.gr.buirai.ui.screens.chat

/**
 * Ordinals follow declaration order, so PARTICIPANTS comes before DETAILS.
 */
private enum class CreateGroupStep {
  PARTICIPANTS,
  DETAILS
}
