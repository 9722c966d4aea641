/*
 * Composable lambdas are kept as values in one object, so each is built once when the object is
 * first used and every read returns that same instance. Receiver types fix where each can go:
 * lazy-list items, row content, column content, or Coil's subcompose image content. Texts are
 * fixed literals, with no user data.
 */
package com.gr.buirai.ui.screens.profile

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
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

internal object ProfileScreenSingletons {
    /**
     * A zero-height spacer takes a list item slot but adds no vertical space.
     */
    val topSpacer: @Composable LazyItemScope.() -> Unit = {
        Spacer(modifier = Modifier.height(0.dp))
    }
    val bioPlaceholder: @Composable () -> Unit = {
        Text("Напишите о себе...")
    }
    /**
     * The same content as contactsSaveLabel, but a separate instance, so the two can be changed
     * independently.
     */
    val rowSaveLabel: @Composable RowScope.() -> Unit = {
        Text("Сохранить", fontWeight = FontWeight.SemiBold)
    }
    val phoneLabel: @Composable () -> Unit = {
        Text("Phone")
    }
    /**
     * Renders the literal "phone", not a stored number; usernameValue and emailValue are fixed
     * strings in the same way.
     */
    val phoneValue: @Composable () -> Unit = {
        Text("phone")
    }
    val telegramLabel: @Composable () -> Unit = {
        Text("Telegram")
    }
    val usernameValue: @Composable () -> Unit = {
        Text("@username")
    }
    val emailLabel: @Composable () -> Unit = {
        Text("Почта")
    }
    val emailValue: @Composable () -> Unit = {
        Text("mail@example.com")
    }
    val contactsSaveLabel: @Composable RowScope.() -> Unit = {
        Text("Сохранить", fontWeight = FontWeight.SemiBold)
    }
    val bottomSpacer: @Composable LazyItemScope.() -> Unit = {
        Spacer(modifier = Modifier.height(40.dp))
    }
    /**
     * Only the Success state of painter.state draws the loaded image; loading, error and empty
     * states all fall through to the gray icon.
     */
    val avatarLoading: @Composable SubcomposeAsyncImageScope.() -> Unit = {
            if (painter.state is AsyncImagePainter.State.Success) {
                SubcomposeAsyncImageContent()
            } else {
                // fillMaxSize lets Alignment.Center place the 22dp icon in the middle of whatever
                // bounds the image was given.
                Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    Icon(
                        Icons.Default.Image,
                        contentDescription = null,
                        modifier = Modifier.size(22.dp),
                        tint = Color(0xFFBDBDBD)
                    )
                }
            }
        }
    val avatarPlaceholderCard: @Composable ColumnScope.() -> Unit = {
            Box(contentAlignment = Alignment.Center) {
                // clip comes before background so the fill is circular; border takes its own
                // CircleShape, so its outline is also round.
                Box(
                    Modifier
                        .size(44.dp)
                        .clip(CircleShape)
                        .background(Color(0xFFEDEDED))
                        .border(1.dp, Color(0xFFE2E2E2), CircleShape),
                    contentAlignment = Alignment.Center
                ) {
                    // A 16sp emoji is centered in the 44dp circle.
                    Text("💬", fontSize = 16.sp)
                }
            }
        }
}
