/*
 * Renders one chat room in Compose: a header with a menu, a status row for project chats that
 * expands into a tasks pane with management buttons, a reversed message list, and a composer with
 * an optional attachment. Data arrives from ChatViewModel flows through collectAsState, and user
 * actions go back to the view model through calls such as sendMessage, deleteMessage, createTask,
 * submitReview and createProjectFromResponseChat. Local flags choose which overlay shows: the
 * review form inside the root Box, and the delete dialog, the fullscreen media dialog and the
 * create-task sheet after it. Older pages load when the reversed list comes within three items of
 * its end, and only while the view model's paging flags allow it. MessageBubble picks link, file
 * or media rendering by message type, and FileMessageRow draws download progress from one
 * FileDownloadController shared by every bubble.
 */
package com.gr.buirai.ui.screens.chat

import com.gr.buirai.ui.components.readPickedFile
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material.icons.filled.AttachFile
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Description
import androidx.compose.material.icons.filled.Download
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.filled.StarBorder
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextLinkStyles
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import coil.compose.AsyncImage
import com.gr.buirai.chat.ChatViewModel
import com.gr.buirai.models.dto.ChatMessageTypeDto
import com.gr.buirai.models.request.ProjectStatusActionDto
import com.gr.buirai.models.request.UploadChatAttachment
import com.gr.buirai.models.ui.ChatMemberUi
import com.gr.buirai.models.ui.ChatMessageUi
import com.gr.buirai.models.ui.TaskUI
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * MessageBubble picks the bubble background by message.isMine; LinkBlue colors both the standalone
 * link and the annotated link span.
 */
private val MineBubble = Color(0xFFFFE9E8)
private val TheirBubble = Color(0xFFF1F2F4)
private val LinkBlue = Color(0xFF1D6FE0)
/**
 * Matches http or https followed by every character up to the first whitespace, so trailing
 * punctuation such as a period stays inside the match; callers use find, which takes only the
 * first address in the text.
 */
private val UrlInText = Regex("""https?://\S+""")

/**
 * Chat room. Project chats (type 2) add the status bar with the tasks pane, response chats
 * (type 3) offer "Выбрать исполнителя" in the menu. Messages are drawn newest at the bottom;
 * scrolling to the top loads older pages.
 */
@Composable
fun ChatScreen(
    chatViewModel: ChatViewModel,
    chatId: Int,
    onBack: () -> Unit,
    onOpenChatInfo: (Int) -> Unit,
    onOpenProject: (Int) -> Unit,
    onDuplicateOrder: () -> Unit,
    onOpenTaskDetails: (String) -> Unit,
) {
    // Each collectAsState keeps its subscription while ChatScreen is composed, and every new
    // emission recomposes the screen, which refreshes the remembered values keyed on these states
    // below.
    val chatInfo by chatViewModel.chatInfo.collectAsState()
    val chats by chatViewModel.chats.collectAsState()
    val messages by chatViewModel.messages.collectAsState()
    val members by chatViewModel.members.collectAsState()
    val currentUserId by chatViewModel.currentUserId.collectAsState()
    val tasks by chatViewModel.tasks.collectAsState()
    val hasMoreMessages by chatViewModel.hasMoreMessages.collectAsState()
    val isLoadingMoreMessages by chatViewModel.isLoadingMoreMessages.collectAsState()
    val isStatusUpdating by chatViewModel.isProjectStatusUpdating.collectAsState()
    val isProjectCreating by chatViewModel.isProjectCreating.collectAsState()
    val reviewedMemberIds by chatViewModel.reviewedMemberIds.collectAsState()

    // The view model's checks read the chat list, members and profile id besides the info, so they
    // are recomputed when any of them changes.
    val statusActions = remember(chatInfo, chats) {
        listOfNotNull(
            chatViewModel.availableProjectStatusAction(chatInfo),
            chatViewModel.secondaryProjectStatusAction(chatInfo),
        )
    }
    val finishAction = remember(chatInfo, chats) { chatViewModel.finishProjectStatusAction(chatInfo) }
    val canDuplicateOrder = remember(chatInfo, chats, members, currentUserId) { chatViewModel.canDuplicateOrder(chatInfo) }
    val canCreateProject = remember(chatInfo, chats, members, currentUserId) { chatViewModel.canCreateProjectFromResponse(chatInfo) }
    // Keeps members other than the current user whose id parses as Int and is not yet reviewed. A
    // non-numeric id makes the let chain null, and null == true is false, so that member is
    // dropped as well; for example ids "7" and "abc" with reviewed {7} leave no candidates.
    val reviewCandidates = remember(members, currentUserId, reviewedMemberIds) {
        members.filter { it.id != currentUserId && it.id.toIntOrNull()?.let { id -> id !in reviewedMemberIds } == true }
    }

    // Both wrappers are created once per view model instance and are later invoked with the
    // ProjectStatusActionDto the user chose.
    val onStatusAction = remember(chatViewModel) { UpdateProjectStatusAction(chatViewModel) }
    val onFinishAction = remember(chatViewModel) { FinishProjectAction(chatViewModel) }
    // Remembered on onOpenTaskDetails so the tasks pane gets the same callback across
    // recompositions; it forwards only the task's id.
    val onTaskClick: (TaskUI) -> Unit = remember(onOpenTaskDetails) { { onOpenTaskDetails(it.id) } }
    val fileController = rememberFileDownloadController()

    // These flags and the attachment use plain remember and reset when the activity is recreated,
    // while showTasks and the draft text use rememberSaveable and survive that.
    var menuOpen by remember { mutableStateOf(false) }
    var showTasks by rememberSaveable { mutableStateOf(false) }
    var showCreateTask by remember { mutableStateOf(false) }
    var showReviewForm by remember { mutableStateOf(false) }
    // A non-null pendingDelete shows the delete dialog, and a non-null fullscreenMedia shows the
    // media dialog; setting either back to null closes it.
    var pendingDelete by remember { mutableStateOf<ChatMessageUi?>(null) }
    var fullscreenMedia by remember { mutableStateOf<FullscreenMediaItem?>(null) }
    var text by rememberSaveable { mutableStateOf("") }
    var attachment by remember { mutableStateOf<UploadChatAttachment?>(null) }

    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // GetContent hands back null when the picker is cancelled, which leaves any current attachment
    // untouched. The file is read on Dispatchers.IO and assigned from the remembered scope, so the
    // read is cancelled if ChatScreen leaves composition.
    val picker = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) {
            scope.launch { attachment = withContext(Dispatchers.IO) { context.readPickedFile(uri, "file") } }
        }
    }

    // The list is reversed, so its end is the top of the chat: nearing it loads the next page.
    val listState = rememberLazyListState()
    // asReversed returns a reversed view instead of a copy; it is remembered on messages, so each
    // new list instance gets a new view.
    val reversedMessages = remember(messages) { messages.asReversed() }
    // derivedStateOf reads layoutInfo on every scroll but notifies only when the Boolean flips.
    // With 50 items and last visible index 47, 47 >= 47 is true; an empty list gives false, so
    // nothing pages before the first messages arrive.
    val nearTop by remember {
        derivedStateOf {
            val info = listState.layoutInfo
            val lastVisible = info.visibleItemsInfo.lastOrNull()?.index ?: 0
            info.totalItemsCount > 0 && lastVisible >= info.totalItemsCount - 3
        }
    }
    // Keyed on all three values, so it runs again when a page finishes while the list is still
    // near the top, and that fetches the next page. The isLoadingMoreMessages check stops this
    // effect from starting a second request while one runs.
    LaunchedEffect(nearTop, hasMoreMessages, isLoadingMoreMessages) {
        if (nearTop && hasMoreMessages && !isLoadingMoreMessages) chatViewModel.loadMoreMessages(chatId)
    }
    // Tasks are requested each time the pane opens, not repeatedly while it stays open.
    LaunchedEffect(showTasks) {
        if (showTasks) chatViewModel.loadTasks(chatId)
    }
    // The handler is enabled only while the review form is shown, so back closes just the form;
    // otherwise back passes to the other handlers.
    BackHandler(showReviewForm) { showReviewForm = false }

    Box(Modifier.fillMaxSize()) {
        Column(Modifier.fillMaxSize().background(Color.White)) {
            Row(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 4.dp, vertical = 6.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                IconButton(onClick = onBack, content = ChatScreenSingletons.backIcon)
                // Tapping the title area opens chat info, the same as the menu's first item.
                Column(Modifier.weight(1f).clickable { onOpenChatInfo(chatId) }.padding(vertical = 4.dp)) {
                    Text(chatInfo?.title.orEmpty(), color = Ink, fontSize = 17.sp, fontWeight = FontWeight.SemiBold, maxLines = 1, overflow = TextOverflow.Ellipsis)
                    val subtitle = chatInfo?.supTitle.orEmpty()
                    if (subtitle.isNotBlank()) {
                        Text(subtitle, color = InkSecondary, fontSize = 12.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
                    }
                }
                Box {
                    IconButton(onClick = { menuOpen = true }, content = ChatScreenSingletons.menuIcon)
                    DropdownMenu(expanded = menuOpen, onDismissRequest = { menuOpen = false }) {
                        DropdownMenuItem(text = { Text("О чате") }, onClick = { menuOpen = false; onOpenChatInfo(chatId) })
                        // canCreateProject decides whether the item exists at all, while
                        // isProjectCreating only disables it, so it cannot be tapped again while
                        // creation runs. The callback navigates to the id of the new project.
                        if (canCreateProject) {
                            DropdownMenuItem(
                                text = ChatScreenSingletons.chooseExecutorLabel,
                                enabled = !isProjectCreating,
                                onClick = {
                                    menuOpen = false
                                    chatViewModel.createProjectFromResponseChat { projectId -> onOpenProject(projectId) }
                                }
                            )
                        }
                    }
                }
            }
            HorizontalDivider(color = Color(0xFFEDEEF0))

            // Copied into a local val so the null check's smart cast holds for info.projectStatus
            // inside the lambdas below; a property delegated with by cannot be smart cast.
            val info = chatInfo
            if (info?.type == 2) {
                val style = projectStatusStyle(info.projectStatus)
                // The whole row toggles showTasks, and the arrow icon at its end reflects the
                // current state.
                Row(
                    modifier = Modifier.fillMaxWidth().clickable { showTasks = !showTasks }.padding(horizontal = 16.dp, vertical = 8.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        style.label,
                        modifier = Modifier.clip(RoundedCornerShape(999.dp)).background(style.bg).padding(horizontal = 10.dp, vertical = 4.dp),
                        color = style.fg,
                        fontSize = 12.sp,
                        fontWeight = FontWeight.Medium
                    )
                    Spacer(Modifier.weight(1f))
                    Text("Задания", color = Ink, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
                    if (tasks.isNotEmpty()) Text("  ${tasks.size}", color = InkTertiary, fontSize = 14.sp)
                    Icon(if (showTasks) Icons.Default.KeyboardArrowUp else Icons.Default.KeyboardArrowDown, null, tint = InkSecondary)
                }
                if (showTasks) {
                    // The item content is rebuilt only when tasks or the click callback change.
                    val paneItem = remember(tasks, onTaskClick) { TasksPaneItemContent(tasks, onTaskClick) }
                    LazyColumn(Modifier.fillMaxWidth().heightIn(max = 340.dp).padding(horizontal = 16.dp)) {
                        // The management header and buttons appear only when at least one status
                        // action, a finish action or duplication is available.
                        if (statusActions.isNotEmpty() || finishAction != null || canDuplicateOrder) {
                            item(content = ChatScreenSingletons.managementHeader)
                            item {
                                FlowRow(Modifier.padding(vertical = 6.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                                    statusActions.forEach { action ->
                                        OutlinedButton(onClick = { onStatusAction(action) }, enabled = !isStatusUpdating) {
                                            // The label comes from the extension below; START
                                            // reads differently depending on the current
                                            // projectStatus.
                                            Text(action.label(info.projectStatus), color = Ink)
                                        }
                                    }
                                    // The finish action gets a filled red button to set it apart
                                    // from the outlined status buttons, and isStatusUpdating
                                    // disables it in the same way.
                                    finishAction?.let { action ->
                                        Button(
                                            onClick = { onFinishAction(action) },
                                            enabled = !isStatusUpdating,
                                            colors = ButtonDefaults.buttonColors(containerColor = Red)
                                        ) { Text(action.label(info.projectStatus)) }
                                    }
                                    if (canDuplicateOrder) {
                                        OutlinedButton(onClick = onDuplicateOrder) { Text("Дублировать заказ", color = Ink) }
                                    }
                                }
                            }
                        }
                        // Lazy list keys must be unique, so the key function must not return the
                        // same key for two tasks; the tasks pane item content draws each row by
                        // index.
                        items(
                            count = tasks.size,
                            key = TasksPaneKeyFunction({ it.id }, tasks),
                            contentType = TasksPaneContentTypeFunction(TasksPaneKeyDefault, tasks)
                        ) { index -> paneItem.invoke(this, index) }
                        // Shows a placeholder line when there are no tasks; the header and the
                        // new-task button still appear.
                        if (tasks.isEmpty()) {
                            item { Text("Заданий пока нет", color = InkTertiary, fontSize = 13.sp, modifier = Modifier.padding(vertical = 8.dp)) }
                        }
                        // Sets showCreateTask, which opens CreateTaskSheet after the root Box.
                        item { TextButton(onClick = { showCreateTask = true }, content = ComposableSingletons.TasksScreen.newTaskLabel) }
                        item(content = ComposableSingletons.TasksScreen.bottomSpacer)
                    }
                }
                HorizontalDivider(color = Color(0xFFEDEEF0))
            }

            // reverseLayout draws item 0 at the bottom and starts scrolled there, so the last
            // element of messages, first in reversedMessages, sits at the bottom edge.
            LazyColumn(
                state = listState,
                reverseLayout = true,
                modifier = Modifier.weight(1f).fillMaxWidth(),
                contentPadding = PaddingValues(12.dp),
                verticalArrangement = Arrangement.spacedBy(6.dp)
            ) {
                // No key is given, so item state follows each message's position in the list.
                items(reversedMessages) { message ->
                    when (message.type) {
                        // System messages are drawn as centered small text, without a bubble and
                        // without long-press deletion.
                        ChatMessageTypeDto.SYSTEM -> Text(
                            message.text,
                            modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp),
                            color = InkTertiary,
                            fontSize = 12.sp,
                            textAlign = TextAlign.Center
                        )
                        // A review message shows the prompt card, whose button opens ReviewForm
                        // over the chat.
                        ChatMessageTypeDto.REVIEW -> ReviewPrompt(message.text, onLeaveReview = { showReviewForm = true })
                        else -> MessageBubble(
                            message = message,
                            fileController = fileController,
                            onLongPress = { if (chatViewModel.canDeleteMessage(message)) pendingDelete = message },
                            onOpenMedia = { fullscreenMedia = it }
                        )
                    }
                }
                // Added last, so reverseLayout draws the spinner at the top, above the oldest
                // loaded message.
                if (isLoadingMoreMessages) item(content = ChatScreenSingletons.loadingMoreItem)
            }

            // The picked file's name is shown above the composer, and the close button drops it
            // without sending.
            attachment?.let { picked ->
                Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp), verticalAlignment = Alignment.CenterVertically) {
                    Icon(Icons.Default.AttachFile, null, tint = InkSecondary, modifier = Modifier.size(18.dp))
                    Text(picked.fileName, modifier = Modifier.weight(1f), color = Ink, fontSize = 13.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
                    IconButton(onClick = { attachment = null }) { Icon(Icons.Default.Close, "Убрать вложение", tint = InkTertiary) }
                }
            }
            Row(Modifier.fillMaxWidth().padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
                IconButton(onClick = { picker.launch("*/*") }) {
                    Icon(Icons.Default.AttachFile, "Прикрепить файл", tint = InkSecondary)
                }
                OutlinedTextField(
                    value = text,
                    onValueChange = { text = it },
                    modifier = Modifier.weight(1f),
                    placeholder = { Text("Сообщение") },
                    maxLines = 5,
                    shape = RoundedCornerShape(20.dp)
                )
                // Sending needs non-blank text or an attachment. For example, "  " with no
                // attachment gives false, and an empty text with a file gives true.
                val canSend = text.isNotBlank() || attachment != null
                // sendMessage receives the text untrimmed. The field and the attachment are
                // cleared at once, without waiting for any result of the send.
                IconButton(
                    onClick = {
                        chatViewModel.sendMessage(text, attachment)
                        text = ""
                        attachment = null
                    },
                    enabled = canSend
                ) {
                    Icon(Icons.AutoMirrored.Filled.Send, "Отправить", tint = if (canSend) Red else InkTertiary)
                }
            }
        }

        // Drawn last inside the Box, so the full-size form covers the whole chat column.
        if (showReviewForm) {
            ReviewForm(
                candidates = reviewCandidates,
                onBack = { showReviewForm = false },
                onSubmit = { rating, reviewText, revieweeId ->
                    chatViewModel.submitReview(rating, reviewText, revieweeId)
                    showReviewForm = false
                }
            )
        }
    }

    // AlertDialog and Dialog open their own windows, so placing them after the Box does not change
    // the layout.
    pendingDelete?.let { message ->
        AlertDialog(
            onDismissRequest = { pendingDelete = null },
            title = ChatScreenSingletons.deleteDialogTitle,
            text = ChatScreenSingletons.deleteDialogText,
            confirmButton = {
                TextButton(
                    onClick = {
                        chatViewModel.deleteMessage(message.id)
                        pendingDelete = null
                    },
                    content = ChatScreenSingletons.deleteButtonLabel
                )
            },
            dismissButton = { TextButton(onClick = { pendingDelete = null }, content = ChatScreenSingletons.cancelButtonLabel) }
        )
    }
    fullscreenMedia?.let { item -> FullscreenMediaDialog(item, onDismiss = { fullscreenMedia = null }) }
    if (showCreateTask) {
        // showCreateTask becomes false only through onDismiss or the callback handed to
        // createTask, so after Create the sheet stays open until the view model calls that
        // callback.
        CreateTaskSheet(
            members = members,
            onDismiss = { showCreateTask = false },
            onCreate = { name, desc, date, checkList, assignedUserId ->
                chatViewModel.createTask(chatId, name, desc, date, checkList, assignedUserId) { showCreateTask = false }
            }
        )
    }
}

/**
 * The when has no else branch, so a new enum entry fails to compile until it gets a label here.
 * START gives "Возобновить" when projectStatus is 2 and "Начать работу" for any other value.
 */
private fun ProjectStatusActionDto.label(projectStatus: Int): String = when (this) {
    ProjectStatusActionDto.START -> if (projectStatus == 2) "Возобновить" else "Начать работу"
    ProjectStatusActionDto.PAUSE -> "Приостановить"
    ProjectStatusActionDto.REJECT -> "Отклонить"
    ProjectStatusActionDto.COMPLETE -> "Завершить проект"
}

// "2025-03-14T12:34:56" and "2025-03-14 12:34:56" both give "12:34"; the chats list uses it too.
internal fun shortTime(time: String): String = time.substringAfter('T').substringAfterLast(' ').take(5)

/**
 * Reads the extension from the display name and compares it in lowercase. substringAfterLast
 * defaults to "" when there is no dot, so such a name counts as an image. For example "clip.MP4"
 * gives "mp4", which is video.
 */
private fun isVideoUrl(url: String): Boolean =
    extractDisplayFileName(url).substringAfterLast('.', "").lowercase() in setOf("mp4", "mov", "webm", "mkv", "3gp", "avi")


/**
 * Draws one non-system message: the author name for other people's messages, then a bubble aligned
 * by isMine whose content depends on message.type, then any text left over and the short time.
 * shownText starts as the full text and is cleared when the link branch has already drawn it, so
 * the text never appears twice.
 */
@Composable
private fun MessageBubble(
    message: ChatMessageUi,
    fileController: FileDownloadController,
    onLongPress: () -> Unit,
    onOpenMedia: (FullscreenMediaItem) -> Unit,
) {
    val uriHandler = LocalUriHandler.current
    val url = message.attachmentUrl
    // The outer column takes the full width so the horizontal alignment can push the narrower
    // bubble to the right for the user's own messages.
    Column(Modifier.fillMaxWidth(), horizontalAlignment = if (message.isMine) Alignment.End else Alignment.Start) {
        if (!message.isMine && message.authorName.isNotBlank()) {
            Text(message.authorName, color = InkSecondary, fontSize = 12.sp, modifier = Modifier.padding(start = 4.dp, bottom = 2.dp))
        }
        Column(
            Modifier
                .widthIn(max = 280.dp)
                .clip(RoundedCornerShape(14.dp))
                .background(if (message.isMine) MineBubble else TheirBubble)
                .combinedClickable(onClick = {}, onLongClick = onLongPress)
                .padding(10.dp)
        ) {
            var shownText = message.text
            when (message.type) {
                ChatMessageTypeDto.LINK -> {
                    // Without an attachment the link is the address found in the text; only it is drawn as a link.
                    val link = url ?: UrlInText.find(message.text)?.value ?: message.text
                    val openLink = remember(uriHandler, link) { OpenUrlAction(uriHandler, link) }
                    val start = if (url == null && shownText != link) shownText.indexOf(link) else -1
                    if (start < 0) {
                        Text(link, modifier = Modifier.clickable(onClick = openLink), color = LinkBlue, fontSize = 15.sp, textDecoration = TextDecoration.Underline)
                        if (shownText == link) shownText = ""
                    } else {
                        val linkStyle = TextLinkStyles(SpanStyle(color = LinkBlue, textDecoration = TextDecoration.Underline))
                        Text(buildAnnotatedString {
                            append(shownText)
                            // The span runs from start to start plus the link length, exactly the
                            // matched address, and a tap calls the same openLink as the standalone
                            // form.
                            addLink(LinkAnnotation.Clickable(link, linkStyle) { openLink() }, start, start + link.length)
                        }, color = Ink, fontSize = 15.sp)
                        shownText = ""
                    }
                }
                // FILE and MEDIA messages without an attachment URL draw nothing here, but their
                // text still shows below.
                ChatMessageTypeDto.FILE -> if (url != null) FileMessageRow(url, fileController)
                ChatMessageTypeDto.MEDIA -> if (url != null) {
                    // Computed once and used both to choose the preview and in the fullscreen
                    // item.
                    val isVideo = isVideoUrl(url)
                    Box(
                        modifier = Modifier
                            .size(width = 220.dp, height = 160.dp)
                            .clip(RoundedCornerShape(10.dp))
                            .background(Color(0xFF222222))
                            .clickable { onOpenMedia(FullscreenMediaItem(url, message.time, isVideo)) },
                        contentAlignment = Alignment.Center
                    ) {
                        // Videos get only a play icon on a dark box; no frame is loaded.
                        if (isVideo) {
                            Icon(Icons.Default.PlayArrow, "Видео", tint = Color.White, modifier = Modifier.size(40.dp))
                        } else {
                            AsyncImage(model = url, contentDescription = "Фото", modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
                        }
                    }
                }
                else -> Unit
            }
            if (shownText.isNotBlank()) Text(shownText, color = Ink, fontSize = 15.sp)
            // The time is cut to hours and minutes by shortTime and pinned to the bubble's right
            // edge.
            Text(shortTime(message.time), modifier = Modifier.align(Alignment.End), color = InkTertiary, fontSize = 11.sp)
        }
    }
}

/**
 * The download state for this URL chooses both the circle's icon and the status line. The row and
 * the icon get separate actions from the controller, so tapping the circle can behave differently
 * from tapping the name.
 */
@Composable
private fun FileMessageRow(url: String, controller: FileDownloadController) {
    val state = controller.stateFor(url)
    val onPrimaryClick = remember(controller, url) { PrimaryFileClickAction(controller, url) }
    val onIconClick = remember(controller, url) { FileIconClickAction(controller, url) }
    Row(Modifier.clickable(onClick = onPrimaryClick).padding(vertical = 4.dp), verticalAlignment = Alignment.CenterVertically) {
        Box(
            modifier = Modifier.size(40.dp).clip(CircleShape).background(Red.copy(alpha = 0.12f)).clickable(onClick = onIconClick),
            contentAlignment = Alignment.Center
        ) {
            // Covers all four download states. Downloading with a null percent shows an
            // indeterminate spinner instead of a progress arc.
            when (state) {
                is FileDownloadUiState.Downloading -> {
                    val percent = state.progressPercent
                    if (percent != null) {
                        // Divided by 100 because the progress lambda expects a fraction where 1f
                        // is full, so 45 draws 0.45 of the circle.
                        CircularProgressIndicator(progress = { percent / 100f }, modifier = Modifier.size(24.dp), color = Red, strokeWidth = 2.dp)
                    } else {
                        CircularProgressIndicator(modifier = Modifier.size(24.dp), color = Red, strokeWidth = 2.dp)
                    }
                }
                is FileDownloadUiState.Completed -> Icon(Icons.Default.Description, "Открыть файл", tint = Red)
                FileDownloadUiState.Failed -> Icon(Icons.Default.Refresh, "Повторить", tint = Red)
                FileDownloadUiState.Idle -> Icon(Icons.Default.Download, "Скачать", tint = Red)
            }
        }
        Spacer(Modifier.width(10.dp))
        Column {
            Text(extractDisplayFileName(url), color = Ink, fontSize = 14.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
            // The status line follows the same states as the icon; for example, 45 percent reads
            // "Загрузка 45%", and an unknown percent reads "Загрузка…".
            val status = when (state) {
                FileDownloadUiState.Idle -> "Нажмите, чтобы скачать"
                is FileDownloadUiState.Downloading -> state.progressPercent?.let { "Загрузка $it%" } ?: "Загрузка…"
                is FileDownloadUiState.Completed -> "Скачано"
                FileDownloadUiState.Failed -> "Ошибка загрузки"
            }
            Text(status, color = InkTertiary, fontSize = 12.sp)
        }
    }
}

/**
 * A green card with a check icon, the system text and a button that calls onLeaveReview; the
 * caller uses that to open ReviewForm.
 */
@Composable
private fun ReviewPrompt(text: String, onLeaveReview: () -> Unit) {
    Row(
        modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(14.dp)).background(Color(0xFFE6F6EA)).padding(12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        ChatScreenSingletons.reviewIcon()
        Spacer(Modifier.width(10.dp))
        Column(Modifier.weight(1f)) {
            Text(text, color = Ink, fontSize = 14.sp)
            Button(
                onClick = onLeaveReview,
                colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF4CAF50)),
                content = ChatScreenSingletons.leaveReviewButtonLabel
            )
        }
    }
}

// Review after the project is completed: one of the members not yet reviewed, 1-5 stars, text.
@Composable
private fun ReviewForm(
    candidates: List<ChatMemberUi>,
    onBack: () -> Unit,
    onSubmit: (rating: Int, text: String, revieweeId: Int?) -> Unit,
) {
    // The selection resets to the first candidate whenever the candidates list changes; an empty
    // list gives null, and submitting then passes a null reviewee id.
    var selected by remember(candidates) { mutableStateOf(candidates.firstOrNull()) }
    // Rating starts at 5 and is not keyed on candidates. Like the text, it resets only when
    // ReviewForm leaves composition, which happens when the form is closed.
    var rating by remember { mutableIntStateOf(5) }
    var text by remember { mutableStateOf("") }
    Surface(modifier = Modifier.fillMaxSize(), color = Color.White) {
        Column {
            Row(Modifier.padding(horizontal = 4.dp, vertical = 6.dp), verticalAlignment = Alignment.CenterVertically) {
                IconButton(onClick = onBack, content = ChatScreenSingletons.reviewBackIcon)
                Text("Отзыв", color = Ink, fontSize = 17.sp, fontWeight = FontWeight.SemiBold)
            }
            Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                candidates.forEach { member ->
                    Row(Modifier.fillMaxWidth().clickable { selected = member }, verticalAlignment = Alignment.CenterVertically) {
                        // A radio is selected when its member equals the selected one, so two
                        // equal members would both show as selected.
                        RadioButton(selected = selected == member, onClick = { selected = member })
                        Text(member.name, color = Ink, fontSize = 15.sp)
                    }
                }
                Row {
                    (1..5).forEach { star ->
                        IconButton(onClick = { rating = star }) {
                            Icon(
                                if (star <= rating) Icons.Default.Star else Icons.Default.StarBorder,
                                "Оценка $star",
                                tint = Color(0xFFFFB300)
                            )
                        }
                    }
                }
                OutlinedTextField(
                    value = text,
                    onValueChange = { text = it },
                    modifier = Modifier.fillMaxWidth(),
                    placeholder = ChatScreenSingletons.reviewPlaceholder,
                    minLines = 4
                )
                Button(
                    onClick = { onSubmit(rating, text.trim(), selected?.id?.toIntOrNull()) },
                    modifier = Modifier.fillMaxWidth(),
                    colors = ButtonDefaults.buttonColors(containerColor = Red),
                    content = ChatScreenSingletons.sendReviewButtonLabel
                )
            }
        }
    }
}

/**
 * A full-screen black viewer. usePlatformDefaultWidth set to false lets the Box span the whole
 * screen width. Images load through AsyncImage with Fit scaling, while videos are not played in
 * the app: the button hands the URL to the platform uri handler.
 */
@Composable
private fun FullscreenMediaDialog(item: FullscreenMediaItem, onDismiss: () -> Unit) {
    val uriHandler = LocalUriHandler.current
    Dialog(onDismissRequest = onDismiss, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        Box(Modifier.fillMaxSize().background(Color.Black)) {
            if (item.isVideo) {
                // Remembered on the handler and the item, so a new item builds a new action for
                // its own URL.
                val openVideo = remember(uriHandler, item) { OpenUrlAction(uriHandler, item.mediaUrl) }
                TextButton(onClick = openVideo, modifier = Modifier.align(Alignment.Center)) {
                    Icon(Icons.Default.PlayArrow, null, tint = Color.White)
                    Text("Открыть видео", color = Color.White)
                }
            } else {
                AsyncImage(model = item.mediaUrl, contentDescription = null, modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Fit)
            }
            IconButton(onClick = onDismiss, modifier = Modifier.align(Alignment.TopEnd).padding(8.dp)) {
                Icon(Icons.Default.Close, "Закрыть", tint = Color.White)
            }
            // messageDate is the unformatted message time, unlike the shortTime shown in the
            // bubble.
            Text(item.messageDate, modifier = Modifier.align(Alignment.BottomCenter).padding(16.dp), color = Color.White, fontSize = 12.sp)
        }
    }
}
