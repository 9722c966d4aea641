/*
 * Draws the chat list header: a title row that switches between a normal mode with search and a
 * selection mode with a count, cancel and delete, then one equal-width tab per key of
 * unreadCountsByTab with an optional unread badge and an underline. The tab strip takes its order
 * from the map and its highlight from pagerState, so tab index i must match pager page i. It keeps
 * no state of its own and reports every tap through the callbacks.
 */
package com.gr.buirai.ui.screens.chat

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun ChatTopBar(
    selectedTab: String,
    onTabSelected: (String) -> Unit,
    onSearchToggle: () -> Unit,
    isSelectionMode: Boolean,
    selectedChatsCount: Int,
    onDeleteSelectedChats: () -> Unit,
    onClearSelection: () -> Unit,
    unreadCountsByTab: Map<String, Int>,
    pagerState: PagerState,
) {
    // ChatsScreen builds the map with associateWith over its tabs, so the keys keep the tab order.
    val tabs = unreadCountsByTab.keys.toList()

    Column(modifier = Modifier.fillMaxWidth().background(Color.White)) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(56.dp)
                .padding(horizontal = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Selection mode replaces the whole title row. In either branch the weighted text
            // takes the free width and pushes the icon buttons to the end.
            if (isSelectionMode) {
                IconButton(onClick = onClearSelection) {
                    Icon(Icons.Default.Close, contentDescription = "Отменить выбор", tint = Ink)
                }
                Text(
                    "Выбрано: $selectedChatsCount",
                    modifier = Modifier.weight(1f),
                    fontSize = 18.sp,
                    fontWeight = FontWeight.SemiBold,
                    color = Ink,
                )
                IconButton(onClick = onDeleteSelectedChats) {
                    Icon(Icons.Default.Delete, contentDescription = "Удалить", tint = Color(0xFFCF2A2A))
                }
            } else {
                Text(
                    "Чаты",
                    modifier = Modifier.weight(1f).padding(start = 8.dp),
                    fontSize = 22.sp,
                    fontWeight = FontWeight.Bold,
                    color = Ink,
                )
                IconButton(onClick = onSearchToggle) {
                    Icon(Icons.Default.Search, contentDescription = "Поиск", tint = Ink)
                }
            }
        }

        Row(modifier = Modifier.fillMaxWidth()) {
            // Each tab gets weight 1f, so with three keys every tab takes a third of the width
            // whatever the label length.
            tabs.forEachIndexed { index, tab ->
                // The pager's page follows a swipe before selectedTab catches up, so it drives the
                // highlight.
                val isSelected = pagerState.currentPage == index
                // The tab always comes from this same map's keys, so the 0 fallback only satisfies
                // the nullable lookup.
                val unread = unreadCountsByTab[tab] ?: 0
                // A tap only reports the tab name; moving the pager to that page is left to
                // whoever handles onTabSelected.
                Column(
                    modifier = Modifier
                        .weight(1f)
                        .clickable { onTabSelected(tab) },
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    Row(
                        modifier = Modifier.padding(vertical = 12.dp),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.Center,
                    ) {
                        Text(
                            tab,
                            fontSize = 15.sp,
                            fontWeight = if (isSelected) FontWeight.SemiBold else FontWeight.Normal,
                            color = if (isSelected) Ink else InkTertiary,
                        )
                        // With zero unread there is no badge and no spacer, so the label stands
                        // alone.
                        if (unread > 0) {
                            Spacer(Modifier.width(6.dp))
                            UnreadBadge(unread)
                        }
                    }
                    // The 2dp strip is drawn for every tab and is only transparent when not
                    // selected, so all tabs keep the same height and nothing shifts when the
                    // highlight moves.
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(2.dp)
                            .background(if (isSelected) Color(0xFFCF2A2A) else Color.Transparent),
                    )
                }
            }
        }
        HorizontalDivider(color = Color(0xFFEDEDED), thickness = 1.dp)
    }
}

/**
 * Shows the count as given, with no cap: 150 prints as "150", and the horizontal padding lets the
 * rounded box widen with the digits.
 */
@Composable
internal fun UnreadBadge(count: Int) {
    Box(
        modifier = Modifier
            .background(Color(0xFFCF2A2A), RoundedCornerShape(10.dp))
            .padding(horizontal = 6.dp, vertical = 1.dp),
        contentAlignment = Alignment.Center,
    ) {
        Text(count.toString(), color = Color.White, fontSize = 11.sp, fontWeight = FontWeight.SemiBold)
    }
}
