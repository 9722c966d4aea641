package com.gr.buirai.ui.screens.profile

import com.gr.buirai.ui.components.readPickedFile
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MenuAnchorType
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.SubcomposeAsyncImage
import com.gr.buirai.models.dto.SpecializationDto
import com.gr.buirai.models.request.UploadChatAttachment
import com.gr.buirai.models.ui.PortfolioWorkUI
import kotlinx.datetime.Instant
import kotlinx.datetime.LocalDate
import kotlinx.datetime.TimeZone
import kotlinx.datetime.atStartOfDayIn
import kotlinx.datetime.toLocalDateTime
import com.gr.buirai.ui.screens.profile.EditPortfolioWorkScreenSingletons as S

/**
 * Adds a portfolio work (work == null) or edits one. onSave gets the work with the image URLs
 * that were kept, and the images newly picked from the device, which still have to be uploaded.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun EditPortfolioWorkScreen(
    work: PortfolioWorkUI?,
    allSpecializations: List<SpecializationDto>,
    onBack: () -> Unit,
    onSave: (PortfolioWorkUI, List<UploadChatAttachment>) -> Unit
) {
    val context = LocalContext.current
    var category by remember { mutableStateOf(work?.category.orEmpty()) }
    var specialization by remember { mutableStateOf(work?.specialization.orEmpty()) }
    var description by remember { mutableStateOf(work?.description.orEmpty()) }
    var link by remember { mutableStateOf(work?.link.orEmpty()) }
    var date by remember { mutableStateOf(work?.date.orEmpty()) }
    var showDatePicker by remember { mutableStateOf(false) }
    val keptImages = remember { mutableStateListOf<String>().apply { addAll(work?.images.orEmpty()) } }
    // New images keep their Uri for the preview.
    val newImages = remember { mutableStateListOf<Pair<Uri, UploadChatAttachment>>() }
    val pickImage = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        val file = uri?.let { context.readPickedFile(it, "image.jpg") } ?: return@rememberLauncherForActivityResult
        newImages.add(uri to file)
    }

    val categories = remember(allSpecializations) {
        allSpecializations.map(SkillsSheetSpecializationCategory).distinct()
    }
    val names = allSpecializations.filter { it.category == category }.map(SkillsSheetSpecializationName)

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(ProfileBackground)
    ) {
        ProfileEditTopBar(if (work == null) "Новая работа" else "Редактирование работы", onBack)
        Column(
            modifier = Modifier
                .weight(1f)
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            Text("Изображения", fontSize = 13.sp, color = ProfileTextSecondary)
            Row(
                modifier = Modifier.horizontalScroll(rememberScrollState()),
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                keptImages.toList().forEach { url ->
                    ImageTile(model = url, onRemove = { keptImages.remove(url) })
                }
                newImages.toList().forEach { image ->
                    ImageTile(model = image.first, onRemove = { newImages.remove(image) })
                }
                Box(
                    modifier = Modifier
                        .size(88.dp)
                        .clip(RoundedCornerShape(12.dp))
                        .background(Color(0xFFEDEDED))
                        .clickable { pickImage.launch("image/*") },
                    contentAlignment = Alignment.Center
                ) {
                    Icon(Icons.Default.Add, contentDescription = "Добавить изображение", tint = ProfileTextSecondary)
                }
            }

            ChoiceField(S.categoryLabel, category, categories) {
                // A specialization belongs to one category, so it is chosen again.
                if (it != category) specialization = ""
                category = it
            }
            ChoiceField({ Text("Специализация") }, specialization, names) { specialization = it }

            OutlinedTextField(
                value = description,
                onValueChange = { description = it },
                label = S.descriptionLabel,
                minLines = 3,
                modifier = Modifier.fillMaxWidth()
            )
            OutlinedTextField(
                value = link,
                onValueChange = { link = it },
                label = S.linkLabel,
                placeholder = S.linkPlaceholder,
                singleLine = true,
                modifier = Modifier.fillMaxWidth()
            )
            OutlinedTextField(
                value = date,
                onValueChange = {},
                readOnly = true,
                label = S.dateLabel,
                placeholder = S.dateValue,
                trailingIcon = { IconButton(onClick = { showDatePicker = true }, content = S.selectDateIcon) },
                modifier = Modifier.fillMaxWidth()
            )
        }

        Button(
            onClick = {
                val saved = PortfolioWorkUI(
                    id = work?.id ?: 0,
                    images = keptImages.toList(),
                    description = description.trim(),
                    category = category,
                    specialization = specialization,
                    link = link.trim(),
                    date = date
                )
                onSave(saved, newImages.map { it.second })
            },
            enabled = category.isNotBlank() && specialization.isNotBlank(),
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp)
                .height(48.dp),
            shape = RoundedCornerShape(14.dp),
            colors = ButtonDefaults.buttonColors(containerColor = ProfilePrimary, contentColor = Color.White),
            content = S.saveButtonText
        )
    }

    if (showDatePicker) {
        // The picker works in UTC midnights; with no date yet it opens on today.
        val state = rememberDatePickerState(
            initialSelectedDateMillis = runCatching {
                LocalDate.parse(date.take(10)).atStartOfDayIn(TimeZone.UTC).toEpochMilliseconds()
            }.getOrElse { System.currentTimeMillis() }
        )
        DatePickerDialog(
            onDismissRequest = { showDatePicker = false },
            confirmButton = {
                TextButton(
                    onClick = {
                        state.selectedDateMillis?.let {
                            date = Instant.fromEpochMilliseconds(it).toLocalDateTime(TimeZone.UTC).date.toString()
                        }
                        showDatePicker = false
                    },
                    content = S.okButtonText
                )
            },
            dismissButton = {
                TextButton(onClick = { showDatePicker = false }, content = S.cancelButtonText)
            }
        ) {
            DatePicker(state = state)
        }
    }
}

/** A read-only field that opens a menu of options. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun ChoiceField(
    label: @Composable () -> Unit,
    value: String,
    options: List<String>,
    onChoose: (String) -> Unit
) {
    var expanded by remember { mutableStateOf(false) }
    ExposedDropdownMenuBox(expanded = expanded, onExpandedChange = { expanded = it }) {
        OutlinedTextField(
            value = value,
            onValueChange = {},
            readOnly = true,
            label = label,
            trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded) },
            modifier = Modifier
                .menuAnchor(MenuAnchorType.PrimaryNotEditable)
                .fillMaxWidth()
        )
        ExposedDropdownMenu(expanded = expanded, onDismissRequest = { expanded = false }) {
            options.forEach { option ->
                DropdownMenuItem(
                    text = { Text(option) },
                    onClick = {
                        onChoose(option)
                        expanded = false
                    }
                )
            }
        }
    }
}

@Composable
private fun ImageTile(model: Any, onRemove: () -> Unit) {
    Box(
        modifier = Modifier
            .size(88.dp)
            .clip(RoundedCornerShape(12.dp))
            .background(Color(0xFFEDEDED))
    ) {
        SubcomposeAsyncImage(
            model = model,
            contentDescription = null,
            contentScale = ContentScale.Crop,
            modifier = Modifier.fillMaxSize(),
            content = S.imageLoadingContent
        )
        Icon(
            Icons.Default.Close,
            contentDescription = "Убрать изображение",
            tint = Color.White,
            modifier = Modifier
                .align(Alignment.TopEnd)
                .padding(4.dp)
                .size(20.dp)
                .clip(CircleShape)
                .background(Color(0x99000000))
                .clickable(onClick = onRemove)
                .padding(2.dp)
        )
    }
}
