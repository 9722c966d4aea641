/*
 * Supplies the chat screen's fixed labels, icons and list-item content as composable lambdas
 * stored in an object, so each property is built once and every caller receives the same lambda
 * instance on each recomposition. Each lambda's receiver matches the slot it fills: no receiver
 * for titles, icons and placeholders, RowScope for button content, and LazyItemScope for lazy list
 * items. Nothing here holds state or needs a call order.
 */
package com.gr.buirai.ui.screens.chat

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Being an object, its properties are initialized together on first access.
 */
internal object ChatScreenSingletons {
    val chooseExecutorLabel: @Composable () -> Unit = {
        Text("Выбрать исполнителя")
    }

    val deleteDialogTitle: @Composable () -> Unit = {
        Text("Удалить сообщение?")
    }

    val deleteDialogText: @Composable () -> Unit = {
        Text("Сообщение будет удалено для всех участников чата.")
    }

    /**
     * The RowScope receiver lets this be passed directly as a Material 3 button's content, and the
     * red text marks the destructive action in the delete dialog.
     */
    val deleteButtonLabel: @Composable RowScope.() -> Unit = {
        Text("Удалить", color = Color(0xFFD32F2F))
    }

    val cancelButtonLabel: @Composable RowScope.() -> Unit = {
        Text("Отмена")
    }

    val backIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.ArrowBack,
            contentDescription = "Назад"
        )
    }

    val menuIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.MoreVert,
            contentDescription = "Меню"
        )
    }

    /**
     * The green tint sets the review action apart from the untinted back and menu icons.
     */
    val reviewIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.CheckCircle,
            contentDescription = "Оставить отзыв",
            tint = Color(0xFF4CAF50)
        )
    }

    val leaveReviewButtonLabel: @Composable RowScope.() -> Unit = {
        Text("Оставить отзыв", fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
    }

    /**
     * Differs from backIcon only by its fixed grey tint.
     */
    val reviewBackIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.ArrowBack,
            contentDescription = "Назад",
            tint = Color(0xFF555555)
        )
    }

    val reviewPlaceholder: @Composable () -> Unit = {
        Text("Напишите отзыв (необязательно)")
    }

    val sendReviewButtonLabel: @Composable RowScope.() -> Unit = {
        Text("Отправить отзыв", fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
    }

    // Loading indicator shown as a list item while older messages are fetched
    val loadingMoreItem: @Composable LazyItemScope.() -> Unit = {
        Box(
            modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp),
            contentAlignment = Alignment.Center
        ) {
            // A 24 dp spinner with a 2 dp stroke keeps this row short inside the 8 dp vertical
            // padding.
            CircularProgressIndicator(
                modifier = Modifier.size(24.dp),
                color = InkTertiary,
                strokeWidth = 2.dp
            )
        }
    }

    /**
     * A small, letter-spaced section heading placed as an item inside a lazy list.
     */
    val managementHeader: @Composable LazyItemScope.() -> Unit = {
        Text(
            "Управление",
            color = InkTertiary,
            fontSize = 11.sp,
            fontWeight = FontWeight.SemiBold,
            letterSpacing = 0.4.sp
        )
    }
}
