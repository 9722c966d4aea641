/*
 * Renders one order as a scrolling details page, with a bottom bar where the user can respond to
 * someone else's order. The caller passes in an OrderDetailsUi and gets back the response text
 * through onSendResponse. The caller does the sending and reports progress and errors through
 * isSendingResponse and sendErrorMessage. Whether the form is open and what is typed are kept
 * here, in remembered state. Each section is built from small private composables and the shared
 * color constants, and sections are skipped when their data is blank or empty.
 */
package com.gr.buirai.ui.screens.catalog

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage

/**
 * Every display field is an already formatted string. level may carry the prefix "Уровень: ",
 * which is stripped before display. The author value "Не указан" hides the client section like a
 * blank author would. A null authorId makes the author row non-clickable.
 */
data class OrderDetailsUi(
    val id: String,
    val title: String,
    val author: String,
    val authorId: Int? = null,
    val authorAvatarUrl: String? = null,
    val description: String,
    val specializations: List<String>,
    val level: String,
    val date: String,
    val responses: String,
    val isMine: Boolean = false,
    val price: String? = null,
    val deadline: String? = null
)

/**
 * These colors are internal so that other files in the module can share them;
 * OrderDetailsUiSingletons uses InkTertiary for the placeholder.
 */
internal val Red = Color(0xFFE53935)
internal val InkPrimary = Color(0xFF111418)
internal val InkSecondary = Color(0xFF5E6472)
internal val InkTertiary = Color(0xFF9AA0AB)
internal val SurfaceAlt = Color(0xFFF7F7F8)
internal val BorderColor = Color(0xFFEBEBED)

/**
 * Sending is delegated: the screen only calls onSendResponse and then reflects the
 * isSendingResponse and sendErrorMessage values the caller passes back on recomposition.
 */
@Composable
fun OrderDetailsScreen(
    order: OrderDetailsUi,
    onSendResponse: (String) -> Unit = {},
    isSendingResponse: Boolean = false,
    sendErrorMessage: String? = null,
    onOpenAuthorProfile: ((Int) -> Unit)? = null,
) {
    // Plain remember keeps these across recompositions but not across configuration changes.
    // Sending leaves both as they are; only Cancel closes the form and clears the text.
    var showResponseForm by remember { mutableStateOf(false) }
    var responseText by remember { mutableStateOf("") }

    // imePadding shrinks the box above the soft keyboard so the text field and bottom bar stay
    // visible. The Box lets the bar overlay the scrolling column.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .imePadding()
            .background(Color.White)
    ) {
        // The 80.dp bottom padding lets the last section scroll clear of the bar: a 48.dp button
        // plus 12.dp padding above and below is 72.dp, plus the 1.dp border. The padding stays
        // even when isMine hides the bar.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(bottom = 80.dp)
        ) {
            // Level + date
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp)
                    .padding(top = 16.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                LevelBadge(order.level)
                // The weighted spacer pushes the date to the right edge, even when LevelBadge
                // emits nothing.
                Spacer(Modifier.weight(1f))
                Text(order.date, fontSize = 12.sp, color = InkTertiary)
            }

            // Title
            Text(
                text = order.title,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp)
                    .padding(top = 10.dp),
                fontSize = 22.sp,
                fontWeight = FontWeight.Bold,
                color = InkPrimary,
                letterSpacing = (-0.4).sp,
                lineHeight = 28.sp,
            )

            // Price + Deadline row
            if (!order.price.isNullOrBlank() || !order.deadline.isNullOrBlank()) {
                // The padding before clip acts as an outer margin and the padding after background
                // acts as inner spacing, so only the inner area is tinted.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 16.dp)
                        .padding(top = 16.dp)
                        .clip(RoundedCornerShape(14.dp))
                        .background(SurfaceAlt)
                        .padding(14.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    if (!order.price.isNullOrBlank()) {
                        // Both columns use weight 1f, so they split the width evenly. When only
                        // one of them is present, it takes the whole row.
                        Column(modifier = Modifier.weight(1f)) {
                            Text("БЮДЖЕТ", fontSize = 10.sp, color = InkTertiary, fontWeight = FontWeight.Medium, letterSpacing = 0.5.sp)
                            // The price string is shown as given, with " ₽" appended; for example
                            // "5000" becomes "5000 ₽", and no number formatting is applied.
                            Text("${order.price} ₽", fontSize = 20.sp, fontWeight = FontWeight.Bold, color = InkPrimary, letterSpacing = (-0.3).sp, modifier = Modifier.padding(top = 2.dp))
                        }
                    }
                    if (!order.price.isNullOrBlank() && !order.deadline.isNullOrBlank()) {
                        // The 1.dp divider appears only when both price and deadline are shown.
                        Box(Modifier.width(1.dp).height(40.dp).background(BorderColor))
                    }
                    if (!order.deadline.isNullOrBlank()) {
                        // The start padding spaces the deadline away from the divider, so it is
                        // zero when there is no price and so no divider.
                        Column(modifier = Modifier.weight(1f).padding(start = if (!order.price.isNullOrBlank()) 14.dp else 0.dp)) {
                            Text("ДЕДЛАЙН", fontSize = 10.sp, color = InkTertiary, fontWeight = FontWeight.Medium, letterSpacing = 0.5.sp)
                            Text("до ${order.deadline}", fontSize = 15.sp, fontWeight = FontWeight.SemiBold, color = InkPrimary, modifier = Modifier.padding(top = 4.dp))
                        }
                    }
                }
            }

            // Description
            if (order.description.isNotBlank()) {
                DetailSection(title = "Описание") {
                    Text(order.description, fontSize = 14.sp, color = InkSecondary, lineHeight = 21.sp)
                }
            }

            // Categories
            if (order.specializations.isNotEmpty()) {
                DetailSection(title = "Категории") {
                    FlowRow(
                        horizontalArrangement = Arrangement.spacedBy(6.dp),
                        verticalArrangement = Arrangement.spacedBy(6.dp),
                    ) {
                        // FlowRow wraps chips onto new lines as the width runs out. Each list
                        // entry becomes one chip, and duplicates appear twice.
                        order.specializations.forEach { SpecChip(it) }
                    }
                }
            }

            // Client
            if (!order.isMine && order.author.isNotBlank() && order.author != "Не указан") {
                // This section is shown only for other people's orders, with a non-blank author
                // that is not the placeholder "Не указан".
                DetailSection(title = "Заказчик") {
                    // The row is clickable only when both the id and the callback exist; otherwise
                    // a plain Modifier leaves it inert with no ripple.
                    val authorClickModifier = if (order.authorId != null && onOpenAuthorProfile != null) {
                        Modifier.clickable { onOpenAuthorProfile(order.authorId) }
                    } else Modifier

                    // The clip comes before the clickable modifier, so the ripple stays inside the
                    // rounded corners. The padding comes after it, so the whole padded area
                    // responds to taps.
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clip(RoundedCornerShape(14.dp))
                            .border(1.dp, BorderColor, RoundedCornerShape(14.dp))
                            .then(authorClickModifier)
                            .padding(12.dp),
                        horizontalArrangement = Arrangement.spacedBy(12.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        AuthorAvatar(order.authorAvatarUrl, modifier = Modifier.size(40.dp))
                        Text(
                            text = order.author,
                            fontSize = 14.sp,
                            fontWeight = FontWeight.SemiBold,
                            color = InkPrimary,
                            modifier = Modifier.weight(1f),
                        )
                    }
                }
            }

            // Stats
            DetailSection(title = "Статистика") {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    // A blank responses string shows as "—" through StatBox.
                    StatBox("Откликов", order.responses, modifier = Modifier.weight(1f))
                    // The same prefix is stripped here as in LevelBadge, but without trim, so
                    // surrounding spaces are kept.
                    StatBox("Уровень", order.level.removePrefix("Уровень: "), modifier = Modifier.weight(1f))
                }
            }

            // Response form
            if (!order.isMine && showResponseForm) {
                // The form appears only after the user taps the respond button, and never for the
                // user's own orders.
                DetailSection(title = "Ваш отклик") {
                    OutlinedTextField(
                        value = responseText,
                        onValueChange = { responseText = it },
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(160.dp),
                        placeholder = OrderDetailsUiSingletons.responsePlaceholder,
                        shape = RoundedCornerShape(12.dp),
                    )
                    // The error stays under the field for as long as the caller keeps passing it;
                    // typing does not clear it.
                    if (!sendErrorMessage.isNullOrBlank()) {
                        Text(sendErrorMessage, fontSize = 13.sp, color = Red, modifier = Modifier.padding(top = 8.dp))
                    }
                }
            }
        }

        // Bottom bar
        if (!order.isMine) {
            // The bar is aligned to the bottom of the Box and drawn over the column. Its white
            // background hides the content scrolling beneath it.
            Box(
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .fillMaxWidth()
                    .background(Color.White)
                    .border(1.dp, BorderColor, RoundedCornerShape(0.dp))
                    .padding(horizontal = 16.dp, vertical = 12.dp),
            ) {
                // With the form closed, the bar offers a single button that opens it. With the
                // form open, it offers Cancel and Send.
                if (!showResponseForm) {
                    Button(
                        onClick = { showResponseForm = true },
                        modifier = Modifier.fillMaxWidth().height(48.dp),
                        shape = RoundedCornerShape(14.dp),
                        colors = ButtonDefaults.buttonColors(containerColor = Red, contentColor = Color.White),
                        content = OrderDetailsUiSingletons.respondButtonText,
                    )
                } else {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(10.dp),
                        verticalAlignment = Alignment.Top,
                    ) {
                        // Cancel both closes the form and discards the typed text.
                        Button(
                            onClick = { showResponseForm = false; responseText = "" },
                            modifier = Modifier.height(48.dp),
                            shape = RoundedCornerShape(14.dp),
                            colors = ButtonDefaults.buttonColors(containerColor = SurfaceAlt, contentColor = InkPrimary),
                            content = OrderDetailsUiSingletons.cancelButtonText,
                        )
                        // Send is disabled for empty or whitespace-only text such as "  ", and
                        // while isSendingResponse is true, so a second tap cannot submit again
                        // mid-send.
                        val canSend = responseText.isNotBlank() && !isSendingResponse
                        // The text is passed exactly as typed, without trimming.
                        Button(
                            onClick = { onSendResponse(responseText) },
                            modifier = Modifier.weight(1f).height(48.dp),
                            enabled = canSend,
                            shape = RoundedCornerShape(14.dp),
                            colors = ButtonDefaults.buttonColors(containerColor = Red, contentColor = Color.White),
                        ) {
                            // The label changes to the sending text while the caller reports a
                            // send in progress.
                            Text(
                                text = if (isSendingResponse) "Отправка..." else "Отправить",
                                fontSize = 15.sp,
                                fontWeight = FontWeight.SemiBold,
                            )
                        }
                    }
                }
            }
        }
    }
}

// ── Section wrapper ───────────────────────────────────────────────────────────

@Composable
private fun DetailSection(
    title: String,
    content: @Composable ColumnScope.() -> Unit,
) {
    // Every section gets the same 16.dp side inset and 22.dp gap above it. The content runs in a
    // ColumnScope, so callers can use column modifiers inside it.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp)
            .padding(top = 22.dp),
    ) {
        Text(
            text = title,
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold,
            color = InkPrimary,
            modifier = Modifier.padding(bottom = 10.dp),
        )
        content()
    }
}

// ── StatBox ───────────────────────────────────────────────────────────────────

@Composable
private fun StatBox(label: String, value: String, modifier: Modifier = Modifier) {
    // The caller's modifier is applied first, so a weight passed in sizes the outer box before the
    // clip, border and padding.
    Column(
        modifier = modifier
            .clip(RoundedCornerShape(12.dp))
            .border(1.dp, BorderColor, RoundedCornerShape(12.dp))
            .padding(horizontal = 12.dp, vertical = 10.dp),
    ) {
        Text(label, fontSize = 11.sp, color = InkTertiary, fontWeight = FontWeight.Medium)
        // A blank value becomes "—". Long values are kept to a single line and ellipsized, so they
        // cannot grow the box taller.
        Text(
            text = value.ifBlank { "—" },
            fontSize = 18.sp,
            fontWeight = FontWeight.Bold,
            color = InkPrimary,
            letterSpacing = (-0.2).sp,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier.padding(top = 2.dp),
        )
    }
}

// ── LevelBadge ────────────────────────────────────────────────────────────────

@Composable
private fun LevelBadge(level: String) {
    // For example, "Уровень: Middle " becomes "Middle".
    val text = level.removePrefix("Уровень: ").trim()
    // A blank level makes the badge emit nothing at all.
    if (text.isBlank()) return
    // The match is a case-insensitive substring test, and the first match wins. "junior+" gets the
    // Junior colors, and "Middle/Senior" gets the Middle colors because Middle is checked before
    // Senior. Anything else falls back to neutral colors.
    val (bg, fg) = when {
        text.contains("Junior", ignoreCase = true) -> Color(0xFFE8F1FF) to Color(0xFF1D6FE0)
        text.contains("Middle", ignoreCase = true) -> Color(0xFFF3EDFF) to Color(0xFF6B4CE0)
        text.contains("Senior", ignoreCase = true) -> Color(0xFFFFF2E5) to Color(0xFFE06C1D)
        else -> SurfaceAlt to InkSecondary
    }
    Box(
        modifier = Modifier
            .clip(RoundedCornerShape(6.dp))
            .background(bg)
            .padding(horizontal = 8.dp, vertical = 3.dp),
    ) {
        Text(text, fontSize = 11.sp, fontWeight = FontWeight.SemiBold, color = fg, letterSpacing = 0.2.sp)
    }
}

// ── AuthorAvatar ──────────────────────────────────────────────────────────────

@Composable
private fun AuthorAvatar(avatarUrl: String?, modifier: Modifier = Modifier) {
    // A URL that is null or blank skips image loading and goes straight to the placeholder circle.
    if (!avatarUrl.isNullOrBlank()) {
        // Coil loads the URL asynchronously. The grey circle is drawn behind the image and shows
        // until the image paints. Crop fills the circle without distortion.
        AsyncImage(
            model = avatarUrl,
            contentDescription = "Автор",
            modifier = modifier
                .clip(CircleShape)
                .background(Color(0xFFEFEFEF)),
            contentScale = ContentScale.Crop,
        )
    } else {
        // The fallback keeps the same size, shape and background as the image path, so the row
        // layout does not shift.
        Box(
            modifier = modifier
                .clip(CircleShape)
                .background(Color(0xFFEFEFEF)),
            contentAlignment = Alignment.Center,
        ) {
            Text("?", fontSize = 16.sp, color = InkSecondary)
        }
    }
}

// ── SpecChip ──────────────────────────────────────────────────────────────────

@Composable
private fun SpecChip(text: String) {
    // A 999.dp corner radius is larger than half of any chip's height, so it produces a full pill
    // shape.
    Box(
        modifier = Modifier
            .clip(RoundedCornerShape(999.dp))
            .background(SurfaceAlt)
            .border(1.dp, BorderColor, RoundedCornerShape(999.dp))
            .padding(horizontal = 12.dp, vertical = 6.dp),
    ) {
        Text(text, fontSize = 12.sp, color = InkSecondary, fontWeight = FontWeight.Medium)
    }
}
