package com.gr.buirai.ui.screens.chat

import androidx.compose.ui.graphics.Color

/**
 * Private, so only code in this file can create or read it.
 */
private data class StatusStyle(val bg: Color, val fg: Color, val label: String)
