/*
 * Renders a tappable order summary card in Compose. It stacks a header row of status and level
 * badges, the title, an optional description, up to three tag chips, a divider, and a footer with
 * the price on the left and deadline, response count and date on the right. Optional text that is
 * null or blank drops its element. The two private badge composables choose their colours by
 * case-insensitive substring matching on their labels and fall back to the neutral palette pair
 * when nothing matches.
 */
package com.gr.buirai.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * This palette is shared with the badges, whose fallback colours reuse SurfaceAlt and
 * InkSecondary, and with the freelancer card and details in this package.
 */
internal val InkPrimary = Color(0xFF111418)
internal val InkSecondary = Color(0xFF5E6472)
/**
 * In this card this is the faintest text colour, used only for the budget caption under the price
 * and for the date.
 */
internal val InkTertiary = Color(0xFF9AA0AB)
internal val BorderColor = Color(0xFFEBEBED)
internal val SurfaceAlt = Color(0xFFF7F7F8)

/**
 * Of the text parameters, only title and responsesCount are always rendered. The others disappear
 * when blank, and deadline, price, date and statusLabel also disappear when null.
 */
@Composable
fun StickerOrderCard(
    title: String,
    minLevel: String,
    description: String,
    deadline: String? = null,
    price: String? = null,
    responsesCount: String,
    date: String? = null,
    statusLabel: String? = null,
    tags: List<String> = emptyList(),
    onClick: () -> Unit = {}
) {
    // Clipping comes before background and border so the white fill stays inside the rounded
    // corners. Clickable comes before padding, so the whole card, padding included, receives taps.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(16.dp))
            .background(Color.White)
            .border(1.dp, BorderColor, RoundedCornerShape(16.dp))
            .clickable(onClick = onClick)
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp)
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            if (!statusLabel.isNullOrBlank()) {
                OrderStatusBadge(label = statusLabel)
            } else {
                // With no status, a weighted spacer takes the free width and pushes the level
                // badge to the right end. SpaceBetween alone would place a single child at the
                // start.
                Spacer(modifier = Modifier.weight(1f))
            }

            if (minLevel.isNotBlank()) {
                OrderLevelBadge(level = minLevel)
            }
        }

        // The title is always shown, even when empty, and is clamped to two lines with an
        // ellipsis.
        Text(
            text = title,
            color = InkPrimary,
            fontSize = 19.sp,
            fontWeight = FontWeight.SemiBold,
            letterSpacing = (-0.3).sp,
            lineHeight = 26.sp,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis
        )

        if (description.isNotBlank()) {
            Text(
                text = description,
                color = InkSecondary,
                fontSize = 14.sp,
                lineHeight = 21.sp,
                maxLines = 3,
                overflow = TextOverflow.Ellipsis
            )
        }

        if (tags.isNotEmpty()) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.Top
            ) {
                // Only the first three tags are drawn and the rest are dropped. The Row does not
                // wrap, so wide tags near the end get squeezed by the card width. A 999.dp radius
                // exceeds half the chip height, which yields a pill shape.
                tags.take(3).forEach { tag ->
                    Box(
                        modifier = Modifier
                            .clip(RoundedCornerShape(999.dp))
                            .background(SurfaceAlt)
                            .border(1.dp, BorderColor, RoundedCornerShape(999.dp))
                            .padding(horizontal = 10.dp, vertical = 5.dp)
                    ) {
                        Text(
                            text = tag,
                            color = InkSecondary,
                            fontSize = 12.sp,
                            fontWeight = FontWeight.Medium,
                            maxLines = 1
                        )
                    }
                }
            }
        }

        // This is a 1.dp tall full-width box used as a divider between content and footer, and it
        // is drawn even when no tags or description exist.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(1.dp)
                .background(BorderColor)
        )

        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // As in the header, a blank price is replaced by a weighted spacer so the right-hand
            // column stays against the right edge.
            if (!price.isNullOrBlank()) {
                Column {
                    // The price string is inserted verbatim before the currency sign, so "1500"
                    // becomes "1500 ₽". Any digit grouping must already be in the argument.
                    Text(
                        text = "$price ₽",
                        color = InkPrimary,
                        fontSize = 22.sp,
                        fontWeight = FontWeight.Bold,
                        letterSpacing = (-0.3).sp,
                        lineHeight = 24.sp
                    )
                    Text(
                        text = "Фикс. бюджет",
                        color = InkTertiary,
                        fontSize = 12.sp,
                        modifier = Modifier.padding(top = 2.dp)
                    )
                }
            } else {
                Spacer(modifier = Modifier.weight(1f))
            }

            Column(
                horizontalAlignment = Alignment.End,
                verticalArrangement = Arrangement.spacedBy(4.dp)
            ) {
                // The deadline text gets a fixed prefix, so "12.05" becomes "до 12.05".
                if (!deadline.isNullOrBlank()) {
                    Text(
                        text = "до $deadline",
                        color = InkSecondary,
                        fontSize = 12.sp
                    )
                }

                // This line is never hidden. A blank responsesCount still renders the suffix word
                // alone after a space.
                Text(
                    text = "$responsesCount откликов",
                    color = InkSecondary,
                    fontSize = 12.sp
                )

                if (!date.isNullOrBlank()) {
                    Text(
                        text = date,
                        color = InkTertiary,
                        fontSize = 11.sp
                    )
                }
            }
        }
    }
}

@Composable
private fun OrderStatusBadge(label: String) {
    // Branches are tested in order and the first substring match wins, ignoring case. For example,
    // "Опубликован" takes the first pair, and any other label gets the neutral SurfaceAlt and
    // InkSecondary pair.
    val (background, foreground) = when {
        label.contains("Опублик", ignoreCase = true) -> Color(0xFFFFEBEE) to Color(0xFFC62828)
        label.contains("Выполня", ignoreCase = true) -> Color(0xFFE8F1FF) to Color(0xFF1D6FE0)
        label.contains("Завершен", ignoreCase = true) -> Color(0xFFE6F6EA) to Color(0xFF2BA24C)
        else -> SurfaceAlt to InkSecondary
    }

    Row(
        modifier = Modifier
            .clip(RoundedCornerShape(999.dp))
            .background(background)
            .padding(horizontal = 10.dp, vertical = 4.dp),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // A 6.dp dot, clipped round, repeats the foreground colour beside the label text.
        Box(
            modifier = Modifier
                .size(6.dp)
                .clip(RoundedCornerShape(999.dp))
                .background(foreground)
        )
        Text(
            text = label,
            color = foreground,
            fontSize = 12.sp,
            fontWeight = FontWeight.Medium
        )
    }
}

@Composable
private fun OrderLevelBadge(level: String) {
    // Known prefixes are stripped before matching and display, longer one first. removePrefix is
    // case-sensitive and only matches at the very start, so "Мин. уровень: Middle" becomes
    // "Middle", but leading whitespace would block stripping because trim runs last.
    val normalized = level
        .removePrefix("Мин. уровень:")
        .removePrefix("Уровень:")
        .trim()

    // Branches are checked Junior, then Middle, then Senior. A text containing several of these
    // words gets the colours of the first one found.
    val (background, foreground) = when {
        normalized.contains("Junior", ignoreCase = true) -> Color(0xFFE8F1FF) to Color(0xFF1D6FE0)
        normalized.contains("Middle", ignoreCase = true) -> Color(0xFFF3EDFF) to Color(0xFF6B4CE0)
        normalized.contains("Senior", ignoreCase = true) -> Color(0xFFFFF2E5) to Color(0xFFE06C1D)
        else -> SurfaceAlt to InkSecondary
    }

    Box(
        modifier = Modifier
            .clip(RoundedCornerShape(6.dp))
            .background(background)
            .padding(horizontal = 8.dp, vertical = 3.dp)
    ) {
        // The badge shows the stripped text, not the raw level argument.
        Text(
            text = normalized,
            color = foreground,
            fontSize = 11.sp,
            fontWeight = FontWeight.SemiBold,
            letterSpacing = 0.2.sp
        )
    }
}
