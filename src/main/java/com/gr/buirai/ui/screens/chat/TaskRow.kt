package com.gr.buirai.ui.screens.chat

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.gr.buirai.models.dto.TaskStatusDto
import com.gr.buirai.models.ui.TaskStatusUi
import com.gr.buirai.models.ui.TaskUI

internal fun TaskStatusUi.label(): String = when (this) {
    TaskStatusUi.TODO -> "К выполнению"
    TaskStatusUi.IN_PROGRESS -> "Выполняется"
    TaskStatusUi.REVIEW -> "На проверке"
    TaskStatusUi.DONE -> "Выполнено"
}

internal fun TaskStatusUi.color(): Color = when (this) {
    TaskStatusUi.TODO -> InkTertiary
    TaskStatusUi.IN_PROGRESS -> Color(0xFF1D6FE0)
    TaskStatusUi.REVIEW -> Color(0xFFE08A00)
    TaskStatusUi.DONE -> Color(0xFF2BA24C)
}

// Both enums list the same constants in the same order.
internal fun TaskStatusUi.toDto(): TaskStatusDto = TaskStatusDto.valueOf(name)

/**
 * One task of the project chat's tasks pane: name, then status, deadline, assignee and checklist
 * progress in one grey line.
 */
@Composable
fun TaskRow(task: TaskUI, onClick: () -> Unit) {
    val done = task.checkList.count { it.checked }
    val details = listOfNotNull(
        task.status.label(),
        task.date?.takeIf { it.isNotBlank() },
        task.user?.name,
        if (task.checkList.isEmpty()) null else "$done/${task.checkList.size}",
    ).joinToString(" · ")
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Box(Modifier.size(8.dp).clip(CircleShape).background(task.status.color()))
        Spacer(Modifier.width(10.dp))
        Column(Modifier.weight(1f)) {
            Text(task.name, color = Ink, fontSize = 14.sp, fontWeight = FontWeight.SemiBold, maxLines = 1, overflow = TextOverflow.Ellipsis)
            Text(details, color = InkTertiary, fontSize = 12.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
        }
    }
}
