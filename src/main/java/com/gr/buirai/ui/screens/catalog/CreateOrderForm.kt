/*
 * Renders a three-page wizard for creating an order, driven by CatalogViewModel. CreateOrderScreen
 * collects the wizard state and the specialization list from the view model's flows. It passes the
 * values down to the step composables, which keep only UI state such as open sections and menus,
 * and sends every edit back through view-model setters, so all form data lives in the view model.
 * A HorizontalPager holds the pages, and StepperBar and WizardBottomBar both read its current
 * page. Next is enabled only when that step's view-model check passes, and Back, from the system
 * or the top bar, moves back one page before it leaves the screen.
 */
package com.gr.buirai.ui.screens.catalog

import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandVertically
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateSetOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.sp

import com.gr.buirai.catalog.CatalogViewModel
import com.gr.buirai.models.dto.SpecializationDto

import kotlinx.coroutines.launch

/**
 * Palette shared by every composable in this file. Selected items use a PrimaryRed fill with white
 * text, and idle items use Surface with an Outline border.
 */
private val PrimaryRed = Color(0xFFCF2A2A)
private val Bg = Color(0xFFF7F8FA)
private val Surface = Color.White
private val TextPrimary = Color(0xFF111827)
private val Outline = Color(0xFFE5E7EB)


/**
 * Entry composable of the wizard. It owns the pager and the coroutine scope that animates it.
 * onBack is called only when the user goes back from the first page, and onCreate only after
 * publishing.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CreateOrderScreen(
    viewModel: CatalogViewModel,
    onBack: () -> Unit,
    onCreate: () -> Unit,
) {
    // Collecting the flows makes the screen recompose whenever the wizard state or the
    // specialization list emits, and every page below reads from these two values.
    val state by viewModel.createOrderWizard.collectAsState()
    val specs by viewModel.specializations.collectAsState()
    // Remembered once, so the lists are built a single time for the screen's lifetime. The first
    // entry of each list is the "nothing chosen" option. For levels it is a visible label. For
    // deadlines it is an empty string, which StepThreeBudget swaps for a placeholder label.
    val levels = remember { listOf("Выберите уровень", "Junior", "Middle", "Senior", "Lead") }
    val deadlines = remember { listOf("", "1 неделя", "2 недели", "1 месяц") }
    // Each step's validity comes from the view model. Its checks read the view model's own flow,
    // so they are keyed on state to rerun whenever the wizard changes.
    val hasSpecializations = remember(state) { viewModel.isWizardStepOneValid() }
    // Title and description check for page 1. It feeds both the Next button on page 1 and the
    // publish button on page 2.
    val hasTitleAndDescription = remember(state) { viewModel.isWizardStepTwoValid() }
    // Level, price and deadline check. On its own it never enables anything, because page 2 also
    // needs the two earlier checks.
    val stepThreeValid = remember(state) { viewModel.isWizardStepThreeValid() }

    // The page count of 3 must match the three branches of the when below and the repeat(3) in
    // StepperBar. The lambda form lets the pager read the count lazily.
    val pagerState = rememberPagerState(pageCount = { 3 })
    // Page changes are suspend animations, so every click handler that moves the pager launches in
    // this scope, which is tied to the screen's composition.
    val scope = rememberCoroutineScope()
    // A single back rule for both the system back gesture and the top-bar arrow. On page 2 it
    // animates to page 1, on page 1 to page 0, and on page 0 it calls onBack and leaves the
    // screen.
    val handleBack: () -> Unit = {
        if (pagerState.currentPage > 0) {
            scope.launch { pagerState.animateScrollToPage(pagerState.currentPage - 1) }
        } else {
            onBack()
        }
    }
    // Intercepts the system back press for as long as this screen is composed, so a back press
    // never skips the earlier pages.
    BackHandler(onBack = handleBack)

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Создать заказ", fontWeight = FontWeight.SemiBold) },
                navigationIcon = {
                    IconButton(onClick = handleBack) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, "Назад")
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = Bg,
                    navigationIconContentColor = TextPrimary,
                    titleContentColor = TextPrimary
                )
            )
        },
        containerColor = Bg,
        bottomBar = {
            WizardBottomBar(
                step = pagerState.currentPage,
                canContinue = when (pagerState.currentPage) {
                    0 -> hasSpecializations
                    1 -> hasTitleAndDescription
                    else -> stepThreeValid && hasSpecializations && hasTitleAndDescription
                },
                onBack = {
                    scope.launch { pagerState.animateScrollToPage(pagerState.currentPage - 1) }
                },
                onNext = {
                    scope.launch { pagerState.animateScrollToPage(pagerState.currentPage + 1) }
                },
                onPublish = {
                    viewModel.saveOrder()
                    // The next order starts from an empty wizard.
                    viewModel.resetCreateOrderWizard()
                    onCreate()
                }
            )
        },
        contentWindowInsets = WindowInsets(0, 0, 0, 0)
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .padding(horizontal = 16.dp)
        ) {
            // Reads the same pager page as the bottom bar, so the progress segments and the
            // buttons always show the same step.
            StepperBar(
                currentStep = pagerState.currentPage,
                modifier = Modifier.padding(top = 8.dp, bottom = 12.dp)
            )
            // User swiping stays on by default, so the page can change without the Next button.
            // That is why the last page rechecks every step.
            HorizontalPager(
                state = pagerState,
                modifier = Modifier.fillMaxSize()
            ) { page ->
                when (page) {
                    // Page 0 maps to specializations, page 1 to details, and every other index
                    // falls to the budget page.
                    0 -> StepCard {
                        // A toggle first records the category through setWizardCategory and then
                        // toggles the id within that category, in that order. Removing a chip
                        // passes the chip's own category and id.
                        StepOneSpecializations(
                            specs = specs,
                            selected = state.selectedSpecializationsByCategory,
                            onToggle = { category, id ->
                                viewModel.setWizardCategory(category)
                                viewModel.toggleWizardSpecialization(category, id)
                            },
                            onRemove = { chip -> viewModel.removeWizardSpecialization(chip.category, chip.specId) },
                        )
                    }
                    1 -> StepCard {
                        // Setter references are passed straight through, so each keystroke goes to
                        // the view model and comes back in through state.
                        StepTwoDetails(
                            title = state.title,
                            description = state.description,
                            onTitleChanged = viewModel::setWizardTitle,
                            onDescriptionChanged = viewModel::setWizardDescription,
                        )
                    }
                    else -> StepCard {
                        StepThreeBudget(
                            level = state.minLevel,
                            price = state.price,
                            deadline = state.deadline,
                            levels = levels,
                            deadlines = deadlines,
                            onLevelChanged = viewModel::setWizardMinLevel,
                            onPriceChanged = viewModel::setWizardPrice,
                            onDeadlineChanged = viewModel::setWizardDeadline,
                        )
                    }
                }
            }
        }
    }
}

/**
 * Gives every page the same full-size rounded card on the Surface color, so swiping between pages
 * keeps one frame.
 */
@Composable
private fun StepCard(content: @Composable () -> Unit) {
    Card(
        modifier = Modifier.fillMaxSize(),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = Surface)
    ) { content() }
}

/**
 * Shows selected specializations as removable chips, then one collapsible section per category
 * with a selectable pill for each specialization. Selection is read from the selected map keyed by
 * category, and every change goes out through onToggle or onRemove.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun StepOneSpecializations(
    specs: List<SpecializationDto>,
    selected: Map<String, Set<Int>>,
    onToggle: (String, Int) -> Unit,
    onRemove: (SelectedSpecChip) -> Unit
) {
    // groupBy keeps the order in which categories first appear. For example, specs [A/1, B/2, A/3]
    // become {A: [1, 3], B: [2]}, so the categories list is [A, B].
    val grouped = remember(specs) { specs.groupBy { it.category } }
    // This derived list sets the display order of the sections and lets the last section be found
    // by index for the divider rule.
    val categories = remember(grouped) { grouped.keys.toList() }
    // Every category starts open. Because the set is keyed on categories, a changed category list
    // rebuilds it and reopens all sections, which drops any sections the user had closed.
    val expanded = remember(categories) { mutableStateSetOf<String>().apply { addAll(categories) } }
    // Selected ids whose specialization is not loaded yet get no chip.
    val chips = remember(specs, selected) {
        // The id is looked up in the whole spec list, not only within its category. For example,
        // selected {"Design": {3}} with spec 3 named "UI" gives one chip reading "Design: UI".
        selected.flatMap { (category, ids) ->
            ids.mapNotNull { id ->
                specs.firstOrNull { it.id == id }?.let { SelectedSpecChip(category, id, it.name, "$category: ${it.name}") }
            }
        }
    }
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            "Шаг 1. Специализации",
            modifier = Modifier.padding(16.dp),
            color = TextPrimary,
            style = MaterialTheme.typography.titleMedium,
            fontWeight = FontWeight.SemiBold
        )
        // When nothing is selected, the chip row and its bottom padding are left out entirely.
        if (chips.isNotEmpty()) {
            FlowRow(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = 16.dp, end = 16.dp, bottom = 12.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // FlowRow wraps chips onto new lines, so a long selection grows the row downward
                // instead of scrolling sideways.
                chips.forEach { chip ->
                    // Tapping a chip removes that specialization from the order.
                    Row(
                        modifier = Modifier
                            .clip(RoundedCornerShape(999.dp))
                            .background(Color(0xFFFCEBEA))
                            .clickable { onRemove(chip) }
                            .padding(start = 12.dp, end = 8.dp, top = 6.dp, bottom = 6.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text(chip.displayText, color = PrimaryRed, fontSize = 12.sp, fontWeight = FontWeight.Medium)
                        Icon(Icons.Filled.Close, "Убрать", modifier = Modifier.padding(start = 4.dp).size(14.dp), tint = PrimaryRed)
                    }
                }
            }
        }
        // Each category renders a header row, an animated pill area and, except after the last
        // category, a divider.
        categories.forEachIndexed { index, category ->
            val items = grouped[category].orEmpty()
            // Read from the snapshot set, so toggling the set recomposes this row with the new
            // arrow and visibility.
            val isOpen = expanded.contains(category)
            // Counts only ids that exist among this category's loaded items. For example,
            // selected["Dev"] = {1, 9} with only item 1 loaded in Dev gives a badge of 1.
            val selectedInCategory = items.count { selected[category].orEmpty().contains(it.id) }
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable {
                        // isOpen was captured during this composition, so the click flips the
                        // state the user currently sees.
                        if (isOpen) expanded.remove(category) else expanded.add(category)
                    }
                    .padding(horizontal = 16.dp, vertical = 12.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = category,
                    modifier = Modifier.weight(1f),
                    color = TextPrimary,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.SemiBold
                )
                // The badge and its spacer appear only when at least one item in the category is
                // selected, so an empty category shows no "0".
                if (selectedInCategory > 0) {
                    Box(
                        modifier = Modifier
                            .clip(RoundedCornerShape(999.dp))
                            .background(Color(0xFFFCEBEA))
                            .padding(horizontal = 8.dp, vertical = 2.dp)
                    ) {
                        Text(
                            text = "$selectedInCategory",
                            color = PrimaryRed,
                            fontSize = 11.sp,
                            fontWeight = FontWeight.Medium
                        )
                    }
                    Spacer(modifier = Modifier.width(8.dp))
                }
                Icon(
                    imageVector = if (isOpen) Icons.Filled.KeyboardArrowUp else Icons.Filled.KeyboardArrowDown,
                    contentDescription = null,
                    modifier = Modifier.size(18.dp),
                    tint = Color(0xFF999999)
                )
            }
            // Collapsing animates the height to zero instead of removing the pills at once. The
            // visible flag comes from the expanded set.
            AnimatedVisibility(
                visible = isOpen,
                enter = expandVertically(),
                exit = shrinkVertically()
            ) {
                FlowRow(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(Color(0xFFFAFAFA))
                        .padding(horizontal = 16.dp, vertical = 10.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    items.forEach { item ->
                        val isSelected = selected[category].orEmpty().contains(item.id)
                        // A selected pill is filled PrimaryRed with white text, and an idle pill
                        // is Surface with an Outline border. A click toggles, so tapping a
                        // selected pill deselects it.
                        Box(
                            modifier = Modifier
                                .clip(RoundedCornerShape(999.dp))
                                .background(if (isSelected) PrimaryRed else Surface)
                                .border(1.dp, if (isSelected) PrimaryRed else Outline, RoundedCornerShape(999.dp))
                                .clickable { onToggle(category, item.id) }
                                .padding(horizontal = 14.dp, vertical = 8.dp)
                        ) {
                            Text(
                                text = item.name,
                                color = if (isSelected) Color.White else TextPrimary,
                                fontSize = 13.sp,
                                fontWeight = if (isSelected) FontWeight.Medium else FontWeight.Normal
                            )
                        }
                    }
                }
            }
            // lastIndex is size minus 1, so with three categories the dividers follow indexes 0
            // and 1 only.
            if (index < categories.lastIndex) {
                HorizontalDivider(color = Color(0xFFEEEEEE))
            }
        }
        Spacer(modifier = Modifier.height(16.dp))
    }
}

/**
 * Stateless page. Both fields show the values from the wizard state, and every edit goes out
 * through the callbacks, so the text survives swiping away from the page and back.
 */
@Composable
private fun StepTwoDetails(
    title: String,
    description: String,
    onTitleChanged: (String) -> Unit,
    onDescriptionChanged: (String) -> Unit
) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            "Шаг 2. Название и описание",
            color = TextPrimary,
            style = MaterialTheme.typography.titleMedium,
            fontWeight = FontWeight.SemiBold
        )
        Text("Название", color = TextPrimary, style = MaterialTheme.typography.labelLarge)
        // The title field is single-line at the 56dp minimum height. The description below is
        // multi-line with a 128dp minimum, and both can grow taller.
        WizardTextField(
            value = title,
            onValueChange = onTitleChanged,
            placeholder = "Введите название",
            minHeight = 56.dp,
            singleLine = true
        )
        Text("Описание", color = TextPrimary, style = MaterialTheme.typography.labelLarge)
        WizardTextField(
            value = description,
            onValueChange = onDescriptionChanged,
            placeholder = "Опишите задачу и ожидаемый результат",
            minHeight = 128.dp,
            singleLine = false
        )
    }
}

/**
 * Stateless page for minimum level, price and deadline. Options arrive from the caller, and each
 * pick or keystroke is sent upward at once.
 */
@Composable
private fun StepThreeBudget(
    level: String,
    price: String,
    deadline: String,
    levels: List<String>,
    deadlines: List<String>,
    onLevelChanged: (String) -> Unit,
    onPriceChanged: (String) -> Unit,
    onDeadlineChanged: (String) -> Unit
) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            "Шаг 3. Уровень, цена и сроки",
            color = TextPrimary,
            style = MaterialTheme.typography.titleMedium,
            fontWeight = FontWeight.SemiBold
        )
        Text("Мин. уровень", color = TextPrimary, style = MaterialTheme.typography.labelLarge)
        // The level is shown and sent exactly as chosen, including the first "choose" entry of
        // levels. Only the deadline selector below remaps a value.
        LevelSelector(level, levels, onLevelChanged)

        Text("Цена", color = TextPrimary, style = MaterialTheme.typography.labelLarge)
        PriceField(value = price, onValueChange = onPriceChanged)

        Text("Срок", color = TextPrimary, style = MaterialTheme.typography.labelLarge)
        // A blank deadline is shown as the placeholder option and mapped back to "" on selection
        LevelSelector(
            selected = deadline.ifBlank { "Выберите срок" },
            options = deadlines.map { it.ifBlank { "Выберите срок" } },
            onSelected = { selectedDeadline ->
                onDeadlineChanged(
                    if (selectedDeadline == "Выберите срок") "" else selectedDeadline
                )
            }
        )
    }
}

/**
 * Buttons for the current page. Page 0 shows only Next, page 1 shows Next and Back, and any later
 * page shows Publish and Back. Only the forward button honors canContinue, so Back is always
 * enabled.
 */
@Composable
private fun WizardBottomBar(
    step: Int,
    canContinue: Boolean,
    onBack: () -> Unit,
    onNext: () -> Unit,
    onPublish: () -> Unit
) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .background(Bg)
            .padding(horizontal = 16.dp, vertical = 12.dp)
            .navigationBarsPadding()
    ) {
        when (step) {
            0 -> {
                // There is no Back button on page 0, so the bar's onBack, which subtracts one from
                // the page, is never called from the first page.
                Button(
                    onClick = onNext,
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(54.dp),
                    enabled = canContinue,
                    shape = RoundedCornerShape(12.dp),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = PrimaryRed,
                        contentColor = Color.White,
                        disabledContainerColor = PrimaryRed.copy(alpha = 0.55f),
                        disabledContentColor = Color.White
                    )
                ) { Text("Далее", fontWeight = FontWeight.SemiBold) }
            }
            1 -> {
                Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    Button(
                        onClick = onNext,
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(54.dp),
                        enabled = canContinue,
                        shape = RoundedCornerShape(12.dp),
                        colors = ButtonDefaults.buttonColors(
                            containerColor = PrimaryRed,
                            contentColor = Color.White,
                            disabledContainerColor = PrimaryRed.copy(alpha = 0.55f),
                            disabledContentColor = Color.White
                        )
                    ) { Text("Далее", fontWeight = FontWeight.SemiBold) }
                    // Back is never disabled, so the user can always return to fix an earlier
                    // step.
                    Button(
                        onClick = onBack,
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(48.dp),
                        shape = RoundedCornerShape(12.dp),
                        colors = ButtonDefaults.buttonColors(
                            containerColor = Surface,
                            contentColor = TextPrimary
                        )
                    ) { Text("Назад") }
                }
            }
            else -> {
                Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    // Publishing is gated by all three steps, since a swipe can skip the first two.
                    // The caller saves the order and then calls onCreate.
                    Button(
                        onClick = onPublish,
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(54.dp),
                        enabled = canContinue,
                        shape = RoundedCornerShape(12.dp),
                        colors = ButtonDefaults.buttonColors(
                            containerColor = PrimaryRed,
                            contentColor = Color.White,
                            disabledContainerColor = PrimaryRed.copy(alpha = 0.55f),
                            disabledContentColor = Color.White
                        )
                    ) { Text("Опубликовать заказ", fontWeight = FontWeight.SemiBold) }
                    Button(
                        onClick = onBack,
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(48.dp),
                        shape = RoundedCornerShape(12.dp),
                        colors = ButtonDefaults.buttonColors(
                            containerColor = Surface,
                            contentColor = TextPrimary
                        )
                    ) { Text("Назад") }
                }
            }
        }
    }
}

/**
 * Three segments, one per page; the current page and those before it are filled.
 */
@Composable
private fun StepperBar(currentStep: Int, modifier: Modifier) {
    Row(
        modifier = modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(6.dp)
    ) {
        // Segment index step is filled when it is not past currentStep. For example, currentStep 1
        // fills segments 0 and 1 and leaves segment 2 Outline.
        repeat(3) { step ->
            Box(
                modifier = Modifier
                    .weight(1f)
                    .height(4.dp)
                    .clip(RoundedCornerShape(999.dp))
                    .background(if (step <= currentStep) PrimaryRed else Outline)
            )
        }
    }
}

/**
 * Shared outlined field for the title and description. minHeight is a lower bound only, so
 * multi-line text can grow the field.
 */
@Composable
private fun WizardTextField(
    value: String,
    onValueChange: (String) -> Unit,
    placeholder: String,
    minHeight: Dp,
    singleLine: Boolean
) {
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = minHeight),
        placeholder = { Text(placeholder, color = InkTertiary) },
        singleLine = singleLine,
        shape = RoundedCornerShape(12.dp),
        colors = OutlinedTextFieldDefaults.colors(
            focusedBorderColor = PrimaryRed,
            unfocusedBorderColor = Outline
        )
    )
}

/**
 * A dropdown over fixed options; the field shows the selected text as is.
 */
@Composable
private fun LevelSelector(
    selected: String,
    options: List<String>,
    onSelected: (String) -> Unit
) {
    // Open state is local to each selector instance, so the level and deadline menus open and
    // close independently.
    var expanded by remember { mutableStateOf(false) }
    // The Box anchors the DropdownMenu to the field row, so the menu opens at the field.
    Box {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(56.dp)
                .clip(RoundedCornerShape(12.dp))
                .border(1.dp, Outline, RoundedCornerShape(12.dp))
                .clickable { expanded = true }
                .padding(horizontal = 16.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(selected, modifier = Modifier.weight(1f), color = TextPrimary, fontSize = 15.sp)
            Icon(Icons.Filled.KeyboardArrowDown, null, tint = Color(0xFF999999))
        }
        // Dismissing by tapping outside only closes the menu and never calls onSelected.
        DropdownMenu(expanded = expanded, onDismissRequest = { expanded = false }) {
            options.forEach { option ->
                DropdownMenuItem(
                    text = { Text(option) },
                    onClick = {
                        expanded = false
                        onSelected(option)
                    }
                )
            }
        }
    }
}

/**
 * The Decimal keyboard type affects only the on-screen keyboard. Each edit is passed unchanged to
 * onValueChange, and the ruble sign is a trailing label outside the value.
 */
@Composable
private fun PriceField(value: String, onValueChange: (String) -> Unit) {
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = Modifier.fillMaxWidth(),
        placeholder = { Text("Введите цену", color = InkTertiary) },
        trailingIcon = { Text("₽", color = TextPrimary) },
        singleLine = true,
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
        shape = RoundedCornerShape(12.dp),
        colors = OutlinedTextFieldDefaults.colors(
            focusedBorderColor = PrimaryRed,
            unfocusedBorderColor = Outline
        )
    )
}
