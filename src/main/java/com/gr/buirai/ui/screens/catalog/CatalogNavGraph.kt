/*
 * Builds the nested navigation graph "catalog_graph", whose start screen is the catalog list and
 * which also holds order details, freelancer details and order creation. Every destination gets
 * its CatalogViewModel from the graph's own back stack entry through rememberParentEntry, so all
 * four screens share one instance and its loaded orders while the graph stays on the back stack.
 * Screens move between each other by string routes that carry integer ids. Freelancer details
 * loads its data in an effect, then wires chat actions that navigate to "chat_room/{chatId}".
 */
package com.gr.buirai.ui.screens.catalog

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavController
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavType
import androidx.navigation.compose.composable
import androidx.navigation.compose.navigation
import androidx.navigation.navArgument

import com.gr.buirai.catalog.CatalogViewModel
import com.gr.buirai.chat.ChatViewModel
import com.gr.buirai.models.ui.FreelancerDetailsUi
import com.gr.buirai.ui.components.FreelancerDetailsScreen

/**
 * The optional factory is passed unchanged to every viewModel() call below, so callers can inject
 * dependencies into CatalogViewModel and ChatViewModel.
 */
fun NavGraphBuilder.catalogNavGraph(
    navController: NavController,
    viewModelFactory: ViewModelProvider.Factory? = null
) {
    navigation(
        startDestination = "catalog_list",
        route = "catalog_graph"
    ) {

        composable("catalog_list") { backStackEntry ->
            val parentEntry = rememberParentEntry(navController, backStackEntry)
            // Scoping to the graph entry instead of this destination's entry keeps the same
            // instance when the user moves from the list to a detail screen and back.
            val viewModel: CatalogViewModel = viewModel(
                viewModelStoreOwner = parentEntry,
                factory = viewModelFactory
            )

            CatalogScreen(
                viewModel = viewModel,
                onNavigateToOrder = { id -> navController.navigate("order_details/$id") },
                onNavigateToFreelancer = { id -> navController.navigate("freelancer_details/$id") },
                onCreateClick = { navController.navigate("create_order") }
            )
        }

        composable(
            route = "order_details/{id}",
            arguments = listOf(navArgument("id") { type = NavType.IntType })
        ) { backStackEntry ->
            val parentEntry = rememberParentEntry(navController, backStackEntry)
            val viewModel: CatalogViewModel = viewModel(
                viewModelStoreOwner = parentEntry,
                factory = viewModelFactory
            )

            // The argument is declared as IntType, so "order_details/42" yields 42; if no
            // arguments are present the lambda returns and the destination draws nothing.
            val orderId = backStackEntry.arguments?.getInt("id") ?: return@composable
            val allOrders by viewModel.orders.collectAsState()
            // Order ids are strings, so each is parsed before comparing: "42" matches orderId 42,
            // while a non-numeric id parses to null and never matches. If the list has not loaded
            // yet, the fallback is null.
            val selectedOrder = allOrders.find { it.id.toIntOrNull() == orderId }

            OrderDetailsRoute(
                orderId = orderId,
                orderFallback = selectedOrder,
                onBack = { navController.popBackStack() },
                onOpenAuthorProfile = { fId -> navController.navigate("freelancer_details/$fId") },
                catalogViewModel = viewModel
            )
        }

        composable(
            route = "freelancer_details/{id}",
            arguments = listOf(navArgument("id") { type = NavType.IntType })
        ) { backStackEntry ->
            val freelancerId = backStackEntry.arguments?.getInt("id") ?: return@composable

            val parentEntry = rememberParentEntry(navController, backStackEntry)
            val catalogViewModel: CatalogViewModel = viewModel(
                viewModelStoreOwner = parentEntry,
                factory = viewModelFactory
            )

            // Both values are remembered per back stack entry and survive recomposition, but not
            // the entry's removal.
            var freelancerUi by remember { mutableStateOf<FreelancerDetailsUi?>(null) }
            var isLoading by remember { mutableStateOf(true) }

            // Загрузка данных
            LaunchedEffect(freelancerId) {
                // The call returns a Result; on success the details are stored, and on any failure
                // isLoading is still cleared, leaving freelancerUi null.
                val result = catalogViewModel.getFreelancerDetails(freelancerId)
                result.onSuccess {
                    freelancerUi = it
                    isLoading = false
                }.onFailure {
                    isLoading = false
                }
            }

            // Nothing is drawn while loading, and nothing after a failed load, because the let
            // block needs a non-null freelancer.
            if (!isLoading) {
                freelancerUi?.let { freelancer ->
                    // ChatViewModel из текущего LocalViewModelStoreOwner
                    val chatViewModel: ChatViewModel = viewModel(
                        factory = viewModelFactory
                    )

                    FreelancerDetailsScreen(
                        freelancer = freelancer,
                        onStartDirectChat = {
                            chatViewModel.openOrCreateDirectChat(freelancer.id) { chatId ->
                                navController.navigate("chat_room/$chatId")
                            }
                        },
                        onStartProject = {
                            // Групповой чат для проекта
                            chatViewModel.createGroupChat(
                                userIds = listOf(freelancer.id),
                                name = "Проект с ${freelancer.name}"
                            ) { chatId ->
                                navController.navigate("chat_room/$chatId")
                            }
                        },
                        onLeaveReview = {
                            chatViewModel.openOrCreateDirectChat(freelancer.id) { chatId ->
                                navController.navigate("chat_room/$chatId")
                            }
                        }
                    )
                }
            }
        }

        composable(
            route = "create_order"
        ) { backStackEntry ->
            val parentEntry = rememberParentEntry(navController, backStackEntry)
            val viewModel: CatalogViewModel = viewModel(
                viewModelStoreOwner = parentEntry,
                factory = viewModelFactory
            )

            // Creating and cancelling both pop this screen, returning to whatever entry was below
            // it, normally the catalog list.
            CreateOrderScreen(
                viewModel = viewModel,
                onBack = { navController.popBackStack() },
                onCreate = {
                    navController.popBackStack()
                }
            )
        }
    }
}

@Composable
private fun rememberParentEntry(navController: NavController, entry: NavBackStackEntry): NavBackStackEntry {
    // Keyed on the current entry so the lookup runs once per destination entry; getBackStackEntry
    // throws if "catalog_graph" is not on the back stack, so this must be called only from
    // destinations inside that graph.
    return androidx.compose.runtime.remember(entry) { navController.getBackStackEntry("catalog_graph") }
}
