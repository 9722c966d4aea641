/*
 * Builds the app's main shell: a navigation host for the catalog, profile and chat graphs, with a
 * bottom tab bar in the same box. The current back stack entry decides which tab is highlighted.
 * The set of visible entries decides whether content sits above the bar or runs full height over
 * it. Tapping a tab navigates to its route with saved and restored state, so each tab keeps its
 * own back stack.
 */
package com.gr.buirai.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavDestination
import androidx.navigation.NavDestination.Companion.hierarchy
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController

import com.gr.buirai.ui.screens.chat.chatNavGraph
import com.gr.buirai.ui.screens.profile.profileNavGraph
import com.gr.buirai.ui.screens.catalog.catalogNavGraph

@Composable
fun MainScreen(
    viewModelFactory: ViewModelProvider.Factory? = null,
    onLogout: () -> Unit = {}
) {
    val navController = rememberNavController()
    // Collected as state so the bar recomposes and its highlight follows every navigation.
    val navBackStackEntry by navController.currentBackStackEntryAsState()
    val currentDestination = navBackStackEntry?.destination
    // Checking every visible entry, not only the top one, keeps the layout full height while any
    // overlay entry is still on screen, for example during a transition.
    val visibleEntries by navController.visibleEntries.collectAsState()
    // На экранах-оверлеях контент занимает всю высоту и перекрывает нижнюю панель
    val isOverlayRoute = visibleEntries.any { entry ->
        entry.destination.isOverlayRoute()
    }

    // Off overlay screens, the bottom padding of BottomBarBaseHeight keeps content out from under
    // the bar; overlay screens drop it and fill the whole height.
    val contentModifier = Modifier
        .fillMaxSize()
        .statusBarsPadding()
        .navigationBarsPadding()
        .let { modifier -> if (isOverlayRoute) modifier else modifier.padding(bottom = BottomBarBaseHeight) }

    Box(modifier = Modifier.fillMaxSize()) {
        MainBottomBar(
            modifier = Modifier.align(Alignment.BottomCenter),
            currentDestination = currentDestination,
            onTabSelected = { route ->
                navController.navigate(route) {
                    // Popping to the start destination with saveState keeps the back stack from
                    // growing as tabs are switched, while the left tab's stack is stored for
                    // later.
                    popUpTo(navController.graph.findStartDestination().id) {
                        saveState = true
                    }
                    // Re-tapping the current tab does not push a second copy of its destination;
                    // restoreState brings back the target tab's saved stack.
                    launchSingleTop = true
                    restoreState = true
                }
            }
        )

        // Declared after the bar, so it is drawn on top of it; without bottom padding, overlay
        // content covers the bar.
        NavHost(
            navController = navController,
            startDestination = BottomTab.CATALOG.route,
            modifier = contentModifier
        ) {
            catalogNavGraph(navController, viewModelFactory)
            profileNavGraph(navController, viewModelFactory, onLogout)
            chatNavGraph(navController, viewModelFactory)
        }
    }
}

@Composable
private fun MainBottomBar(
    currentDestination: NavDestination?,
    onTabSelected: (String) -> Unit,
    modifier: Modifier = Modifier
) {
    // Walks the whole hierarchy, so a destination nested inside a tab's graph still highlights
    // that tab; a null destination gives false, so no tab is highlighted.
    fun NavDestination?.isTab(tab: BottomTab): Boolean {
        return this?.hierarchy?.any { it.route == tab.route } == true
    }

    Column(modifier = modifier.fillMaxWidth()) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(1.dp)
                .background(Color(0xFFEBEBED))
        )

        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(Color.White)
                .navigationBarsPadding()
                .padding(start = 0.dp, top = 8.dp, end = 0.dp, bottom = 6.dp),
            horizontalArrangement = Arrangement.SpaceAround,
            verticalAlignment = Alignment.Top
        ) {
            // One equal-weight column per BottomTab value, in declaration order, each sending its
            // own route to onTabSelected.
            BottomTab.values().forEach { tab ->
                val selected = currentDestination.isTab(tab)
                // Red marks the selected tab; grey marks the others.
                val itemColor = if (selected) Color(0xFFE53935) else Color(0xFF9AA0AB)

                Column(
                    modifier = Modifier
                        .weight(1f)
                        .clickable { onTabSelected(tab.route) }
                        .padding(vertical = 4.dp),
                    verticalArrangement = Arrangement.spacedBy(4.dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Icon(
                        imageVector = tab.icon,
                        contentDescription = tab.title,
                        modifier = Modifier.size(22.dp),
                        tint = itemColor
                    )
                    Text(
                        text = tab.title,
                        color = itemColor,
                        fontSize = 11.sp,
                        fontWeight = FontWeight.SemiBold
                    )
                }
            }
        }
    }
}

/**
 * A destination counts as an overlay when it or any parent graph has a matching route. Prefix
 * checks also match routes with extra text after the prefix, while create_project and create_order
 * must match exactly. A null destination returns false.
 */
private fun NavDestination?.isOverlayRoute(): Boolean {
    val route = this?.hierarchy
        ?.mapNotNull { it.route }
        ?.firstOrNull { currentRoute ->
            currentRoute.startsWith("chat_room") ||
                currentRoute.startsWith("task_details") ||
                currentRoute.startsWith("chat_info") ||
                currentRoute == "create_project" ||
                currentRoute == "create_order" ||
                currentRoute.startsWith("order_details")
        }

    return route != null
}

/**
 * Bottom space reserved for the tab bar on screens that are not overlays.
 */
private val BottomBarBaseHeight = 66.dp
