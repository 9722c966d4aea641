/*
 * Collects a new task in a bottom sheet: a name, a description, an optional deadline from a date
 * picker dialog, an optional assignee from the chat members, and a checklist built step by step.
 * All input lives in state remembered inside this composable and leaves only through onCreate. The
 * name and description are trimmed there, and the assignee's id is parsed to a Long. Pressing
 * create does not call onDismiss here; the sheet closes through onDismiss only, from the close
 * button or the sheet's own dismiss request.
 */
package com.gr.buirai.ui.screens.chat

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.IconButton
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.gr.buirai.models.ui.ChatMemberUi
import kotlinx.datetime.Instant
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime

/**
 * "Новое задание" sheet of a project chat. The deadline is sent as an ISO date ("2025-03-14");
 * a step typed but not yet added still goes into the checklist.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun CreateTaskSheet(
    members: List<ChatMemberUi>,
    onDismiss: () -> Unit,
    onCreate: (name: String, desc: String, date: String?, checkList: List<String>, assignedUserId: Long?) -> Unit,
) {
    val singletons = ComposableSingletons.TasksScreen
    var name by remember { mutableStateOf("") }
    var desc by remember { mutableStateOf("") }
    // Null means no deadline; it is sent as null and the button shows the prompt instead.
    var date by remember { mutableStateOf<String?>(null) }
    // Null means no assignee and is sent as a null id.
    var assignee by remember { mutableStateOf<ChatMemberUi?>(null) }
    var newStep by remember { mutableStateOf("") }
    val steps = remember { mutableStateListOf<String>() }
    var showDatePicker by remember { mutableStateOf(false) }
    var assigneeMenuOpen by remember { mutableStateOf(false) }

    // skipPartiallyExpanded opens the sheet at full height, and the long form scrolls inside the
    // column.
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
        containerColor = Color.White
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 20.dp)
                .padding(bottom = 24.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("Новое задание", modifier = Modifier.weight(1f), color = Ink, fontSize = 18.sp, fontWeight = FontWeight.SemiBold)
                IconButton(onClick = onDismiss, content = singletons.closeIcon)
            }
            OutlinedTextField(
                value = name,
                onValueChange = { name = it },
                modifier = Modifier.fillMaxWidth(),
                label = singletons.whatToDoText,
                placeholder = singletons.exampleText,
                singleLine = true
            )
            OutlinedTextField(
                value = desc,
                onValueChange = { desc = it },
                modifier = Modifier.fillMaxWidth(),
                label = singletons.executorContextText,
                placeholder = singletons.resultFormatText,
                minLines = 3
            )

            TaskSectionLabel("Срок")
            OutlinedButton(onClick = { showDatePicker = true }) {
                Text(date ?: "Выбрать дату", color = Ink)
            }

            TaskSectionLabel("Исполнитель")
            Box {
                OutlinedButton(onClick = { assigneeMenuOpen = true }, modifier = Modifier.fillMaxWidth()) {
                    // When nothing is picked the button falls back to the no-executor label, and
                    // choosing that menu item sets assignee back to null.
                    assignee?.let { Text(it.name, color = Ink) } ?: singletons.noExecutorText()
                }
                DropdownMenu(expanded = assigneeMenuOpen, onDismissRequest = { assigneeMenuOpen = false }) {
                    DropdownMenuItem(text = singletons.noExecutorText, onClick = { assignee = null; assigneeMenuOpen = false })
                    // There is one item per member, in the order given, and picking one closes the
                    // menu.
                    members.forEach { member ->
                        DropdownMenuItem(text = { Text(member.name) }, onClick = { assignee = member; assigneeMenuOpen = false })
                    }
                }
            }

            TaskSectionLabel("Чек-лист")
            // The hint shows only while no step has been added.
            if (steps.isEmpty()) singletons.optionalHintText()
            steps.forEachIndexed { index, step ->
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(step, modifier = Modifier.weight(1f), color = Ink, fontSize = 14.sp)
                    // Steps are removed by position, so when two steps share the same text only
                    // the tapped one goes.
                    IconButton(onClick = { steps.removeAt(index) }, content = singletons.deleteItemIcon)
                }
            }
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedTextField(
                    value = newStep,
                    onValueChange = { newStep = it },
                    modifier = Modifier.weight(1f),
                    label = singletons.newStepText,
                    placeholder = singletons.clientApprovalExampleText,
                    singleLine = true
                )
                // A blank entry is dropped but the field is still cleared. Text is trimmed before
                // it is added, so " Call " becomes "Call".
                FilledTonalButton(
                    onClick = {
                        if (newStep.isNotBlank()) steps.add(newStep.trim())
                        newStep = ""
                    },
                    content = singletons.addItemButtonContent
                )
            }

            // Example: steps ["A"] with "  B " still typed give ["A", "B"], while typed spaces
            // alone are filtered out and leave ["A"]. Because the id goes through toLongOrNull, a
            // member whose id is not a number is sent as no assignee.
            Button(
                onClick = {
                    val checkList = (steps + newStep.trim()).filter { it.isNotBlank() }
                    onCreate(name.trim(), desc.trim(), date, checkList, assignee?.id?.toLongOrNull())
                },
                enabled = name.isNotBlank(),
                modifier = Modifier.fillMaxWidth(),
                colors = ButtonDefaults.buttonColors(containerColor = Red),
                content = singletons.createTaskButtonText
            )
        }
    }

    // The picker state is remembered inside this if, so it is dropped when the dialog closes and
    // each opening starts with no day selected.
    if (showDatePicker) {
        val pickerState = rememberDatePickerState()
        // Confirming with no day chosen leaves date unchanged. The picker reports the chosen day
        // as UTC midnight, so converting in UTC keeps that calendar day rather than shifting it by
        // the device offset.
        DatePickerDialog(
            onDismissRequest = { showDatePicker = false },
            confirmButton = {
                TextButton(
                    onClick = {
                        pickerState.selectedDateMillis?.let { millis ->
                            date = Instant.fromEpochMilliseconds(millis).toLocalDateTime(TimeZone.UTC).date.toString()
                        }
                        showDatePicker = false
                    },
                    content = singletons.okText
                )
            },
            dismissButton = { TextButton(onClick = { showDatePicker = false }, content = singletons.cancelText) }
        ) {
            DatePicker(state = pickerState)
        }
    }
}
