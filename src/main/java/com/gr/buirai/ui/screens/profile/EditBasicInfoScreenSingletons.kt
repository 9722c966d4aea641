package com.gr.buirai.ui.screens.profile

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

/**
 * Composable singletons used by EditBasicInfoScreen
 */
object EditBasicInfoScreenSingletons {
    // Lambda for nameLabel
    val nameLabel: @Composable () -> Unit = { Text("Имя") }
    
    // Lambda for nameHint
    val nameHint: @Composable () -> Unit = { Text("Введите имя") }
    
    // Lambda for cityLabel
    val cityLabel: @Composable () -> Unit = { Text("Город") }
    
    // Lambda for cityHint
    val cityHint: @Composable () -> Unit = { Text("Введите город") }
    
    // Lambda for save button content
    val saveButton: @Composable RowScope.() -> Unit = {
        Text("Сохранить", fontWeight = FontWeight.SemiBold)
    }
}
