/*
 * Holds reusable composable lambdas that serve as slot content: spacers at the ends of a lazy
 * list, a round speech-bubble badge, a button label and the content of a Coil subcompose image.
 * Each is a val in an object, so the same lambda instance is reused wherever it is passed. The
 * receiver type of each lambda ties it to a kind of slot: LazyItemScope for list items,
 * ColumnScope, RowScope and SubcomposeAsyncImageScope.
 */
package com.gr.buirai.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Image
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImagePainter
import coil.compose.SubcomposeAsyncImageContent
import coil.compose.SubcomposeAsyncImageScope

object FreelancerDetailsScreenSingletons {
    /**
     * A zero-height item: it fills a list slot but adds no vertical space.
     */
    internal val topSpacer: @Composable LazyItemScope.() -> Unit =
        @Composable { Spacer(modifier = Modifier.height(0.dp)) }

    /**
     * Leaves 40dp of empty space after the last list item.
     */
    internal val bottomSpacer: @Composable LazyItemScope.() -> Unit =
        @Composable { Spacer(modifier = Modifier.height(40.dp)) }

    internal val reviewIcon: @Composable ColumnScope.() -> Unit =
        @Composable {
            // The outer Box only centres the 44dp circle within the space it is given.
            Box(
                contentAlignment = Alignment.Center,
            ) {
                // Order matters: clip comes before background so the grey fill follows the circle,
                // and the border is drawn with the same CircleShape on top of it.
                Box(
                    modifier =
                        Modifier
                            .size(44.dp)
                            .clip(CircleShape)
                            .background(Color(0xFFEDEDED))
                            .border(1.dp, Color(0xFFE2E2E2), CircleShape),
                    contentAlignment = Alignment.Center,
                ) {
                    Text(
                        text = "💬",
                        fontSize = 16.sp,
                    )
                }
            }
        }

    /**
     * The RowScope receiver matches a row-based slot such as a button's content; the label is a
     * fixed literal, not a string resource.
     */
    internal val writeButtonText: @Composable RowScope.() -> Unit =
        @Composable {
            Text(
                text = "Написать",
                fontSize = 13.sp,
                fontWeight = FontWeight.SemiBold,
            )
        }

    /**
     * Every state other than Success (loading, error or empty) keeps the placeholder, so a failed
     * load shows the icon and not the image.
     */
    internal val imageLoadingContent: @Composable SubcomposeAsyncImageScope.() -> Unit =
        @Composable {
            // Show the loaded image, otherwise a placeholder icon.
            when (painter.state) {
                is AsyncImagePainter.State.Success -> SubcomposeAsyncImageContent()
                else ->
                    Box(
                        modifier = Modifier.fillMaxSize(),
                        contentAlignment = Alignment.Center,
                    ) {
                        // The null content description means accessibility services skip this
                        // decorative icon.
                        Icon(
                            Icons.Default.Image,
                            null,
                            modifier = Modifier.size(22.dp),
                            tint = Color(0xFFBDBDBD),
                        )
                    }
            }
        }
}
