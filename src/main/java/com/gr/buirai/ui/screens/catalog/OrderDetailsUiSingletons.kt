package com.gr.buirai.ui.screens.catalog

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/**
 * Each lambda is built once and held in a static field, so every recomposition gets the same
 * instance rather than allocating new content for the input placeholder and buttons.
 */
object OrderDetailsUiSingletons {
    // Placeholder for the response input field
    val responsePlaceholder: @Composable () -> Unit = {
        Text("Напишите ваш отклик...", color = InkTertiary)
    }

    // Content of the cancel button
    val cancelButtonText: @Composable RowScope.() -> Unit = {
        Text("Отмена", fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
    }

    // Content of the respond button
    val respondButtonText: @Composable RowScope.() -> Unit = {
        Text("Откликнуться", fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
    }
}
