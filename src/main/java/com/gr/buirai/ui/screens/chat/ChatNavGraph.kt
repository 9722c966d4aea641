/*
 * Builds the nested "chat_graph" section of navigation: a chat list, chat rooms, chat info, a
 * freelancer profile, order duplication and project creation. Every destination gets ChatViewModel
 * from the graph's own back stack entry through rememberParentEntry, so all of them share one
 * instance and its state while the user moves between them. Screens move forward by navigating
 * string routes that carry integer ids. Forward moves slide left over 260 ms, and back pops slide
 * right. A chat room loads its chat on entry, refreshes on each resume, and clears the opened-chat
 * state only when the user leaves for a route that isChatSessionRoute rejects.
 */
package com.gr.buirai.ui.screens.chat

import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavController
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavType
import androidx.navigation.navArgument
import androidx.navigation.compose.composable
import androidx.navigation.compose.navigation
import com.gr.buirai.catalog.CatalogViewModel
import com.gr.buirai.chat.ChatViewModel
import com.gr.buirai.models.ui.FreelancerDetailsUi
import com.gr.buirai.ui.components.FreelancerDetailsScreen
import com.gr.buirai.ui.screens.catalog.CreateOrderScreen

/**
 * When viewModelFactory is null, each viewModel call falls back to the store owner's default
 * factory. The same factory serves both ChatViewModel and CatalogViewModel.
 */
fun NavGraphBuilder.chatNavGraph(
    navController: NavController,
    viewModelFactory: ViewModelProvider.Factory? = null
) {
    // The route "chat_graph" must match the string in rememberParentEntry. If they differ,
    // getBackStackEntry throws IllegalArgumentException as soon as a destination composes.
    navigation(
        startDestination = "chat_list",
        route = "chat_graph"
    ) {
        // This is the start destination. A chat id of 7 from onChatClick becomes the route
        // "chat_room/7", which fills the IntType argument of the chat room.
        composable("chat_list") { backStackEntry ->
            val parentEntry = rememberParentEntry(navController, backStackEntry)
            val chatViewModel: ChatViewModel = viewModel(viewModelStoreOwner = parentEntry, factory = viewModelFactory)

            ChatsScreen(
                model = chatViewModel,
                onChatClick = { chatId ->
                    navController.navigate("chat_room/$chatId")
                },
                onCreateChatButtonClick = {
                    navController.navigate("create_project")
                }
            )
        }

        // On a forward move this screen slides in from the right, and it slides out to the left
        // when another screen is pushed over it. On a pop, the revealed screen appears without
        // animation while this one slides off to the right.
        composable(
            route = "chat_room/{chatId}",
            arguments = listOf(
                navArgument("chatId") { type = NavType.IntType }
            ),
            enterTransition = {
                slideIntoContainer(
                    towards = AnimatedContentTransitionScope.SlideDirection.Left,
                    animationSpec = tween(durationMillis = 260)
                )
            },
            exitTransition = {
                slideOutOfContainer(
                    towards = AnimatedContentTransitionScope.SlideDirection.Left,
                    animationSpec = tween(durationMillis = 260)
                )
            },
            popEnterTransition = { EnterTransition.None },
            popExitTransition = {
                slideOutOfContainer(
                    towards = AnimatedContentTransitionScope.SlideDirection.Right,
                    animationSpec = tween(durationMillis = 260)
                )
            }
        ) { backStackEntry ->
            val chatId = backStackEntry.arguments?.getInt("chatId") ?: return@composable
            val parentEntry = rememberParentEntry(navController, backStackEntry)
            val chatViewModel: ChatViewModel = viewModel(viewModelStoreOwner = parentEntry, factory = viewModelFactory)
            // Keyed on chatId, so loadChat runs once when the chat enters composition. It runs
            // again only if the id changes, not on every recomposition.
            LaunchedEffect(chatId) { chatViewModel.loadChat(chatId) }
            // A change to any of the four keys disposes the old effect first, which removes the
            // old observer and runs the route check below, and only then adds a new observer.
            DisposableEffect(backStackEntry, chatViewModel, navController, chatId) {
                // The observer also sees the first resume after entry, so on arrival both loadChat
                // and refreshOpenedChat run. It fires again whenever the room becomes current
                // after a screen above it is popped.
                val observer = LifecycleEventObserver { _, event ->
                    if (event == Lifecycle.Event.ON_RESUME) {
                        chatViewModel.refreshOpenedChat(chatId)
                    }
                }

                backStackEntry.lifecycle.addObserver(observer)
                // Navigation Compose drops entries that are no longer visible from composition, so
                // this also runs when another screen is pushed on top, not only when the room is
                // popped.
                onDispose {
                    backStackEntry.lifecycle.removeObserver(observer)
                    // The route is read at disposal time and is the destination's pattern, not the
                    // filled path. Moving from "chat_room/7" to chat info gives
                    // "chat_info/{chatId}" and keeps the state. Popping back to "chat_list" clears
                    // it.
                    val currentRoute = navController.currentBackStackEntry?.destination?.route
                    if (!currentRoute.isChatSessionRoute()) {
                        chatViewModel.clearOpenedChatState()
                    }
                }
            }
            // Task details are view model state, not a destination. selectedTask is null when
            // nothing is selected or when the selected id is missing from tasks, and either case
            // hides the overlay.
            val selectedTaskId by chatViewModel.selectedTaskId.collectAsState()
            val tasks by chatViewModel.tasks.collectAsState()
            val selectedTask = tasks.find { it.id == selectedTaskId }

            // The Box draws TaskDetailScreen over ChatScreen, both at full size, so the task
            // overlay covers the chat without adding a back stack entry.
            Box(modifier = Modifier.fillMaxSize()) {
                // onOpenProject pushes another chat room on top of this one, and that room shares
                // the same ChatViewModel.
                ChatScreen(
                    chatViewModel = chatViewModel,
                    chatId = chatId,
                    onBack = { navController.popBackStack() },
                    onOpenChatInfo = { openedChatId ->
                        navController.navigate("chat_info/$openedChatId")
                    },
                    onOpenProject = { projectId ->
                        navController.navigate("chat_room/$projectId")
                    },
                    onDuplicateOrder = {
                        navController.navigate("duplicate_order")
                    },
                    onOpenTaskDetails = { taskId ->
                        chatViewModel.openTaskDetails(taskId)
                    }
                )

                selectedTask?.let { task ->
                    BackHandler {
                        chatViewModel.closeTaskDetails()
                    }

                    TaskDetailScreen(
                        task = task,
                        onBack = {
                            chatViewModel.closeTaskDetails()
                        },
                        onChangeStatus = { newStatus ->
                            chatViewModel.updateTaskStatus(chatId, task.id, newStatus)
                        },
                        onToggleChecklistItem = { item ->
                            chatViewModel.toggleCheckListItem(chatId, task.id, item.id, !item.checked)
                        },
                        onOpenParentTask = { parentTaskId ->
                            chatViewModel.closeTaskDetails()
                            navController.navigate("chat_room/$parentTaskId")
                        }
                    )
                }
            }
        }

        // This destination sets no exitTransition, so the NavHost default applies when a profile
        // is pushed over it.
        composable(
            route = "chat_info/{chatId}",
            arguments = listOf(
                navArgument("chatId") { type = NavType.IntType }
            ),
            enterTransition = {
                slideIntoContainer(
                    towards = AnimatedContentTransitionScope.SlideDirection.Left,
                    animationSpec = tween(durationMillis = 260)
                )
            },
            popEnterTransition = { EnterTransition.None },
            popExitTransition = {
                slideOutOfContainer(
                    towards = AnimatedContentTransitionScope.SlideDirection.Right,
                    animationSpec = tween(durationMillis = 260)
                )
            }
        ) { backStackEntry ->
            val chatId = backStackEntry.arguments?.getInt("chatId") ?: return@composable
            val parentEntry = rememberParentEntry(navController, backStackEntry)
            val chatViewModel: ChatViewModel = viewModel(viewModelStoreOwner = parentEntry, factory = viewModelFactory)

            ChatInfoScreen(
                chatViewModel = chatViewModel,
                chatId = chatId,
                onBack = { navController.popBackStack() },
                onOpenUserProfile = { member ->
                    member.id.toIntOrNull()?.let { profileId ->
                        navController.navigate("freelancer_details/$profileId")
                    }
                }
            )
        }

        composable(
            route = "freelancer_details/{id}",
            arguments = listOf(
                navArgument("id") { type = NavType.IntType }
            ),
            enterTransition = {
                slideIntoContainer(
                    towards = AnimatedContentTransitionScope.SlideDirection.Left,
                    animationSpec = tween(durationMillis = 260)
                )
            },
            popEnterTransition = { EnterTransition.None },
            popExitTransition = {
                slideOutOfContainer(
                    towards = AnimatedContentTransitionScope.SlideDirection.Right,
                    animationSpec = tween(durationMillis = 260)
                )
            }
        ) { backStackEntry ->
            val freelancerId = backStackEntry.arguments?.getInt("id") ?: return@composable
            // Without viewModelStoreOwner, CatalogViewModel is scoped to this destination's own
            // entry rather than the graph, so it is not shared with the chat screens.
            val catalogViewModel: CatalogViewModel = viewModel(factory = viewModelFactory)
            val parentEntry = rememberParentEntry(navController, backStackEntry)
            val chatViewModel: ChatViewModel = viewModel(viewModelStoreOwner = parentEntry, factory = viewModelFactory)
            // Both values live only in this composition. Nothing is drawn until the lookup
            // finishes, and nothing is drawn after a failure either, because freelancer stays
            // null.
            var freelancer by remember { mutableStateOf<FreelancerDetailsUi?>(null) }
            var isLoading by remember { mutableStateOf(true) }

            // getFreelancerDetails returns a Result. Both branches clear isLoading, but only
            // success stores the profile. The lookup reruns only when the id changes.
            LaunchedEffect(freelancerId) {
                catalogViewModel.getFreelancerDetails(freelancerId)
                    .onSuccess { result ->
                        freelancer = result
                        isLoading = false
                    }
                    .onFailure {
                        isLoading = false
                    }
            }

            if (!isLoading) {
                freelancer?.let {
                    FreelancerDetailsScreen(
                        freelancer = it,
                        onStartDirectChat = {
                            chatViewModel.openOrCreateDirectChat(
                                userId = it.id,
                                onChatReady = { chatId ->
                                    navController.navigate("chat_room/$chatId")
                                }
                            )
                        },
                        onStartProject = {
                            chatViewModel.createGroupChat(
                                userIds = listOf(it.id),
                                name = "Проект с ${it.name}",
                                onChatReady = { chatId ->
                                    navController.navigate("chat_room/$chatId")
                                }
                            )
                        },
                        onLeaveReview = {
                            chatViewModel.openOrCreateDirectChat(
                                userId = it.id,
                                onChatReady = { chatId ->
                                    navController.navigate("chat_room/$chatId")
                                }
                            )
                        }
                    )
                }
            }
        }

        composable(
            route = "duplicate_order",
            enterTransition = {
                slideIntoContainer(
                    towards = AnimatedContentTransitionScope.SlideDirection.Left,
                    animationSpec = tween(durationMillis = 260)
                )
            },
            popExitTransition = {
                slideOutOfContainer(
                    towards = AnimatedContentTransitionScope.SlideDirection.Right,
                    animationSpec = tween(durationMillis = 260)
                )
            }
        ) { backStackEntry ->
            val parentEntry = rememberParentEntry(navController, backStackEntry)
            // The shared ChatViewModel still holds the chat info of the room the user came from,
            // which supplies the order to copy. The wizard state, however, lives in a
            // CatalogViewModel local to this entry.
            val chatViewModel: ChatViewModel = viewModel(viewModelStoreOwner = parentEntry, factory = viewModelFactory)
            val catalogViewModel: CatalogViewModel = viewModel(factory = viewModelFactory)
            val chatInfoState by chatViewModel.chatInfo.collectAsState()
            // This is null when no chat info is loaded or when the chat has no order, and that
            // case resets the wizard below.
            val sourceOrder = chatInfoState?.order
            val specializations by catalogViewModel.specializations.collectAsState()

            // The effect reruns when the chat's order changes, and once the specializations arrive
            // so the order's ones can be matched. A missing order resets the wizard so values from
            // an earlier order are not kept.
            LaunchedEffect(sourceOrder, specializations) {
                if (sourceOrder != null) {
                    catalogViewModel.prefillWizardFromOrder(sourceOrder)
                } else {
                    catalogViewModel.resetCreateOrderWizard()
                }
            }

            // Both back and a finished creation simply pop, returning the user to the chat room
            // that opened this screen.
            CreateOrderScreen(
                viewModel = catalogViewModel,
                onBack = {
                    navController.popBackStack()
                },
                onCreate = {
                    navController.popBackStack()
                }
            )
        }

        composable(
            route = "create_project",
            enterTransition = {
                slideIntoContainer(
                    towards = AnimatedContentTransitionScope.SlideDirection.Left,
                    animationSpec = tween(durationMillis = 260)
                )
            },
            popExitTransition = {
                slideOutOfContainer(
                    towards = AnimatedContentTransitionScope.SlideDirection.Right,
                    animationSpec = tween(durationMillis = 260)
                )
            }
        ) { backStackEntry ->
            val parentEntry = rememberParentEntry(navController, backStackEntry)
            // The project form writes through the shared ChatViewModel, so chats created here are
            // visible to the list and the rooms.
            val chatViewModel: ChatViewModel = viewModel(viewModelStoreOwner = parentEntry, factory = viewModelFactory)

            CreateProjectScreen(
                viewModel = chatViewModel,
                onProjectCreated = { createdProjectId ->
                    navController.navigate("chat_room/$createdProjectId") {
                        // The inclusive popUpTo removes the form itself, so back from the new room
                        // returns to the chat list rather than to the finished form.
                        popUpTo("create_project") { inclusive = true }
                    }
                }
            )
        }
    }
}

/**
 * Routes arrive as patterns such as "chat_room/{chatId}". Parameterised routes are therefore
 * matched by prefix, and fixed routes by equality.
 */
private fun String?.isChatSessionRoute(): Boolean {
    return when {
        // A null route, meaning there is no current entry, counts as leaving the chat session, as
        // does "chat_list", which falls to else.
        this == null -> false
        startsWith("chat_room") -> true
        startsWith("task_details") -> true
        startsWith("chat_info") -> true
        startsWith("freelancer_details") -> true
        this == "create_project" -> true
        this == "duplicate_order" -> true
        else -> false
    }
}

// Scopes view models to the chat graph's back stack entry so screens in the graph share them.
@Composable
private fun rememberParentEntry(
    navController: NavController,
    backStackEntry: NavBackStackEntry
): NavBackStackEntry {
    // Keyed on backStackEntry, so the graph lookup runs once per destination entry instead of on
    // every recomposition.
    return remember(backStackEntry) {
        navController.getBackStackEntry("chat_graph")
    }
}
