/*
 * Keeps composable slot lambdas for a portfolio-work edit form as fixed values in an object, so
 * each call site reuses the same lambda instance instead of building a new one on every
 * recomposition. Most entries render one text. The rest supply an icon, or a placeholder shown
 * while a remote image loads.
 */
package com.gr.buirai.ui.screens.profile

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DateRange
import androidx.compose.material.icons.filled.Image
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImagePainter
import coil.compose.SubcomposeAsyncImageContent
import coil.compose.SubcomposeAsyncImageScope

/** ComposableSingletons for EditPortfolioWorkScreen */
internal object EditPortfolioWorkScreenSingletons {
    // Labels & Placeholders
    internal val descriptionLabel: @Composable () -> Unit = {
        Text("Описание работы")
    }

    internal val linkLabel: @Composable () -> Unit = {
        Text("Ссылка")
    }

    internal val linkPlaceholder: @Composable () -> Unit = {
        Text("https://...")
    }

    internal val dateLabel: @Composable () -> Unit = {
        Text("Дата")
    }

    internal val dateValue: @Composable () -> Unit = {
        Text("2026-02-07")
    }

    /**
     * The content description gives screen readers spoken text for an icon that has no visible
     * label.
     */
    internal val selectDateIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.DateRange,
            contentDescription = "Выбрать дату"
        )
    }

    /**
     * Draws the loaded image only when the painter state is Success. Loading, Error and Empty all
     * fall to the else branch, so a failed load keeps showing the placeholder icon rather than a
     * blank area.
     */
    internal val imageLoadingContent: @Composable SubcomposeAsyncImageScope.() -> Unit = {
        when (painter.state) {
            is AsyncImagePainter.State.Success -> SubcomposeAsyncImageContent()
            else -> {
                Box(
                    modifier = Modifier.fillMaxSize(),
                    contentAlignment = Alignment.Center
                ) {
                    // A null content description marks this icon as decorative, so accessibility
                    // services skip it.
                    Icon(
                        imageVector = Icons.Default.Image,
                        contentDescription = null,
                        modifier = Modifier.size(28.dp),
                        tint = Color(0xFFBDBDBD)
                    )
                }
            }
        }
    }

    /**
     * The RowScope receiver matches the content slot type of Material 3 buttons, so this lambda
     * can be passed directly as a button's content.
     */
    internal val saveButtonText: @Composable (RowScope.() -> Unit) = {
        Text("Сохранить", fontWeight = FontWeight.SemiBold)
    }

    internal val okButtonText: @Composable (RowScope.() -> Unit) = {
        Text("Ок")
    }

    internal val cancelButtonText: @Composable (RowScope.() -> Unit) = {
        Text("Отмена")
    }

    internal val categoryLabel: @Composable () -> Unit = {
        Text("Категория")
    }
}
