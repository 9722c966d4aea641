/*
 * Renders the chat list screen: a pager with one page per tab of chats, a user search mode that
 * swaps the pager for search results, and a multi-select mode for deleting chats. Chat data, the
 * selected tab, the selection and the search results come from ChatViewModel flows collected here.
 * Search mode and query text are local state. The selected tab is synced both ways: a model change
 * scrolls the pager, and a settled swipe writes back to the model. Taps on a chat either toggle
 * its selection or call onChatClick, depending on whether any chat is selected. Helper composables
 * draw a search result row, the floating create button and an empty-tab placeholder.
 */
package com.gr.buirai.ui.screens.chat

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.runtime.snapshotFlow
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import coil.compose.AsyncImagePainter
import coil.compose.SubcomposeAsyncImage
import coil.compose.SubcomposeAsyncImageContent
import com.gr.buirai.chat.ChatViewModel
import com.gr.buirai.models.ui.ChatUserUi
import com.gr.buirai.ui.components.AvatarPlaceholder
import kotlinx.coroutines.launch

@Composable
fun ChatsScreen(
    model: ChatViewModel = viewModel(),
    onChatClick: (Int) -> Unit,
    onCreateChatButtonClick: () -> Unit,
) {
    // The labels also act as keys. They index chatsByTab, are compared with the model's selected
    // tab, are looked up in each chat's map and are matched by string in EmptyChatsPlaceholder, so
    // renaming one means changing every use.
    val tabs = remember { listOf("Личные", "Проекты", "Отклики") }
    val selectedTab by model.selectedChatsTab.collectAsState()
    // Search state uses remember, not rememberSaveable, so it resets when this composable leaves
    // composition or the activity is recreated.
    var isSearchMode by remember { mutableStateOf(false) }
    var searchQuery by remember { mutableStateOf("") }

    val chats by model.chats.collectAsState()
    val selectedChatIds by model.selectedChatIds.collectAsState()
    val isDeletingChats by model.isDeletingChats.collectAsState()
    val userSearchResults by model.userSearchResults.collectAsState()
    val isUserSearchLoading by model.isUserSearchLoading.collectAsState()
    // Selection mode is derived, not stored: it is on exactly while at least one chat id is
    // selected, so clearing the selection also ends it.
    val isSelectionMode = selectedChatIds.isNotEmpty()

    // indexOf returns -1 for a tab not in the list; coercing to 0 opens the first page in that
    // case.
    val pagerState = rememberPagerState(
        initialPage = tabs.indexOf(selectedTab).coerceAtLeast(0),
    ) { tabs.size }
    // Lets the long-running settledPage collector below read the latest selected tab without being
    // restarted each time the tab changes.
    val currentSelectedTab by rememberUpdatedState(selectedTab)
    val scope = rememberCoroutineScope()
    val lifecycleOwner = LocalLifecycleOwner.current

    // A chat belongs to a tab when its map entry for that tab label equals its type, so a chat may
    // appear in several tabs or in none. The grouping is recomputed only when the chats list
    // changes.
    val chatsByTab = remember(chats, tabs) {
        tabs.associateWith { tab -> chats.filter { it.map[tab] == it.type } }
    }

    // Sums unread messages per tab for the top bar badges. For example, two chats in "Проекты"
    // with 2 and 3 unread give 5, and a tab with no chats gives 0.
    val unreadCountsByTab = remember(chatsByTab) {
        chatsByTab.mapValues { (_, tabChats) -> tabChats.sumOf { it.unreadMessagesCount } }
    }

    // Calls onChatsScreenVisible on every ON_RESUME. This includes the first one if the lifecycle
    // is already resumed, because a newly added observer is sent the events up to the current
    // state. The observer is removed on dispose and registered again when the owner or model
    // changes.
    DisposableEffect(lifecycleOwner, model) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) {
                model.onChatsScreenVisible()
            }
        }

        lifecycleOwner.lifecycle.addObserver(observer)

        onDispose {
            lifecycleOwner.lifecycle.removeObserver(observer)
        }
    }

    // Runs on every query change, and a newer query cancels a search still running. Opening search
    // mode does not change the query, so no search starts until the user types.
    LaunchedEffect(searchQuery) {
        if (isSearchMode) {
            model.searchUsers(searchQuery)
        }
    }

    // While chats are selected, Back clears the selection instead of navigating. With nothing
    // selected the handler is disabled and Back goes through as usual.
    BackHandler(isSelectionMode) {
        model.clearChatSelection()
    }

    // Model-to-pager direction. Scrolling is skipped when the pager is already on the page, so a
    // tab change that came from a swipe does not animate a second time.
    LaunchedEffect(selectedTab) {
        val targetPage = tabs.indexOf(selectedTab).coerceAtLeast(0)
        if (pagerState.currentPage != targetPage) {
            pagerState.animateScrollToPage(targetPage)
        }
    }

    // Pager-to-model direction. settledPage changes only after a swipe or animation ends, so pages
    // passed through along the way never become the selected tab.
    LaunchedEffect(pagerState) {
        snapshotFlow { pagerState.settledPage }
            .collect { page ->
                val selectedTabFromPager = tabs[page]

                // This check stops a feedback loop: when the model caused the scroll, the tabs
                // already match and nothing is sent back. The selection is cleared first so
                // selected ids do not carry over into another tab.
                if (currentSelectedTab != selectedTabFromPager) {
                    model.clearChatSelection()
                    model.setSelectedChatsTab(selectedTabFromPager)
                }
            }
    }

    // The create button is disabled while searching, selecting or deleting. With zero window
    // insets and no bars, the Scaffold adds no padding of its own.
    Scaffold(
        floatingActionButton = {
            AddProjectButton(
                onClick = onCreateChatButtonClick,
                enabled = !isSearchMode && !isSelectionMode && !isDeletingChats,
            )
        },
        containerColor = Color.White,
        contentWindowInsets = WindowInsets(0.dp),
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding),
        ) {
            // A tab tap updates the model right away and animates the pager. The selectedTab
            // effect above aims at the same page, and the settled-page collector then finds the
            // tabs already matching.
            ChatTopBar(
                selectedTab = selectedTab,
                onTabSelected = { tab ->
                    model.clearChatSelection()
                    model.setSelectedChatsTab(tab)
                    val targetPage = tabs.indexOf(tab).coerceAtLeast(0)
                    scope.launch {
                        pagerState.animateScrollToPage(targetPage)
                    }
                },
                onSearchToggle = {
                    isSearchMode = !isSearchMode
                    if (!isSearchMode) {
                        // Closing search clears the query and sends an empty search to the model.
                        // Opening search changes nothing else.
                        searchQuery = ""
                        model.searchUsers("")
                    }
                },
                isSelectionMode = isSelectionMode,
                selectedChatsCount = selectedChatIds.size,
                onDeleteSelectedChats = { model.deleteSelectedChats() },
                onClearSelection = { model.clearChatSelection() },
                unreadCountsByTab = unreadCountsByTab,
                pagerState = pagerState,
            )

            if (isSearchMode) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 16.dp, vertical = 8.dp)
                        .clip(RoundedCornerShape(12.dp))
                        .background(Color(0xFFF7F7F8)),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Spacer(Modifier.width(14.dp))
                    Icon(
                        Icons.Default.Search,
                        contentDescription = null,
                        modifier = Modifier.size(18.dp),
                        tint = InkTertiary,
                    )
                    Spacer(Modifier.width(10.dp))
                    // The decorationBox shows the hint only while the query is empty, then still
                    // draws innerTextField so the cursor and typed text appear.
                    androidx.compose.foundation.text.BasicTextField(
                        value = searchQuery,
                        onValueChange = { searchQuery = it },
                        modifier = Modifier
                            .weight(1f)
                            .padding(vertical = 10.dp),
                        textStyle = androidx.compose.ui.text.TextStyle(
                            color = Ink,
                            fontSize = 14.sp,
                        ),
                        singleLine = true,
                        decorationBox = { innerTextField ->
                            if (searchQuery.isEmpty()) {
                                Text(
                                    "Поиск пользователей",
                                    color = InkTertiary,
                                    fontSize = 14.sp,
                                )
                            }
                            innerTextField()
                        },
                    )
                    Spacer(Modifier.width(14.dp))
                }
            }

            // Results replace the pager only when the query has non-whitespace text; an empty or
            // blank query in search mode keeps the pager under the search field.
            if (isSearchMode && searchQuery.isNotBlank()) {
                LazyColumn(modifier = Modifier.fillMaxSize()) {
                    if (isUserSearchLoading) {
                        item {
                            Box(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(24.dp),
                                contentAlignment = Alignment.Center,
                            ) {
                                CircularProgressIndicator()
                            }
                        }
                    } else {
                        // Items are keyed by user id. LazyColumn requires unique keys, so
                        // userSearchResults must not hold two users with the same id.
                        items(userSearchResults, key = { it.id }) { user ->
                            ChatUserSearchItem(user) {
                                // Once the model returns the chat id, search mode ends and the
                                // query is cleared before navigating, so the pager is shown again
                                // on return.
                                model.openOrCreateDirectChat(user.id) { chatId ->
                                    isSearchMode = false
                                    searchQuery = ""
                                    onChatClick(chatId)
                                }
                            }
                        }
                    }
                }
            } else {
                // Swiping is disabled during selection so the page cannot change under a
                // selection. A tab tap still works because it clears the selection first.
                HorizontalPager(
                    state = pagerState,
                    modifier = Modifier.fillMaxSize(),
                    userScrollEnabled = !isSelectionMode,
                ) { page ->
                    val tab = tabs[page]
                    // orEmpty covers a missing map entry, though chatsByTab is built with an entry
                    // for every tab.
                    val currentPageChats = chatsByTab[tab].orEmpty()

                    if (currentPageChats.isEmpty()) {
                        Box(
                            modifier = Modifier
                                .fillMaxSize()
                                .padding(horizontal = 32.dp),
                            contentAlignment = Alignment.Center,
                        ) {
                            EmptyChatsPlaceholder(tab)
                        }
                    } else {
                        LazyColumn(modifier = Modifier.fillMaxSize()) {
                            // In selection mode both click and long press toggle the chat.
                            // Otherwise a click opens the chat and a long press starts selection
                            // with that chat.
                            items(currentPageChats, key = { it.id }) { chat ->
                                ChatItem(
                                    chat = chat,
                                    isSelectionMode = isSelectionMode,
                                    isSelected = chat.id in selectedChatIds,
                                    enabled = !isDeletingChats,
                                    onClick = { if (isSelectionMode) model.toggleChatSelection(chat.id) else onChatClick(chat.id) },
                                    onLongClick = { if (isSelectionMode) model.toggleChatSelection(chat.id) else model.startChatSelection(chat.id) },
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Draws one search result: an avatar, the name, the specialization if present, and a full-width
 * divider after the row.
 */
@Composable
internal fun ChatUserSearchItem(ui: ChatUserUi, onClick: () -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(horizontal = 18.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A null or blank URL shows the placeholder straight away. Otherwise the image is shown
        // only after a successful load, and the placeholder covers loading and error states.
        if (ui.avatarUrl.isNullOrBlank()) {
            AvatarPlaceholder(ui.name, 46.dp)
        } else {
            SubcomposeAsyncImage(
                model = ui.avatarUrl,
                contentDescription = ui.name,
                modifier = Modifier
                    .size(46.dp)
                    .clip(CircleShape)
                    .background(Color(0xFFEDEDED), CircleShape),
                contentScale = ContentScale.Crop,
            ) {
                if (painter.state is AsyncImagePainter.State.Success) {
                    SubcomposeAsyncImageContent()
                } else {
                    AvatarPlaceholder(ui.name, 46.dp)
                }
            }
        }
        Spacer(Modifier.width(12.dp))
        Column(modifier = Modifier.weight(1f)) {
            Text(
                ui.name,
                fontSize = 15.sp,
                fontWeight = FontWeight.SemiBold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            // A null, empty or whitespace-only specialization leaves out both the text and its 2dp
            // spacer, so the name stays alone in the row.
            if (!ui.specialization.isNullOrBlank()) {
                Spacer(Modifier.height(2.dp))
                Text(
                    ui.specialization,
                    fontSize = 13.sp,
                    color = Color(0xFF8A8A8A),
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
    }

    // The divider is outside the Row, so it is not part of the clickable area.
    HorizontalDivider(color = Color(0xFFEDEDED), thickness = 1.dp)
}

/**
 * Draws the round floating create button. When disabled it uses muted colours and its clickable is
 * turned off, so taps do nothing.
 */
@Composable
fun AddProjectButton(
    onClick: () -> Unit = {},
    enabled: Boolean = true,
) {
    val buttonColor = if (enabled) {
        Color(0xFFCF2A2A)
    } else {
        Color(0xFFE7B7B7)
    }

    val buttonBorderColor = if (enabled) {
        Color(0xFFB82323)
    } else {
        Color(0xFFD8A4A4)
    }

    val buttonIconColor = if (enabled) {
        Color.White
    } else {
        Color(0xFFF8F8F8)
    }

    // Modifier order matters. The shadow comes before clip, with clip = false, so it is drawn
    // outside the circle. Clipping comes before background so the fill is round, and clickable
    // comes last so its ripple stays inside the circle.
    Box(
        modifier = Modifier
            .size(58.dp)
            .shadow(
                elevation = 14.dp,
                shape = CircleShape,
                clip = false,
            )
            .clip(CircleShape)
            .background(buttonColor)
            .border(
                width = 1.dp,
                color = buttonBorderColor,
                shape = CircleShape,
            )
            .clickable(
                enabled = enabled,
                onClick = onClick,
            ),
        contentAlignment = Alignment.Center,
    ) {
        // Box children stack in order, so this faint white disc sits under the icon.
        Box(
            modifier = Modifier
                .size(42.dp)
                .clip(CircleShape)
                .background(Color.White.copy(alpha = 0.08f))
        )

        Icon(
            imageVector = Icons.Default.Add,
            contentDescription = "Создать чат",
            modifier = Modifier.size(28.dp),
            tint = buttonIconColor,
        )
    }
}

@Composable
private fun EmptyChatsPlaceholder(tab: String) {
    val title: String
    val subtitle: String

    // Chooses text by matching the tab label. Any label other than the two named ones falls
    // through to the personal-messages text. Each branch assigns title and subtitle exactly once,
    // which lets them be vals declared without initial values.
    when (tab) {
        "Проекты" -> {
            title = "Нет активных проектов"
            subtitle = "Проект создаётся автоматически,\nкогда вы выбираете исполнителя"
        }
        "Отклики" -> {
            title = "Нет откликов"
            subtitle = "Опубликуйте заказ —\nотклики появятся здесь"
        }
        else -> {
            title = "Нет личных сообщений"
            subtitle = "Напишите фрилансеру из каталога\nили дождитесь отклика на заказ"
        }
    }

    Column(
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        Box(
            modifier = Modifier
                .size(64.dp)
                .background(Color(0xFFF7F7F8), RoundedCornerShape(20.dp)),
            contentAlignment = Alignment.Center,
        ) {
            Icon(
                imageVector = Icons.Default.Person,
                contentDescription = null,
                modifier = Modifier.size(28.dp),
                tint = InkTertiary,
            )
        }

        Column(
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            Text(
                text = title,
                fontSize = 16.sp,
                fontWeight = FontWeight.SemiBold,
                color = Ink,
            )
            // The subtitles contain explicit line breaks, and centred alignment with a fixed line
            // height keeps both lines balanced.
            Text(
                text = subtitle,
                fontSize = 13.sp,
                color = InkSecondary,
                textAlign = TextAlign.Center,
                lineHeight = 18.sp,
            )
        }
    }
}
