/*
 * Draws one row of the chat list. It shows the chat's avatar or icon, its name and last-message
 * time, the last message, and an unread count. The row reacts to both tap and long press through a
 * single combinedClickable. A selection mode adds a check mark on the avatar and tints the
 * selected row, while the caller keeps track of which chats are selected. A divider is emitted
 * after every row.
 */
package com.gr.buirai.ui.screens.chat

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImagePainter
import coil.compose.SubcomposeAsyncImage
import coil.compose.SubcomposeAsyncImageContent
import com.gr.buirai.models.ui.ChatUi

@Composable
fun ChatItem(
    chat: ChatUi,
    isSelectionMode: Boolean,
    isSelected: Boolean,
    enabled: Boolean,
    onClick: () -> Unit,
    onLongClick: () -> Unit,
) {
    // The newest avatar wins; without one the chat's own icon is drawn.
    val avatarUrl = chat.avatarsAttachment?.lastOrNull()?.url

    // enabled = false turns off both tap and long press together. The pink background follows
    // isSelected alone, even outside selection mode.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(if (isSelected) Color(0xFFFBECEC) else Color.White)
            .combinedClickable(enabled = enabled, onLongClick = onLongClick, onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A Box stacks the selection mark on top of the avatar. The mark is aligned to the
        // avatar's bottom-end corner.
        Box {
            if (avatarUrl.isNullOrBlank()) {
                ChatIconAvatar(chat)
            } else {
                // Any state other than Success, whether loading or failed, falls back to
                // ChatIconAvatar. A chat whose picture cannot load looks the same as one without
                // an avatar.
                SubcomposeAsyncImage(
                    model = avatarUrl,
                    contentDescription = chat.name,
                    modifier = Modifier.size(52.dp).clip(CircleShape),
                    contentScale = ContentScale.Crop,
                ) {
                    if (painter.state is AsyncImagePainter.State.Success) {
                        SubcomposeAsyncImageContent()
                    } else {
                        ChatIconAvatar(chat)
                    }
                }
            }
            // The mark is drawn only in selection mode. Outside it, isSelected changes nothing but
            // the row background.
            if (isSelectionMode) {
                // The mark sits on the avatar's corner: filled when selected, an empty ring otherwise.
                Box(
                    modifier = Modifier
                        .align(Alignment.BottomEnd)
                        .size(20.dp)
                        .clip(CircleShape)
                        .background(if (isSelected) Color(0xFFCF2A2A) else Color.White)
                        .border(1.5.dp, if (isSelected) Color.White else InkTertiary, CircleShape),
                    contentAlignment = Alignment.Center,
                ) {
                    if (isSelected) {
                        Icon(Icons.Default.Check, contentDescription = "Выбран", modifier = Modifier.size(14.dp), tint = Color.White)
                    }
                }
            }
        }
        Spacer(Modifier.width(12.dp))
        Column(modifier = Modifier.weight(1f)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // weight(1f) lets the name take the remaining width and cut with an ellipsis, so
                // the time on the right always keeps its full width.
                Text(
                    chat.name,
                    modifier = Modifier.weight(1f),
                    fontSize = 15.sp,
                    fontWeight = FontWeight.SemiBold,
                    color = Ink,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                Spacer(Modifier.width(8.dp))
                Text(shortTime(chat.lastMessageTime), fontSize = 12.sp, color = InkTertiary, maxLines = 1)
            }
            Spacer(Modifier.height(4.dp))
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    chat.lastMessage,
                    modifier = Modifier.weight(1f),
                    fontSize = 13.sp,
                    color = InkSecondary,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                // The badge and its spacer are added only for a positive count. A zero count
                // leaves the last message the whole width.
                if (chat.unreadMessagesCount > 0) {
                    Spacer(Modifier.width(8.dp))
                    UnreadBadge(chat.unreadMessagesCount)
                }
            }
        }
    }
    // The divider sits after the Row rather than inside it, so the selection background does not
    // cover it and it stays full width.
    HorizontalDivider(color = Color(0xFFEDEDED), thickness = 1.dp)
}

/**
 * Uses the same 52dp circle as the loaded image. Swapping between icon and picture therefore does
 * not change the row's height or the text position.
 */
@Composable
private fun ChatIconAvatar(chat: ChatUi) {
    Box(
        modifier = Modifier
            .size(52.dp)
            .clip(CircleShape)
            .background(Color(0xFFF7F7F8)),
        contentAlignment = Alignment.Center,
    ) {
        Icon(chat.icon, contentDescription = null, modifier = Modifier.size(26.dp), tint = InkTertiary)
    }
}
