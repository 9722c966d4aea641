/*
 * Builds a chat's information screen as one scrolling list: a header, the chat photo with its
 * actions, a tab strip, and then the content of the selected tab. It reads chat info, members,
 * media, file and link URLs, and the avatar-upload flag from the ChatViewModel's state flows. It
 * asks the view model to load them when the chat id is set. Taps go back to the view model through
 * small action objects built by the helper functions at the end. The member, file and link rows,
 * the avatar composables and a fixed-size placeholder are defined here for reuse by those
 * per-index item builders. An add-members dialog is drawn outside the list and is open only while
 * its flag is set.
 */
package com.gr.buirai.ui.screens.chat

import com.gr.buirai.ui.components.readPickedFile
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Group
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.platform.UriHandler
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import coil.compose.AsyncImagePainter
import coil.compose.SubcomposeAsyncImage
import coil.compose.SubcomposeAsyncImageContent
import com.gr.buirai.chat.ChatViewModel
import com.gr.buirai.models.dto.ChatMemberRole
import com.gr.buirai.models.dto.toDisplayName
import com.gr.buirai.models.ui.ChatMemberUi
import com.gr.buirai.models.ui.ChatUserUi
import com.gr.buirai.ui.components.AvatarPlaceholder

/**
 * Every value read below through collectAsState triggers recomposition when its flow emits. Each
 * tab therefore redraws on its own as the view model fills in info, members or attachments. The
 * selected tab and the dialog flag live in remember, so they survive recomposition but reset when
 * the screen leaves composition.
 */
@Composable
fun ChatInfoScreen(
    chatViewModel: ChatViewModel,
    chatId: Int,
    onBack: () -> Unit,
    onOpenUserProfile: (ChatMemberUi) -> Unit,
) {
    val chatInfo by chatViewModel.chatInfo.collectAsState()
    val members by chatViewModel.members.collectAsState()
    val mediaUrls by chatViewModel.mediaUrls.collectAsState()
    val fileUrls by chatViewModel.fileUrls.collectAsState()
    val linkUrls by chatViewModel.linkUrls.collectAsState()
    val isAvatarUpdating by chatViewModel.isAvatarUpdating.collectAsState()
    var selectedTab by remember { mutableStateOf(ChatInfoTab.IMPORTANT) }
    var isAddingMembers by remember { mutableStateOf(false) }
    val uriHandler = LocalUriHandler.current
    val fileDownloadController = rememberFileDownloadController()
    val context = LocalContext.current

    // Keyed on chatId, so the three loads run when the screen first appears and again only if a
    // different chat id is passed. A change cancels the previous effect's coroutine before the new
    // one starts.
    LaunchedEffect(chatId) {
        chatViewModel.loadChatInfo(chatId)
        chatViewModel.loadChatMembers(chatId)
        chatViewModel.loadChatAttachments(chatId)
    }

    // GetContent hands back a null uri when the picker is closed without a choice. readPickedFile
    // can also yield null. Both cases end the callback without calling the view model. The name
    // "chat_<id>.jpg" is passed as the file name while the content type comes from the picked
    // file, so a PNG keeps its own type.
    val pickPhoto = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        val file = uri?.let { context.readPickedFile(it, "chat_$chatId.jpg") } ?: return@rememberLauncherForActivityResult
        chatViewModel.updateChatAvatar(chatId, file.fileName, file.bytes, file.contentType)
    }

    val info = chatInfo
    // Takes the last entry of the avatar list. It is null both when the list is missing and when
    // it is empty, and that null hides the delete button and makes ImageOrIcon draw its icon.
    val avatar = info?.avatarsAttachment?.lastOrNull()
    // Read here, after info and members, so it is checked again whenever either changes.
    val canAddMembers = info != null && members.isNotEmpty() && chatViewModel.canCurrentUserAddMember()

    LazyColumn(modifier = Modifier.fillMaxSize().background(Color.White)) {
        item {
            Row(
                modifier = Modifier.fillMaxWidth().height(56.dp).padding(horizontal = 4.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                IconButton(onClick = onBack) {
                    Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Назад", tint = Ink)
                }
                Text("Информация", fontSize = 18.sp, fontWeight = FontWeight.SemiBold, color = Ink)
            }
        }

        item {
            Column(
                modifier = Modifier.fillMaxWidth().padding(16.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // Chats of type 1 get the person icon and all other types, including a still-null
                // info, get the group icon.
                ImageOrIcon(
                    url = avatar?.url,
                    icon = if (info?.type == 1) Icons.Default.Person else Icons.Default.Group,
                    size = 88.dp,
                )
                Spacer(Modifier.height(12.dp))
                Text(info?.title.orEmpty(), fontSize = 20.sp, fontWeight = FontWeight.SemiBold, color = Ink)
                Text(info?.supTitle.orEmpty(), fontSize = 13.sp, color = InkTertiary)
                // Direct chats have no editable photo, so the photo actions are only for the others.
                if (info != null && info.type != 1) {
                    Row(horizontalArrangement = Arrangement.Center) {
                        // While an upload is running the button is disabled and its label
                        // switches. A second pick cannot start until isAvatarUpdating turns false
                        // again.
                        TextButton(onClick = { pickPhoto.launch("image/*") }, enabled = !isAvatarUpdating) {
                            Text(if (isAvatarUpdating) "Загрузка…" else "Изменить фото", color = Color(0xFFCF2A2A))
                        }
                        if (avatar != null) {
                            // Deletes by the id of the same avatar entry that is shown, so it
                            // always targets the picture currently on screen.
                            TextButton(onClick = { chatViewModel.deleteAvatarPhoto(avatar.id) }) {
                                Text("Удалить фото", color = Color(0xFFCF2A2A))
                            }
                        }
                    }
                }
                if (canAddMembers) {
                    TextButton(onClick = { isAddingMembers = true }) {
                        Text("Добавить участников", color = Color(0xFFCF2A2A))
                    }
                }
            }
        }

        item {
            Row(modifier = Modifier.fillMaxWidth()) {
                // Each tab column gets weight 1f, so the strip is split into equal widths whatever
                // the number of entries. Tapping only changes selectedTab, and the when block
                // below then swaps the list content.
                ChatInfoTab.entries.forEach { tab ->
                    val isSelected = tab == selectedTab
                    Column(
                        modifier = Modifier.weight(1f).clickable { selectedTab = tab },
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        Text(
                            tab.title,
                            modifier = Modifier.padding(vertical = 12.dp),
                            fontSize = 14.sp,
                            fontWeight = if (isSelected) FontWeight.SemiBold else FontWeight.Normal,
                            color = if (isSelected) Ink else InkTertiary,
                        )
                        // The underline is drawn for every tab, transparent when unselected, so
                        // the selected and unselected labels keep the same height and the strip
                        // does not shift when the selection moves.
                        Box(
                            Modifier
                                .fillMaxWidth()
                                .height(2.dp)
                                .background(if (isSelected) Color(0xFFCF2A2A) else Color.Transparent),
                        )
                    }
                }
            }
            HorizontalDivider(thickness = 1.dp, color = Color(0xFFEAEAEA))
        }

        // The branch adds items to the same LazyColumn as the header rows above, so all tabs
        // scroll together with the photo and tab strip.
        when (selectedTab) {
            ChatInfoTab.IMPORTANT -> {
                // The member item builder is created once per pass with the current members list
                // and is then called for each index. Items are keyed by position because no key is
                // given.
                val memberItem = ChatInfoMemberItem(members, chatViewModel, onOpenUserProfile)
                items(members.size) { memberItem.invoke(this, it) }
            }

            ChatInfoTab.MEDIA -> {
                if (mediaUrls.isEmpty()) {
                    item(content = ChatInfoScreenSingletons.noMediaPlaceholder)
                } else {
                    // A three-column grid built from rows, since the grid sits inside this list.
                    items(mediaUrls.chunked(3)) { row ->
                        Row(modifier = Modifier.fillMaxWidth().padding(horizontal = 1.dp)) {
                            // chunked(3) splits the URLs into rows of up to three. Seven URLs
                            // become rows of 3, 3 and 1. Each image takes weight 1f and
                            // aspectRatio 1f, so it is a square one third of the width.
                            row.forEach { url ->
                                SubcomposeAsyncImage(
                                    model = url,
                                    contentDescription = null,
                                    modifier = Modifier
                                        .weight(1f)
                                        .aspectRatio(1f)
                                        .padding(1.dp)
                                        .clickable(onClick = OpenUrlAction(uriHandler, url)),
                                    contentScale = ContentScale.Crop,
                                    content = ChatInfoScreenSingletons.mediaImageContent,
                                )
                            }
                            // Pads a short last row with empty weighted spacers. For the row of 1,
                            // two spacers are added, so the lone image stays one third wide
                            // instead of stretching across the row.
                            repeat(3 - row.size) { Spacer(Modifier.weight(1f)) }
                        }
                    }
                }
            }

            ChatInfoTab.FILES -> {
                if (fileUrls.isEmpty()) {
                    item(content = ChatInfoScreenSingletons.noFilesPlaceholder)
                } else {
                    // The spacer is its own list item, placed before the file rows only when there
                    // are files.
                    item(content = ChatInfoScreenSingletons.filesTopSpacer)
                    // The builder receives the download controller, so each file row can show that
                    // URL's download state and send clicks to the controller.
                    val fileItem = ChatInfoFileItem(fileUrls, fileDownloadController)
                    items(fileUrls.size) { fileItem.invoke(this, it) }
                }
            }

            ChatInfoTab.LINKS -> {
                if (linkUrls.isEmpty()) {
                    item(content = ChatInfoScreenSingletons.noLinksPlaceholder)
                } else {
                    item(content = ChatInfoScreenSingletons.linksTopSpacer)
                    // Link rows open URLs through the platform UriHandler taken from the
                    // composition.
                    val urlItem = ChatInfoUrlItem(linkUrls, uriHandler)
                    items(linkUrls.size) { urlItem.invoke(this, it) }
                }
            }
        }
    }

    // The dialog and its remembered pick list exist only while the flag is true. Closing it by
    // dismiss, cancel or add removes them from composition.
    if (isAddingMembers) {
        // A fresh pick list each time the dialog opens.
        val pickedUsers = remember { mutableStateListOf<ChatUserUi>() }
        // usePlatformDefaultWidth = false drops the platform's default dialog width. This lets the
        // Surface's fillMaxWidth(0.9f) take 90% of the screen width.
        Dialog(
            onDismissRequest = { isAddingMembers = false },
            properties = DialogProperties(usePlatformDefaultWidth = false),
        ) {
            Surface(modifier = Modifier.fillMaxWidth(0.9f), shape = RoundedCornerShape(20.dp), color = Color.White) {
                Column(modifier = Modifier.padding(16.dp).heightIn(max = 560.dp)) {
                    Text("Добавить участников", fontSize = 18.sp, fontWeight = FontWeight.SemiBold)
                    Spacer(Modifier.height(12.dp))
                    // weight(1f, fill = false) inside a column capped at 560dp lets the picker
                    // shrink to fit the space left. The button row below therefore stays visible
                    // when the results are long.
                    UserSearchPicker(chatViewModel, pickedUsers, Modifier.weight(1f, fill = false))
                    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
                        TextButton(onClick = { isAddingMembers = false }) { Text("Отмена") }
                        // Only user ids are sent, and the dialog closes right away without waiting
                        // for the request to finish. The button stays disabled while nothing is
                        // picked.
                        TextButton(
                            onClick = {
                                chatViewModel.addMembers(pickedUsers.map { it.id })
                                isAddingMembers = false
                            },
                            enabled = pickedUsers.isNotEmpty(),
                        ) { Text("Добавить") }
                    }
                }
            }
        }
    }
}

/**
 * Draws one member with avatar, name, last-seen text and role. It offers a menu only when at least
 * one of the two permissions is granted. The caller decides those permissions and supplies the
 * callbacks.
 */
@Composable
internal fun MemberRow(
    member: ChatMemberUi,
    canRemoveMember: Boolean,
    canChangeRole: Boolean,
    onMemberClick: () -> Unit,
    onDirectMessageClick: () -> Unit,
    onMakeAdminClick: (ChatMemberRole) -> Unit,
) {
    // Two separate flags, because the role menu replaces the first menu rather than nesting inside
    // it.
    var isMenuOpen by remember { mutableStateOf(false) }
    var isRoleMenuOpen by remember { mutableStateOf(false) }

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onMemberClick)
            .padding(start = 16.dp, end = 4.dp, top = 10.dp, bottom = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        UserAvatar(member.name, member.avatarUrl, 44.dp)
        Spacer(Modifier.width(12.dp))
        Column(modifier = Modifier.weight(1f)) {
            Text(
                member.name,
                fontSize = 15.sp,
                fontWeight = FontWeight.SemiBold,
                color = Ink,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            Text(member.lastSeenText, fontSize = 13.sp, color = InkTertiary, maxLines = 1)
        }
        // The role label uses the member's roleColor.
        Text(member.role.toDisplayName(), fontSize = 12.sp, color = member.roleColor)
        // With neither permission the whole menu button is omitted, so the row ends at the role
        // label.
        if (canRemoveMember || canChangeRole) {
            Box {
                IconButton(onClick = { isMenuOpen = true }, content = ChatInfoScreenSingletons.memberMenuIcon)
                DropdownMenu(expanded = isMenuOpen, onDismissRequest = { isMenuOpen = false }) {
                    if (canChangeRole) {
                        // Closes the first menu and opens the role menu in the same handler. Both
                        // menus are anchored to the same Box, so the role list appears where the
                        // first menu was.
                        DropdownMenuItem(
                            text = ChatInfoScreenSingletons.changeRoleText,
                            onClick = {
                                isMenuOpen = false
                                isRoleMenuOpen = true
                            },
                        )
                    }
                    // The removal item closes the menu and then calls onDirectMessageClick. The
                    // caller wires a removal action into that callback.
                    if (canRemoveMember) {
                        DropdownMenuItem(
                            text = ChatInfoScreenSingletons.removeFromGroupText,
                            onClick = {
                                isMenuOpen = false
                                onDirectMessageClick()
                            },
                        )
                    }
                }
                // The owner role is never handed out here, and the member's own role is left out.
                DropdownMenu(expanded = isRoleMenuOpen, onDismissRequest = { isRoleMenuOpen = false }) {
                    // The menu lists every role except OWNER and the one the member already has.
                    // Picking a role closes the menu and passes that role to onMakeAdminClick.
                    ChatMemberRole.entries
                        .filter { it != ChatMemberRole.OWNER && it != member.role }
                        .forEach { role ->
                            DropdownMenuItem(
                                text = { Text(role.toDisplayName()) },
                                onClick = {
                                    isRoleMenuOpen = false
                                    onMakeAdminClick(role)
                                },
                            )
                        }
                }
            }
        }
    }
}

/**
 * Shows a file row whose second line reflects the download state. The row and its icon call
 * separate callbacks, so one row offers two different actions.
 */
@Composable
internal fun DownloadableFileRow(
    fileName: String,
    state: FileDownloadUiState,
    fileIcon: @Composable () -> Unit,
    onDownloadClick: () -> Unit,
    onRetryClick: () -> Unit,
) {
    // The when covers the four states of FileDownloadUiState. A Downloading state with 42 shows
    // "Скачивание… 42%". With a null progress it shows the label without a number.
    val status = when (state) {
        FileDownloadUiState.Idle -> "Нажмите, чтобы скачать"
        is FileDownloadUiState.Downloading -> state.progressPercent?.let { "Скачивание… $it%" } ?: "Скачивание…"
        is FileDownloadUiState.Completed -> "Скачан, нажмите, чтобы открыть"
        FileDownloadUiState.Failed -> "Не удалось скачать, нажмите, чтобы повторить"
    }
    // A tap anywhere on the row except the icon calls onDownloadClick. The same callback is used
    // in every state, and the status text tells the user what it will do.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onDownloadClick)
            .padding(horizontal = 16.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The icon has its own action: it cancels a running download and restarts a failed one.
        Box(
            modifier = Modifier
                .size(40.dp)
                .clip(RoundedCornerShape(10.dp))
                .background(Color(0xFFE8EEFB))
                .clickable(onClick = onRetryClick),
            contentAlignment = Alignment.Center,
        ) {
            fileIcon()
        }
        Spacer(Modifier.width(12.dp))
        Column(modifier = Modifier.weight(1f)) {
            Text(
                fileName,
                fontSize = 14.sp,
                color = Ink,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            // Only the file name is cut to one line. The status text may wrap.
            Text(status, fontSize = 12.sp, color = InkTertiary)
        }
    }
}

/**
 * A tappable row for a link. It shows an optional title above the URL, and the whole row calls
 * onClick.
 */
@Composable
internal fun UrlRow(
    url: String,
    title: String?,
    icon: @Composable () -> Unit,
    onClick: () -> Unit,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            modifier = Modifier
                .size(40.dp)
                .clip(RoundedCornerShape(10.dp))
                .background(Color(0xFFE8EEFB)),
            contentAlignment = Alignment.Center,
        ) {
            icon()
        }
        Spacer(Modifier.width(12.dp))
        Column(modifier = Modifier.weight(1f)) {
            // Without a title the URL alone fills the text column.
            if (title != null) {
                Text(title, fontSize = 14.sp, color = Ink, maxLines = 1, overflow = TextOverflow.Ellipsis)
            }
            // The URL may take two lines before it is cut, so long addresses show more of
            // themselves than titles do.
            Text(url, fontSize = 13.sp, color = Color(0xFF1565C0), maxLines = 2, overflow = TextOverflow.Ellipsis)
        }
    }
}

/**
 * Centres a grey message with 48dp above and below. It is used by the empty-tab placeholders.
 */
@Composable
internal fun SimplePlaceholder(text: String) {
    Box(
        modifier = Modifier.fillMaxWidth().padding(vertical = 48.dp),
        contentAlignment = Alignment.Center,
    ) {
        Text(text, fontSize = 14.sp, color = InkTertiary)
    }
}

/**
 * Shows the placeholder with the initials until the picture has loaded, and for a missing URL.
 */
@Composable
internal fun UserAvatar(name: String, url: String?, size: Dp) {
    // A blank string counts as missing, so no image request is made for an empty URL.
    if (url.isNullOrBlank()) {
        AvatarPlaceholder(name, size)
    } else {
        SubcomposeAsyncImage(
            model = url,
            contentDescription = name,
            modifier = Modifier.size(size).clip(CircleShape),
            contentScale = ContentScale.Crop,
        ) {
            if (painter.state is AsyncImagePainter.State.Success) {
                SubcomposeAsyncImageContent()
            } else {
                AvatarPlaceholder(name, size)
            }
        }
    }
}

/**
 * Shows the chat photo in a circle, or a tinted icon at half the circle's size. The icon is used
 * when there is no URL and whenever the image has not loaded successfully.
 */
@Composable
private fun ImageOrIcon(url: String?, icon: ImageVector, size: Dp) {
    // The fallback is held in a composable lambda so that the no-URL branch and the loading or
    // error branch draw exactly the same thing.
    val fallback = @Composable {
        Box(
            modifier = Modifier.size(size).clip(CircleShape).background(Color(0xFFF7F7F8)),
            contentAlignment = Alignment.Center,
        ) {
            Icon(icon, contentDescription = null, modifier = Modifier.size(size / 2), tint = InkTertiary)
        }
    }
    if (url.isNullOrBlank()) {
        fallback()
    } else {
        SubcomposeAsyncImage(
            model = url,
            contentDescription = "Фото чата",
            modifier = Modifier.size(size).clip(CircleShape),
            contentScale = ContentScale.Crop,
        ) {
            if (painter.state is AsyncImagePainter.State.Success) SubcomposeAsyncImageContent() else fallback()
        }
    }
}

/**
 * Each helper below returns a new action object built from its arguments, which the item builders
 * pass to rows in place of inline lambdas.
 */
internal fun memberProfileAction(onOpenMemberProfile: (ChatMemberUi) -> Unit, member: ChatMemberUi): () -> Unit =
    OpenMemberProfileAction(onOpenMemberProfile, member)

// The row calls this its direct-message action, but it feeds the "Исключить из группы" menu item.
internal fun memberMessageAction(viewModel: ChatViewModel, member: ChatMemberUi): () -> Unit =
    RemoveMemberAction(viewModel, member)

/**
 * The returned function takes the role the user chose from the role menu.
 */
internal fun memberRoleAction(viewModel: ChatViewModel, member: ChatMemberUi): (ChatMemberRole) -> Unit =
    UpdateMemberRoleAction(viewModel, member)

/**
 * downloadAction and retryDownloadAction wrap the same controller and URL in different classes.
 * The first goes to the row click and the second to the icon click in DownloadableFileRow.
 */
internal fun downloadAction(controller: FileDownloadController, url: String): () -> Unit =
    PrimaryFileClickAction(controller, url)

internal fun retryDownloadAction(controller: FileDownloadController, url: String): () -> Unit =
    FileIconClickAction(controller, url)

// The item scope only takes part in the caller's remember key.
@Suppress("UNUSED_PARAMETER")
internal fun openUrlAction(scope: LazyItemScope, uriHandler: UriHandler, url: String): () -> Unit =
    OpenUrlAction(uriHandler, url)
