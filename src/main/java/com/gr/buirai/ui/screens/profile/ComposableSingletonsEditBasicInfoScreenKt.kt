package com.gr.buirai.ui.screens.profile

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

/**
 * Composable singletons used by EditBasicInfoScreen
 */
object ComposableSingletonsEditBasicInfoScreenKt {
    // Lambda for nameLabel
    val lambda_nameLabel: @Composable () -> Unit = { Text("Имя") }
    
    // Lambda for nameHint
    val lambda_nameHint: @Composable () -> Unit = { Text("Введите имя") }
    
    // Lambda for cityLabel
    val lambda_cityLabel: @Composable () -> Unit = { Text("Город") }
    
    // Lambda for cityHint
    val lambda_cityHint: @Composable () -> Unit = { Text("Введите город") }
    
    // Lambda for save button content
    val lambda_saveButton: @Composable RowScope.() -> Unit = {
        Text("Сохранить", fontWeight = FontWeight.SemiBold)
    }
}
