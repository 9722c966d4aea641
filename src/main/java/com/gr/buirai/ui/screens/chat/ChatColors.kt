package com.gr.buirai.ui.screens.chat

import androidx.compose.ui.graphics.Color

// Palette of the chat room and task screens (the same values as the catalog screens use).
internal val Red = Color(0xFFE53935)
internal val Ink = Color(0xFF111418)
internal val InkSecondary = Color(0xFF5E6472)
internal val InkTertiary = Color(0xFF9AA0AB)
