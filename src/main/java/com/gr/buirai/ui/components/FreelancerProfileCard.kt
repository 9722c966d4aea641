/*
 * Draws one card of the freelancer catalog from plain values; tapping anywhere on the card calls
 * onOpen. The top row holds an avatar (a loaded image or an initials circle), a column with name,
 * specialization and rating that takes the remaining width, and an optional level badge. Below it
 * come the about text, up to three tags and the starting price, each left out when its string is
 * blank or its list is empty.
 */
package com.gr.buirai.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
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
import coil.compose.AsyncImage

/**
 * The freelancer card of the catalog list; the whole card opens the freelancer.
 */
@Composable
fun FreelancerProfileCard(
    name: String,
    specialization: String,
    rating: Float,
    reviewsCount: Int,
    tags: List<String>,
    about: String,
    priceFrom: String,
    onOpen: () -> Unit,
    level: String,
    avatarUrl: String?
) {
    // Clip, background and border come before clickable, so the ripple follows the rounded card.
    // The 16dp padding comes after clickable, so it lies inside the tappable area.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(16.dp))
            .background(Color.White)
            .border(1.dp, BorderColor, RoundedCornerShape(16.dp))
            .clickable(onClick = onOpen)
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // A null or blank avatar URL falls back to the initials circle at the same 48dp size.
            if (avatarUrl.isNullOrBlank()) {
                AvatarPlaceholder(name, 48.dp)
            } else {
                // No placeholder content is given, so while the image loads, or if it fails, only
                // the grey circular background shows.
                AsyncImage(
                    model = avatarUrl,
                    contentDescription = name,
                    modifier = Modifier
                        .size(48.dp)
                        .clip(CircleShape)
                        .background(Color(0xFFEDEDED)),
                    contentScale = ContentScale.Crop
                )
            }
            // The text column has weight 1f, so the level badge keeps its natural width at the end
            // of the row.
            Column(modifier = Modifier.weight(1f)) {
                Text(name, color = InkPrimary, fontSize = 17.sp, fontWeight = FontWeight.SemiBold, maxLines = 1, overflow = TextOverflow.Ellipsis)
                if (specialization.isNotBlank()) {
                    Text(specialization, color = InkSecondary, fontSize = 13.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
                }
                // Rating is printed with one decimal in the device locale. For example, 4.5f with
                // 12 reviews gives "★ 4.5 · 12 отзывов".
                Text("★ %.1f · %d отзывов".format(rating, reviewsCount), color = InkTertiary, fontSize = 12.sp)
            }
            // The level badge is drawn only when level is non-blank.
            if (level.isNotBlank()) {
                Box(
                    modifier = Modifier
                        .clip(RoundedCornerShape(6.dp))
                        .background(SurfaceAlt)
                        .padding(horizontal = 8.dp, vertical = 3.dp)
                ) {
                    Text(level, color = InkSecondary, fontSize = 11.sp, fontWeight = FontWeight.SemiBold)
                }
            }
        }

        // The about text is limited to two lines and ends in an ellipsis.
        if (about.isNotBlank()) {
            Text(about, color = InkSecondary, fontSize = 14.sp, lineHeight = 20.sp, maxLines = 2, overflow = TextOverflow.Ellipsis)
        }

        if (tags.isNotEmpty()) {
            // Only the first three tags are shown, each on one line.
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                tags.take(3).forEach { tag ->
                    Box(
                        modifier = Modifier
                            .clip(RoundedCornerShape(999.dp))
                            .background(SurfaceAlt)
                            .border(1.dp, BorderColor, RoundedCornerShape(999.dp))
                            .padding(horizontal = 10.dp, vertical = 5.dp)
                    ) {
                        Text(tag, color = InkSecondary, fontSize = 12.sp, fontWeight = FontWeight.Medium, maxLines = 1)
                    }
                }
            }
        }

        // priceFrom is inserted as given, between a prefix and the ruble sign. For example, "5000"
        // gives "от 5000 ₽".
        if (priceFrom.isNotBlank()) {
            Text("от $priceFrom ₽", color = InkPrimary, fontSize = 17.sp, fontWeight = FontWeight.Bold)
        }
    }
}
