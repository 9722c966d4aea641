/*
 * Fixed set of bottom navigation tabs, each binding a display label, a Material icon and the route
 * string of a navigation graph.
 */
package com.gr.buirai.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Chat
import androidx.compose.material.icons.filled.GridView
import androidx.compose.material.icons.filled.Person
import androidx.compose.ui.graphics.vector.ImageVector

enum class BottomTab(
    val title: String,
    val icon: ImageVector,
    val route: String
) {
    /**
     * Declaration order sets each entry's ordinal and the order returned by values().
     */
    CATALOG("Каталог", Icons.Default.GridView, "catalog_graph"),
    CHAT("Чат", Icons.Default.Chat, "chat_graph"),
    PROFILE("Профиль", Icons.Default.Person, "profile_graph")
}
