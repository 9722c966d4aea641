/*
 * Renders a freelancer's full profile from one FreelancerDetailsUi as a single vertically
 * scrolling LazyColumn. The screen keeps no state of its own: the write button, the project button
 * and the leave-review row each call one of the caller's lambdas directly. The column has a header
 * (avatar, name, location, stats) and a row of two buttons. After them come optional sections,
 * added as lazy items only when their data is non-blank or non-empty, and a reviews section that
 * is always added. Section gives every block the same title style and top spacing, and Chips lays
 * string lists out as wrapping pills. Spacers, the write-button label, the review icon and the
 * image loading states are shared lambdas from FreelancerDetailsScreenSingletons.
 */
package com.gr.buirai.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedButton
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
import coil.compose.SubcomposeAsyncImage
import com.gr.buirai.models.ui.FreelancerDetailsUi

/**
 * File-private accent colour, used for the write button's fill and for the portfolio link text.
 */
private val Red = Color(0xFFE53935)

/**
 * A freelancer's public profile with three actions: a direct chat, a new project chat with them,
 * and a review, which the caller opens through the direct chat. Empty sections are not drawn.
 */
@Composable
fun FreelancerDetailsScreen(
    freelancer: FreelancerDetailsUi,
    onStartDirectChat: () -> Unit,
    onStartProject: () -> Unit,
    onLeaveReview: () -> Unit,
) {
    // The latest uploaded attachment is the profile photo.
    val photoUrl = freelancer.attachments.lastOrNull()?.url
    // Builds the contacts as label-value pairs in a fixed order, then drops null or blank values.
    // For example, a profile with only telegram and phone set gives two rows, Telegram first and
    // then Телефон.
    val contacts = with(freelancer.contacts) {
        listOf("Telegram" to telegram, "Почта" to email, "Телефон" to phone, "Сайт" to website)
            .filter { !it.second.isNullOrBlank() }
    }

    // Each item block below adds one lazy item. The if checks run on every recomposition, so a
    // section appears or disappears when the freelancer data changes. contentPadding insets all
    // items by 16dp on the left and right.
    LazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.White),
        contentPadding = PaddingValues(horizontal = 16.dp)
    ) {
        // The top spacer is 0dp high, so this first item adds no visible space.
        item(content = FreelancerDetailsScreenSingletons.topSpacer)

        item {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 16.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.spacedBy(6.dp)
            ) {
                // With no attachment, or with a blank last URL, the header shows an initials
                // circle of the same 96dp size.
                if (photoUrl.isNullOrBlank()) {
                    AvatarPlaceholder(freelancer.name, 96.dp)
                } else {
                    // The content lambda shows the loaded image only after a successful load; in
                    // every other state it shows a placeholder icon over the grey circle.
                    SubcomposeAsyncImage(
                        model = photoUrl,
                        contentDescription = freelancer.name,
                        modifier = Modifier
                            .size(96.dp)
                            .clip(CircleShape)
                            .background(Color(0xFFEDEDED)),
                        contentScale = ContentScale.Crop,
                        content = FreelancerDetailsScreenSingletons.imageLoadingContent
                    )
                }
                Text(freelancer.name, color = InkPrimary, fontSize = 22.sp, fontWeight = FontWeight.Bold)
                if (freelancer.location.isNotBlank()) {
                    Text(freelancer.location, color = InkSecondary, fontSize = 14.sp)
                }
                // Rating is printed with one decimal, using the device's default locale for the
                // separator. The review count is the size of the reviews list that was passed in.
                // For example, rating 4.75 with 3 reviews and 5 works gives "★ 4.8 · 3 отзывов · 5
                // работ".
                Text(
                    "★ %.1f · %d отзывов · %d работ".format(freelancer.rating, freelancer.reviews.size, freelancer.worksCount),
                    color = InkTertiary,
                    fontSize = 13.sp
                )
            }
        }

        item {
            // Both buttons have weight 1f, so after the 10dp gap they split the row width equally.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 16.dp),
                horizontalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                Button(
                    onClick = onStartDirectChat,
                    modifier = Modifier.weight(1f).height(44.dp),
                    shape = RoundedCornerShape(12.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = Red, contentColor = Color.White),
                    content = FreelancerDetailsScreenSingletons.writeButtonText
                )
                // The outlined button's label holds the freelancer's name, so it is kept to one
                // line and ends in an ellipsis when the name is long.
                OutlinedButton(
                    onClick = onStartProject,
                    modifier = Modifier.weight(1f).height(44.dp),
                    shape = RoundedCornerShape(12.dp)
                ) {
                    Text(
                        "Проект с ${freelancer.name}",
                        color = InkPrimary,
                        fontSize = 13.sp,
                        fontWeight = FontWeight.SemiBold,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )
                }
            }
        }

        // The about text is added only when it has non-whitespace characters.
        if (freelancer.about.isNotBlank()) {
            item {
                Section("О себе") {
                    Text(freelancer.about, color = InkSecondary, fontSize = 14.sp, lineHeight = 21.sp)
                }
            }
        }

        if (freelancer.skills.isNotEmpty()) {
            item { Section("Навыки") { Chips(freelancer.skills) } }
        }

        if (freelancer.specializations.isNotEmpty()) {
            // Only the name of each specialization is shown as a chip; id and category are not
            // displayed.
            item { Section("Специализации") { Chips(freelancer.specializations.map { it.name }) } }
        }

        // The portfolio section appears if either list has entries. When portfolioWorks is empty,
        // the LazyRow still composes but shows no cards, and only the text entries below it are
        // drawn.
        if (freelancer.portfolioWorks.isNotEmpty() || freelancer.portfolio.isNotEmpty()) {
            item {
                Section("Портфолио") {
                    LazyRow(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                        // Each work card is 160dp wide. A work with no images passes a null model,
                        // and any state other than success shows the placeholder icon.
                        items(freelancer.portfolioWorks) { work ->
                            Column(modifier = Modifier.width(160.dp)) {
                                // The first image is the work's cover.
                                SubcomposeAsyncImage(
                                    model = work.images.firstOrNull(),
                                    contentDescription = work.category,
                                    modifier = Modifier
                                        .size(160.dp, 110.dp)
                                        .clip(RoundedCornerShape(12.dp))
                                        .background(SurfaceAlt),
                                    contentScale = ContentScale.Crop,
                                    content = FreelancerDetailsScreenSingletons.imageLoadingContent
                                )
                                // The work's category acts as the card's title and is cut to one
                                // line.
                                Text(work.category, color = InkPrimary, fontSize = 13.sp, fontWeight = FontWeight.SemiBold, maxLines = 1, modifier = Modifier.padding(top = 6.dp))
                                Text(work.description, color = InkSecondary, fontSize = 12.sp, maxLines = 2, overflow = TextOverflow.Ellipsis)
                            }
                        }
                    }
                    // Text-only portfolio entries are stacked below the image row. The subtitle
                    // and link are drawn only when non-blank, and the link is plain red text with
                    // no click handler.
                    freelancer.portfolio.forEach { entry ->
                        Column(modifier = Modifier.padding(top = 10.dp)) {
                            Text(entry.title, color = InkPrimary, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
                            if (entry.subtitle.isNotBlank()) Text(entry.subtitle, color = InkSecondary, fontSize = 13.sp)
                            if (entry.link.isNotBlank()) Text(entry.link, color = Red, fontSize = 13.sp)
                        }
                    }
                }
            }
        }

        // The whole contacts section is left out when the filter above removed every value.
        if (contacts.isNotEmpty()) {
            item {
                Section("Контакты") {
                    contacts.forEach { (label, value) ->
                        Row(modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp)) {
                            Text(label, color = InkTertiary, fontSize = 13.sp, modifier = Modifier.width(90.dp))
                            // Null values were already filtered out, so orEmpty only satisfies the
                            // String? type.
                            Text(value.orEmpty(), color = InkPrimary, fontSize = 14.sp)
                        }
                    }
                }
            }
        }

        // The reviews section is added unconditionally, so the leave-review row is reachable even
        // when there are no reviews.
        item {
            Section("Отзывы") {
                // Clip comes before clickable, so the press ripple stays inside the rounded
                // border. Padding comes after clickable, so the whole padded area is tappable.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(14.dp))
                        .border(1.dp, BorderColor, RoundedCornerShape(14.dp))
                        .clickable(onClick = onLeaveReview)
                        .padding(12.dp),
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Column(content = FreelancerDetailsScreenSingletons.reviewIcon)
                    Text("Оставить отзыв", color = InkPrimary, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
                }
                // Empty-state caption, shown below the leave-review row.
                if (freelancer.reviews.isEmpty()) {
                    Text("Отзывов пока нет", color = InkTertiary, fontSize = 13.sp, modifier = Modifier.padding(top = 10.dp))
                }
                // Reviews are drawn in list order, each as a rounded card on the alternate surface
                // colour.
                freelancer.reviews.forEach { review ->
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(top = 10.dp)
                            .clip(RoundedCornerShape(12.dp))
                            .background(SurfaceAlt)
                            .padding(12.dp)
                    ) {
                        // The author text has weight 1f, which pushes the rating to the right end
                        // of the row. For example, rating 5.0 prints "★ 5.0".
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Text(review.author, color = InkPrimary, fontSize = 14.sp, fontWeight = FontWeight.SemiBold, modifier = Modifier.weight(1f))
                            Text("★ %.1f".format(review.rating), color = InkSecondary, fontSize = 13.sp)
                        }
                        if (review.date.isNotBlank()) Text(review.date, color = InkTertiary, fontSize = 11.sp)
                        if (review.text.isNotBlank()) {
                            Text(review.text, color = InkSecondary, fontSize = 14.sp, modifier = Modifier.padding(top = 4.dp))
                        }
                    }
                }
            }
        }

        // A 40dp spacer is the last item, so the final section does not sit flush against the end
        // of the list.
        item(content = FreelancerDetailsScreenSingletons.bottomSpacer)
    }
}

/**
 * Shared wrapper for each titled block: 22dp of space above, a bold title, then the caller's
 * content in a ColumnScope.
 */
@Composable
private fun Section(title: String, content: @Composable ColumnScope.() -> Unit) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 22.dp)
    ) {
        Text(title, color = InkPrimary, fontSize = 16.sp, fontWeight = FontWeight.Bold, modifier = Modifier.padding(bottom = 10.dp))
        content()
    }
}

@Composable
private fun Chips(values: List<String>) {
    // FlowRow wraps the chips onto new lines when they overflow, with 6dp gaps in both directions.
    // The 999dp corner radius makes each chip a fully rounded pill.
    FlowRow(
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp)
    ) {
        values.forEach { value ->
            Box(
                modifier = Modifier
                    .clip(RoundedCornerShape(999.dp))
                    .background(SurfaceAlt)
                    .border(1.dp, BorderColor, RoundedCornerShape(999.dp))
                    .padding(horizontal = 12.dp, vertical = 6.dp)
            ) {
                Text(value, color = InkSecondary, fontSize = 12.sp, fontWeight = FontWeight.Medium)
            }
        }
    }
}
