package com.gr.buirai.ui.screens.profile

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

/**
 * Composable singletons used by EditPortfolioScreen
 */
object EditPortfolioScreenSingletons {
    // Lambda for add work button content
    val addWorkButton: @Composable RowScope.() -> Unit = {
        Text("Добавить работу", fontWeight = FontWeight.SemiBold)
    }
    
    // Lambda for edit button content
    val editButton: @Composable RowScope.() -> Unit = {
        Text("Изменить")
    }
    
    // Lambda for delete button content
    val deleteButton: @Composable RowScope.() -> Unit = {
        Text("Удалить")
    }
}
