/*
 * Holds the fixed composable pieces of the chat info screen: empty-list placeholders, icons,
 * spacers and menu texts. Each is a lambda kept in a val, so it is built once when the object is
 * first used and every read returns that same instance. Callers pass these values as content
 * parameters instead of writing lambdas inline. None of them takes arguments or holds state, so
 * reading them in any order is fine.
 */
package com.gr.buirai.ui.screens.chat

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Image
import androidx.compose.material.icons.filled.InsertDriveFile
import androidx.compose.material.icons.filled.Link
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import coil.compose.AsyncImagePainter
import coil.compose.SubcomposeAsyncImageContent
import coil.compose.SubcomposeAsyncImageScope

internal object ChatInfoScreenSingletons {
    /**
     * The LazyItemScope receiver lets this value be passed straight to a lazy list's item content.
     * It hands a fixed Russian text to SimplePlaceholder, and so do the other placeholders.
     */
    internal val noMediaPlaceholder: @Composable LazyItemScope.() -> Unit = {

        SimplePlaceholder("Медиа пока нет")
    }
    internal val noFilesPlaceholder: @Composable LazyItemScope.() -> Unit = {

        SimplePlaceholder("Файлов пока нет")
    }
    /**
     * contentDescription is null, so accessibility services skip this icon, and linkIcon works the
     * same way. The FF at the start of the ARGB colour makes the tint fully opaque.
     */
    internal val fileIcon: @Composable () -> Unit = {

        Icon(
            imageVector = Icons.Default.InsertDriveFile,
            contentDescription = null,
            tint = androidx.compose.ui.graphics.Color(0xFF1E4FBF)
        )
    }
    internal val noLinksPlaceholder: @Composable LazyItemScope.() -> Unit = {

        SimplePlaceholder(
            "Ссылок пока нет"
        )
    }
    internal val linkIcon: @Composable () -> Unit = {

        Icon(
            imageVector = Icons.Default.Link,
            contentDescription = null,
            tint = androidx.compose.ui.graphics.Color(0xFF1565C0)
        )
    }
    /**
     * Only the Success state draws the loaded picture. The Loading, Error and Empty states all
     * fall through to the grey box.
     */
    internal val mediaImageContent: @Composable SubcomposeAsyncImageScope.() -> Unit = {

        if (painter.state is AsyncImagePainter.State.Success) {
            SubcomposeAsyncImageContent()
        } else {
            // Grey box with an image icon while the picture is loading or failed
            Box(
                modifier = Modifier.fillMaxSize().background(Color(0xFFEFEFEF)),
                contentAlignment = Alignment.Center
            ) {
                Icon(
                    imageVector = Icons.Default.Image,
                    contentDescription = null,
                    modifier = Modifier.size(24.dp),
                    tint = Color(0xFFBDBDBD)
                )
            }
        }
    }
    /**
     * This spacer has the same 6.dp height as linksTopSpacer, but it is a separate value, so one
     * can change without the other.
     */
    internal val filesTopSpacer: @Composable LazyItemScope.() -> Unit = {

            Spacer(modifier = Modifier.height(6.dp))
    }
    internal val linksTopSpacer: @Composable LazyItemScope.() -> Unit = {

        Spacer(modifier = Modifier.height(6.dp))
    }
    /**
     * Unlike the file and link icons, this icon has a description, so screen readers announce the
     * menu button.
     */
    internal val memberMenuIcon: @Composable () -> Unit = {

        Icon(
            imageVector = Icons.Default.MoreVert,
            contentDescription = "Меню"
        )
    }
    internal val changeRoleText: @Composable () -> Unit = {

        Text(text = "Изменить роль")
    }
    internal val removeFromGroupText: @Composable () -> Unit = {

        Text(text = "Исключить из группы")
    }
    internal val searchUsersPlaceholder: @Composable () -> Unit = {

        Text(text = "Поиск пользователей")
    }
}
