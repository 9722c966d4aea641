/*
 * Builds the nested profile navigation graph, whose routes all resolve one ProfileViewModel held
 * by the "profile_graph" back stack entry, so every screen reads and writes the same state while
 * the graph stays on the back stack. Control starts at "profile_root", moves to "profile", and
 * from there into an edit screen chosen by section. Edit screens draw nothing until the view
 * model's profile is non-null, and each save calls the view model before popping back. Portfolio
 * works are added or edited through a single route whose integer id picks the mode.
 */
package com.gr.buirai.ui.screens.profile

import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavController
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavType
import androidx.navigation.compose.composable
import androidx.navigation.compose.navigation
import androidx.navigation.navArgument
import com.gr.buirai.profile.ProfileViewModel

/**
 * Adds the graph to the caller's builder; the factory is passed unchanged to every viewModel call,
 * and onLogout, a no-op by default, is only forwarded to the root screen.
 */
fun NavGraphBuilder.profileNavGraph(
    navController: NavController,
    viewModelFactory: ViewModelProvider.Factory? = null,
    onLogout: () -> Unit = {}
) {
    navigation(
        startDestination = "profile_root",
        route = "profile_graph"
    ) {
        composable(
            route = "profile_root"
        ) { backStackEntry ->
            val parentEntry = remember(backStackEntry) {
                // The lookup is remembered per destination entry so it is not repeated on
                // recomposition; it succeeds because every destination here sits inside
                // "profile_graph", whose entry is on the back stack while any of them is shown.
                navController.getBackStackEntry("profile_graph")
            }
            // Scoping to the graph entry rather than to backStackEntry is what makes this the same
            // instance the edit screens later update.
            val viewModel = viewModel<ProfileViewModel>(
                viewModelStoreOwner = parentEntry,
                factory = viewModelFactory
            )
            ProfileRootScreen(
                viewModel    = viewModel,
                onOpenProfile = { navController.navigate("profile") },
                onLogout     = onLogout
            )
        }

        composable("profile") { backStackEntry ->
            val parentEntry = remember(backStackEntry) {
                navController.getBackStackEntry("profile_graph")
            }
            val viewModel = viewModel<ProfileViewModel>(
                viewModelStoreOwner = parentEntry,
                factory = viewModelFactory
            )
            ProfileScreen(
                viewModel = viewModel,
                onEditSection = { section ->
                    when (section) {
                        // Name and Location open the same basic-info screen, which edits both
                        // fields together.
                        EditSection.Name, EditSection.Location -> navController.navigate("profile_edit_basic")
                        EditSection.Skills -> navController.navigate("profile_edit_skills")
                        EditSection.Portfolio -> navController.navigate("profile_edit_portfolio")
                        // About and contacts are edited on the profile itself.
                        else -> Unit
                    }
                }
            )
        }

        composable("profile_edit_basic") { backStackEntry ->
            val parentEntry = remember(backStackEntry) {
                navController.getBackStackEntry("profile_graph")
            }
            val viewModel = viewModel<ProfileViewModel>(
                viewModelStoreOwner = parentEntry,
                factory = viewModelFactory
            )
            val profile by viewModel.profile.collectAsState()
            // Until the profile is loaded this destination renders nothing; it redraws once the
            // collected state turns non-null.
            val p = profile ?: return@composable
            EditBasicInfoScreen(
                initialName = p.name,
                initialLocation = p.location,
                onBack = { navController.popBackStack() },
                onSave = { name, location ->
                    viewModel.updateBasicInfo(name, location)
                    navController.popBackStack()
                }
            )
        }

        composable("profile_edit_skills") { backStackEntry ->
            val parentEntry = remember(backStackEntry) {
                navController.getBackStackEntry("profile_graph")
            }
            val viewModel = viewModel<ProfileViewModel>(
                viewModelStoreOwner = parentEntry,
                factory = viewModelFactory
            )
            val profile by viewModel.profile.collectAsState()
            val specializations by viewModel.specializations.collectAsState()
            val p = profile ?: return@composable
            EditSkillsScreen(
                specializations = specializations,
                currentSpecializationIds = p.specializations.map { it.id },
                onSave = { selectedIds ->
                    viewModel.updateSpecializations(selectedIds)
                    navController.popBackStack()
                },
                onBack = { navController.popBackStack() }
            )
        }

        composable("profile_edit_portfolio") { backStackEntry ->
            val parentEntry = remember(backStackEntry) {
                navController.getBackStackEntry("profile_graph")
            }
            val viewModel = viewModel<ProfileViewModel>(
                viewModelStoreOwner = parentEntry,
                factory = viewModelFactory
            )
            val profile by viewModel.profile.collectAsState()
            val p = profile ?: return@composable
            EditPortfolioScreen(
                works      = p.portfolioWorks,
                onBack     = { navController.popBackStack() },
                onDelete   = { id -> viewModel.deleteWork(id) },
                onAddWork  = { navController.navigate("profile_edit_portfolio_work/0") },
                onEditWork = { id -> navController.navigate("profile_edit_portfolio_work/$id") }
            )
        }

        composable(
            route = "profile_edit_portfolio_work/{id}",
            arguments = listOf(navArgument("id") { type = NavType.IntType })
        ) { backStackEntry ->
            val parentEntry = remember(backStackEntry) {
                navController.getBackStackEntry("profile_graph")
            }
            val viewModel = viewModel<ProfileViewModel>(
                viewModelStoreOwner = parentEntry,
                factory = viewModelFactory
            )
            val profile by viewModel.profile.collectAsState()
            val p = profile ?: return@composable
            // A missing argument also falls back to 0, which leads to add mode like a new work.
            val workId = backStackEntry.arguments?.getInt("id") ?: 0
            // A null result makes the screen start empty and makes onSave add instead of update.
            val work = p.portfolioWorks.find { it.id == workId }
            val allSpecializations by viewModel.specializations.collectAsState()

            EditPortfolioWorkScreen(
                work = work,
                allSpecializations = allSpecializations,
                onBack = { navController.popBackStack() },
                onSave = { updatedWork, localImages ->
                    if (work == null) {
                        // The new work gets its id from the view model, replacing the 0 it
                        // carried, so a work saved from route ".../0" is stored under the next id.
                        viewModel.addWork(updatedWork.copy(id = viewModel.nextWorkId()), localImages)
                    } else {
                        // An existing work is saved under its own id, so the update replaces that
                        // entry along with its new local images.
                        viewModel.updateWork(updatedWork, localImages)
                    }
                    navController.popBackStack()
                }
            )
        }
    }
}
