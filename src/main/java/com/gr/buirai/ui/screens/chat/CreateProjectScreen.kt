/*
 * Runs a two-step project creation flow: first participants are picked through UserSearchPicker,
 * then the project is named and the picked ids and the name go to ChatViewModel.createGroupChat.
 * The step, the picked users and the name are remembered at the top, so going back from the name
 * step keeps both the picks and any typed name. UserSearchPicker runs its own search through the
 * view model's searchUsers and reads userSearchResults and isUserSearchLoading. AddMemberUserRow
 * draws one user with add or remove affordances, and RedButton is the shared full-width action
 * button.
 */
package com.gr.buirai.ui.screens.chat

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.gr.buirai.chat.ChatViewModel
import com.gr.buirai.models.ui.ChatUserUi

@Composable
fun CreateProjectScreen(
    viewModel: ChatViewModel,
    onProjectCreated: (Int) -> Unit,
) {
    // The flow starts on PARTICIPANTS each time the screen enters composition, because remembered
    // state does not outlive it.
    var step by remember { mutableStateOf(CreateGroupStep.PARTICIPANTS) }
    val selectedUsers = remember { mutableStateListOf<ChatUserUi>() }
    var projectName by remember { mutableStateOf("") }

    // On the second step back returns to the participants instead of leaving the screen.
    BackHandler(step == CreateGroupStep.DETAILS) {
        step = CreateGroupStep.PARTICIPANTS
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.White)
            .padding(16.dp),
    ) {
        Text("Новый проект", fontSize = 22.sp, fontWeight = FontWeight.Bold, color = Ink)
        Text(
            if (step == CreateGroupStep.PARTICIPANTS) "Шаг 1 из 2: участники" else "Шаг 2 из 2: название",
            fontSize = 13.sp,
            color = InkTertiary,
        )
        Spacer(Modifier.height(12.dp))

        when (step) {
            CreateGroupStep.PARTICIPANTS -> {
                // weight(1f) gives the list all leftover height and keeps the Next button at the
                // bottom.
                UserSearchPicker(viewModel, selectedUsers, Modifier.weight(1f))
                Spacer(Modifier.height(12.dp))
                // At least one user must be picked before the name step opens.
                RedButton("Далее", enabled = selectedUsers.isNotEmpty()) {
                    step = CreateGroupStep.DETAILS
                }
            }

            CreateGroupStep.DETAILS -> {
                OutlinedTextField(
                    value = projectName,
                    onValueChange = { projectName = it },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("Название проекта") },
                    singleLine = true,
                )
                Spacer(Modifier.height(12.dp))
                // The default joinToString separator gives "A, B" for two picks.
                Text(
                    "Участники: " + selectedUsers.joinToString { it.name },
                    fontSize = 13.sp,
                    color = InkSecondary,
                )
                // The spacer takes the free height so the create button sits at the bottom, as on
                // the first step.
                Spacer(Modifier.weight(1f))
                // A name of only spaces keeps the button disabled. The sent name is trimmed, so "
                // Office " goes out as "Office".
                RedButton("Создать проект", enabled = projectName.isNotBlank()) {
                    // Ids keep the order in which users were picked. onProjectCreated is handed to
                    // the view model, not called here, so navigation after creation depends on
                    // that call.
                    viewModel.createGroupChat(selectedUsers.map { it.id }, projectName.trim(), onProjectCreated)
                }
            }
        }
    }
}

/**
 * Search field, the picked users on top (a tap removes one) and the results below (a tap or the
 * plus adds one). Shared by project creation and adding members in chat info.
 */
@Composable
internal fun UserSearchPicker(
    viewModel: ChatViewModel,
    selectedUsers: SnapshotStateList<ChatUserUi>,
    modifier: Modifier = Modifier,
) {
    // The query lives only inside this picker, so every screen that uses it starts from an empty
    // search.
    var query by remember { mutableStateOf("") }
    val results by viewModel.userSearchResults.collectAsState()
    val isLoading by viewModel.isUserSearchLoading.collectAsState()
    // Picked users are left out of the results, so the two lists never share a key: the filter, the
    // counts and the keys all read this one snapshot of the picked users.
    val pickedUsers = selectedUsers.toList()
    // Example: with results A, B and C and B already picked, this leaves A and C, while B shows in
    // the picked block at the top.
    val shownResults = results.filterNot { result -> pickedUsers.any(SameUserIdPredicate(result)) }
    val preselectedItem = PreselectedMemberRowItem(pickedUsers, selectedUsers)
    // Adding goes through AddSelectedUserAction on the caller's selectedUsers list. A user who
    // lands in that list drops out of shownResults on the next recomposition.
    val selectableItem = SelectableMemberRowItem(
        shownResults,
        { user -> AddSelectedUserAction(selectedUsers, user).invoke() },
        selectedUsers,
    )

    // A blank query runs too, so the list is filled before anything is typed.
    LaunchedEffect(query) {
        // The effect restarts whenever query changes, so each keystroke issues a new search with
        // the full current text.
        viewModel.searchUsers(query)
    }

    Column(modifier = modifier) {
        OutlinedTextField(
            value = query,
            onValueChange = { query = it },
            modifier = Modifier.fillMaxWidth(),
            placeholder = ChatInfoScreenSingletons.searchUsersPlaceholder,
            singleLine = true,
        )
        Spacer(Modifier.height(8.dp))
        LazyColumn {
            items(
                count = pickedUsers.size,
                key = ItemKeyAt({ (it as ChatUserUi).id }, pickedUsers),
                contentType = ItemContentTypeAt(NullContentType, pickedUsers),
            ) { preselectedItem(this, it) }
            // Picked users stay visible while a search is loading; only the results part is
            // swapped for the spinner.
            if (isLoading) {
                item {
                    Box(modifier = Modifier.fillMaxWidth().padding(16.dp), contentAlignment = Alignment.Center) {
                        CircularProgressIndicator()
                    }
                }
            } else {
                items(
                    count = shownResults.size,
                    key = ItemKeyAtIndex({ (it as ChatUserUi).id }, shownResults),
                    contentType = ItemContentTypeAtIndex(NullContentType, shownResults),
                ) { selectableItem(this, it) }
            }
        }
    }
}

@Composable
internal fun AddMemberUserRow(
    user: ChatUserUi,
    onClick: () -> Unit,
    isSelected: Boolean,
    onAdd: () -> Unit,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        UserAvatar(user.name, user.avatarUrl, 44.dp)
        Spacer(Modifier.width(12.dp))
        // The second line shows the specialization when it is non-blank and lastSeen otherwise.
        // With a blank specialization and a null lastSeen, the row shows only the name.
        Column(modifier = Modifier.weight(1f)) {
            Text(
                user.name,
                fontSize = 15.sp,
                fontWeight = FontWeight.SemiBold,
                color = Ink,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            (user.specialization?.takeIf { it.isNotBlank() } ?: user.lastSeen)?.let {
                Text(it, fontSize = 13.sp, color = InkTertiary, maxLines = 1, overflow = TextOverflow.Ellipsis)
            }
        }
        // A picked row is removed by tapping it; the cross only marks that.
        if (isSelected) {
            Icon(Icons.Default.Close, contentDescription = "Убрать", modifier = Modifier.padding(12.dp), tint = InkTertiary)
        } else {
            // The plus calls onAdd, while a tap elsewhere on the row calls onClick, so callers can
            // give the two different actions.
            IconButton(onClick = onAdd) {
                Icon(Icons.Default.Add, contentDescription = "Добавить", tint = Color(0xFFCF2A2A))
            }
        }
    }
}

/**
 * Only the container colour is overridden, so the disabled look comes from Material's default
 * button colours.
 */
@Composable
private fun RedButton(text: String, enabled: Boolean, onClick: () -> Unit) {
    Button(
        onClick = onClick,
        enabled = enabled,
        modifier = Modifier.fillMaxWidth().height(50.dp),
        shape = RoundedCornerShape(14.dp),
        colors = ButtonDefaults.buttonColors(containerColor = Color(0xFFCF2A2A)),
    ) {
        Text(text, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
    }
}
