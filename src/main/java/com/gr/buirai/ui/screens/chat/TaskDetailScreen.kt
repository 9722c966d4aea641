/*
 * Shows one task full screen with a toolbar, a scrolling body and a bottom action row, and reports
 * every change through callbacks instead of editing the task. Status changes come from the menu,
 * which lists every TaskStatusUi value except the current one, mapped with toDto, and from the
 * bottom buttons, which send REVIEW or DONE directly. Checklist taps and the discussion button
 * also only call back, so the screen changes once a new TaskUI is passed in. TaskInfoLine and
 * TaskSectionLabel are small label helpers; CreateTaskSheet uses TaskSectionLabel too.
 */
package com.gr.buirai.ui.screens.chat

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.gr.buirai.models.dto.TaskStatusDto
import com.gr.buirai.models.ui.CheckListUI
import com.gr.buirai.models.ui.TaskStatusUi
import com.gr.buirai.models.ui.TaskUI

/**
 * Full-screen task card drawn over the chat room. The more menu sets any other status; the bottom
 * buttons send the task to review or finish it.
 */
@Composable
fun TaskDetailScreen(
    task: TaskUI,
    onBack: () -> Unit,
    onChangeStatus: (TaskStatusDto) -> Unit,
    onToggleChecklistItem: (CheckListUI) -> Unit,
    onOpenParentTask: (String) -> Unit,
) {
    val singletons = ComposableSingletons.TasksScreen
    // Menu visibility is the only state kept here.
    var menuOpen by remember { mutableStateOf(false) }
    Surface(modifier = Modifier.fillMaxSize(), color = Color.White) {
        Column(Modifier.fillMaxSize()) {
            Row(Modifier.fillMaxWidth().padding(horizontal = 4.dp, vertical = 6.dp), verticalAlignment = Alignment.CenterVertically) {
                IconButton(onClick = onBack, content = singletons.backIcon)
                Box(Modifier.weight(1f)) { singletons.taskTitleLabel() }
                Box {
                    IconButton(onClick = { menuOpen = true }, content = singletons.moreIcon)
                    DropdownMenu(expanded = menuOpen, onDismissRequest = { menuOpen = false }) {
                        // Example: a task in REVIEW gets every other status listed; the current
                        // one is left out, so the menu cannot resend the same value.
                        TaskStatusUi.entries.filter { it != task.status }.forEach { status ->
                            DropdownMenuItem(
                                text = { Text(status.label()) },
                                onClick = {
                                    menuOpen = false
                                    onChangeStatus(status.toDto())
                                }
                            )
                        }
                    }
                }
            }
            HorizontalDivider(color = Color(0xFFEDEEF0))

            // weight(1f) gives the body the height between the toolbar and the buttons and scrolls
            // it there, so the buttons stay pinned at the bottom.
            Column(
                modifier = Modifier.weight(1f).verticalScroll(rememberScrollState()).padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                Text(task.name, color = Ink, fontSize = 20.sp, fontWeight = FontWeight.SemiBold)
                // A 999dp corner radius is more than half the chip height, which rounds the ends
                // fully. The background is the status colour at 12% opacity, behind text in the
                // full colour.
                Text(
                    task.status.label(),
                    modifier = Modifier
                        .clip(RoundedCornerShape(999.dp))
                        .background(task.status.color().copy(alpha = 0.12f))
                        .padding(horizontal = 10.dp, vertical = 4.dp),
                    color = task.status.color(),
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Medium
                )
                if (task.desk.isNotBlank()) Text(task.desk, color = InkSecondary, fontSize = 14.sp)
                // A blank date is shown the same way as a missing one.
                TaskInfoLine("Срок", task.date?.takeIf { it.isNotBlank() } ?: "Не указан")
                TaskInfoLine("Исполнитель", task.user?.name ?: "Не назначен")

                if (task.checkList.isNotEmpty()) {
                    TaskSectionLabel("Чек-лист")
                    // The row and the checkbox send the same item, so a tap anywhere on the line
                    // toggles it. The checked state is read from the task, not kept locally.
                    task.checkList.forEach { item ->
                        Row(
                            modifier = Modifier.fillMaxWidth().clickable { onToggleChecklistItem(item) },
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Checkbox(
                                checked = item.checked,
                                onCheckedChange = { onToggleChecklistItem(item) },
                                colors = CheckboxDefaults.colors(checkedColor = Red)
                            )
                            Text(item.name, color = if (item.checked) InkTertiary else Ink, fontSize = 14.sp)
                        }
                    }
                }

                // The section appears when there are messages or a chat id; with only the id, the
                // heading is followed by the button alone.
                if (task.discussionMessages.isNotEmpty() || task.discussionChatId != null) {
                    TaskSectionLabel("Обсуждение")
                    task.discussionMessages.forEach { message ->
                        Text("${message.authorName}: ${message.text}", color = Ink, fontSize = 14.sp)
                    }
                    // The discussion chat id is what onOpenParentTask receives.
                    task.discussionChatId?.let { discussionId ->
                        TextButton(onClick = { onOpenParentTask(discussionId) }) {
                            Text("Открыть обсуждение", color = Red)
                        }
                    }
                }
            }

            // A finished task shows no bottom buttons. In REVIEW only the complete button remains,
            // and as the only weighted child it then takes the full width.
            if (task.status != TaskStatusUi.DONE) {
                Row(Modifier.fillMaxWidth().padding(16.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    if (task.status != TaskStatusUi.REVIEW) {
                        OutlinedButton(
                            onClick = { onChangeStatus(TaskStatusDto.REVIEW) },
                            modifier = Modifier.weight(1f),
                            content = singletons.reviewButtonText
                        )
                    }
                    Button(
                        onClick = { onChangeStatus(TaskStatusDto.DONE) },
                        modifier = Modifier.weight(1f),
                        colors = ButtonDefaults.buttonColors(containerColor = Red),
                        content = singletons.completeButtonText
                    )
                }
            }
        }
    }
}

/**
 * Label and value share one line, with the label in the lighter colour.
 */
@Composable
private fun TaskInfoLine(label: String, value: String) {
    Row {
        Text("$label: ", color = InkTertiary, fontSize = 14.sp)
        Text(value, color = Ink, fontSize = 14.sp)
    }
}

/**
 * The top padding separates each section from the content above it.
 */
@Composable
internal fun TaskSectionLabel(text: String) {
    Text(text, color = InkTertiary, fontSize = 12.sp, fontWeight = FontWeight.SemiBold, modifier = Modifier.padding(top = 6.dp))
}
