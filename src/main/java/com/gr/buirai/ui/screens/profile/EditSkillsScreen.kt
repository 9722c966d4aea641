/*
 * Shows an editable list of specializations grouped by category and returns the chosen ids through
 * onSave. The list is grouped once per specializations instance. Each group becomes a header row
 * that expands or collapses and holds a wrap-around set of selectable chips. Two pieces of Compose
 * snapshot state drive recomposition: the selected id list and the expanded category set. Every
 * tap mutates one of them, and the screen redraws from that state. onBack is only invoked; it does
 * not pass the selection anywhere.
 */
package com.gr.buirai.ui.screens.profile

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandVertically
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateSetOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.gr.buirai.models.dto.SpecializationDto

@Composable
fun EditSkillsScreen(
    specializations: List<SpecializationDto>,
    currentSpecializationIds: List<Int>,
    onSave: (List<Int>) -> Unit,
    onBack: () -> Unit
) {
    // groupBy keeps keys in order of first appearance, so specs A(X), B(Y), C(X) give X→[A, C] and
    // Y→[B], with sections shown in the order X, Y.
    val grouped = remember(specializations) {
        specializations.groupBy { spec -> spec.category }
    }
    val categories = remember(grouped) {
        grouped.keys.toList()
    }

    // Seeded only on first composition because remember has no key, so later changes to
    // currentSpecializationIds do not reset the selection. It is a list rather than a set, so
    // duplicate incoming ids are kept, and each remove drops just one occurrence.
    val selected = remember {
        mutableStateListOf<Int>().apply { addAll(currentSpecializationIds) }
    }

    // Keyed on categories, so every section starts expanded, and any new grouping re-expands all
    // sections and discards earlier collapses.
    val expanded = remember(categories) {
        mutableStateSetOf<String>().apply { addAll(categories) }
    }

    val background = Color(0xFFF6F6F6)
    val surface = Color.White
    val primary = Color(0xFFE53935)
    val primaryLight = Color(0xFFFDECEA)
    val textSecondary = Color(0xFF999999)
    val divider = Color(0xFFDDDDDD)

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(background)
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 14.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = "Специализации",
                fontSize = 20.sp,
                fontWeight = FontWeight.Bold,
                modifier = Modifier.weight(1f)
            )
            Text(
                text = "Назад",
                color = primary,
                fontWeight = FontWeight.SemiBold,
                modifier = Modifier.clickable { onBack() }
            )
        }

        // weight(1f) lets this scrolling area take the space left between the header and the save
        // bar, which keeps the button pinned at the bottom.
        Column(
            modifier = Modifier
                .weight(1f)
                .verticalScroll(rememberScrollState())
        ) {
            for (i in categories.indices) {
                val category = categories[i]
                // Keys come from grouped itself, so the lookup always finds a list; orEmpty only
                // satisfies the nullable map return type.
                val items = grouped[category].orEmpty()
                val isExpanded = expanded.contains(category)
                // Counts only ids that belong to this category. Selected ids missing from
                // specializations appear in no badge but still count toward the save total.
                val selectedCount = items.count { spec -> selected.contains(spec.id) }

                // clickable sits before background and padding, so the tap and ripple area covers
                // the whole padded row.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable {
                            // isExpanded was read during this composition; changing the set
                            // triggers recomposition, which reads the new value.
                            if (isExpanded) {
                                expanded.remove(category)
                            } else {
                                expanded.add(category)
                            }
                        }
                        .background(surface)
                        .padding(horizontal = 16.dp, vertical = 14.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        text = category,
                        fontSize = 15.sp,
                        fontWeight = FontWeight.SemiBold,
                        modifier = Modifier.weight(1f)
                    )

                    // The badge and its spacer appear only when at least one item in the category
                    // is selected, so empty categories show just the title and arrow.
                    if (selectedCount > 0) {
                        Box(
                            modifier = Modifier
                                .clip(RoundedCornerShape(999.dp))
                                .background(primaryLight)
                                .padding(horizontal = 8.dp, vertical = 2.dp)
                        ) {
                            Text(
                                text = selectedCount.toString(),
                                fontSize = 11.sp,
                                color = primary,
                                fontWeight = FontWeight.Medium
                            )
                        }
                        Spacer(modifier = Modifier.width(8.dp))
                    }

                    Icon(
                        imageVector = if (isExpanded) Icons.Default.KeyboardArrowUp else Icons.Default.KeyboardArrowDown,
                        contentDescription = null,
                        tint = textSecondary,
                        modifier = Modifier.size(20.dp)
                    )
                }

                // The chip block animates its height when the category enters or leaves the
                // expanded set.
                AnimatedVisibility(
                    visible = isExpanded,
                    enter = expandVertically(),
                    exit = shrinkVertically()
                ) {
                    FlowRow(
                        modifier = Modifier
                            .fillMaxWidth()
                            .background(Color(0xFFFAFAFA))
                            .padding(horizontal = 16.dp, vertical = 12.dp),
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalArrangement = Arrangement.spacedBy(8.dp)
                    ) {
                        for (j in items.indices) {
                            val spec = items[j]
                            // Membership is a linear contains on the list, checked once per chip
                            // on each recomposition.
                            val isSelected = selected.contains(spec.id)

                            Box(
                                modifier = Modifier
                                    .clip(RoundedCornerShape(999.dp))
                                    .background(if (isSelected) primary else surface)
                                    .border(1.dp, if (isSelected) primary else divider, RoundedCornerShape(999.dp))
                                    .clickable {
                                        // Tapping a selected chip removes its id and tapping an
                                        // unselected one appends it, so the selection order
                                        // follows tap order after the seeded ids.
                                        if (isSelected) {
                                            selected.remove(spec.id)
                                        } else {
                                            selected.add(spec.id)
                                        }
                                    }
                                    .padding(horizontal = 14.dp, vertical = 8.dp)
                            ) {
                                Text(
                                    text = spec.name,
                                    fontSize = 13.sp,
                                    color = if (isSelected) Color.White else Color(0xFF444444),
                                    fontWeight = if (isSelected) FontWeight.Medium else FontWeight.Normal
                                )
                            }
                        }
                    }
                }

                // Dividers go only between sections, so none is drawn after the last one. With no
                // categories, the loop does not run.
                if (i < categories.lastIndex) {
                    HorizontalDivider(color = Color(0xFFEEEEEE))
                }
            }
            Spacer(modifier = Modifier.height(16.dp))
        }

        Box(
            modifier = Modifier
                .fillMaxWidth()
                .background(surface)
                .padding(horizontal = 16.dp, vertical = 12.dp)
        ) {
            // toList hands the callback a separate list, so later taps do not change what onSave
            // received.
            Button(
                onClick = { onSave(selected.toList()) },
                modifier = Modifier
                    .fillMaxWidth()
                    .height(48.dp),
                shape = RoundedCornerShape(14.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = primary,
                    contentColor = Color.White
                )
            ) {
                // Reads the whole selected list, including ids with no matching specialization.
                // For example, seeding [1, 2, 9] where 9 is absent from specializations shows
                // badges totalling 2, a count of 3 on the button, and sends all three ids to
                // onSave.
                val count = selected.size
                Text(
                    text = if (count > 0) "Сохранить ($count)" else "Сохранить",
                    fontWeight = FontWeight.SemiBold
                )
            }
        }
    }
}
