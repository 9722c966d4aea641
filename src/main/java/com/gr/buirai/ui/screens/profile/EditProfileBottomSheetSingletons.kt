/*
 * Fixed composable lambdas: three section headers passed to SectionLabel for lazy list items, and
 * four texts placed in a button's RowScope. As top-level vals, each lambda is one shared instance,
 * not rebuilt per use.
 */
package com.gr.buirai.ui.screens.profile

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

internal val basicInfoSectionLabel: @Composable LazyItemScope.() -> Unit = {
    SectionLabel("Основная информация")
}

internal val professionalSectionLabel: @Composable LazyItemScope.() -> Unit = {
    SectionLabel("Профессиональное")
}

internal val portfolioSectionLabel: @Composable LazyItemScope.() -> Unit = {
    SectionLabel("Портфолио")
}

/**
 * Only this button text is semi-bold; the other three use the default weight.
 */
internal val addWorkButtonContent: @Composable RowScope.() -> Unit = {
    Text("Добавить работу", fontWeight = FontWeight.SemiBold)
}

internal val editButtonContent: @Composable RowScope.() -> Unit = {
    Text("Изменить")
}

internal val deleteButtonContent: @Composable RowScope.() -> Unit = {
    Text("Удалить")
}

internal val cancelButtonContent: @Composable RowScope.() -> Unit = {
    Text("Отмена")
}
