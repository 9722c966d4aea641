/*
 * Shows the catalog list in one of two modes, orders or freelancers, along with filter pills, and
 * reads all of its data from CatalogViewModel's state flows. Lifecycle resumes trigger load, and
 * each time loading finishes applyFilters runs, so the filtered lists follow the filter values
 * held in the view model. Each filter pick first stores the value and then filters at once. The
 * result area shows a spinner while loading, an empty message when the current mode's list is
 * empty, and otherwise a keyed LazyColumn whose item content comes from objects remembered per
 * list.
 */
package com.gr.buirai.ui.screens.catalog

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExtendedFloatingActionButton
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
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner

import com.gr.buirai.catalog.CatalogMode
import com.gr.buirai.catalog.CatalogViewModel
import com.gr.buirai.catalog.OrderListMode
import com.gr.buirai.models.ui.OrderStatusUi

/**
 * The catalog start screen: orders (all or mine) or freelancers, filtered by industry, level and
 * specialization. The first option of each filter is its placeholder and clears it.
 */
@Composable
fun CatalogScreen(
    viewModel: CatalogViewModel,
    onNavigateToOrder: (Int) -> Unit,
    onNavigateToFreelancer: (Int) -> Unit,
    onCreateClick: () -> Unit,
) {
    val mode by viewModel.mode.collectAsState()
    val orderListMode by viewModel.orderListMode.collectAsState()
    val orders by viewModel.orders.collectAsState()
    val freelancers by viewModel.freelancers.collectAsState()
    val isLoading by viewModel.isLoading.collectAsState()
    val specializations by viewModel.specializations.collectAsState()
    val availableSpecializations by viewModel.availableSpecializations.collectAsState()
    val industry by viewModel.orderFilterIndustry.collectAsState()
    val level by viewModel.orderFilterLevel.collectAsState()
    val specialization by viewModel.orderFilterSpecialization.collectAsState()
    // Industries are the distinct specialization categories in first-appearance order, recomputed
    // only when the specialization list changes.
    val industries = remember(specializations) { specializations.map { it.category }.distinct() }
    val lifecycleOwner = LocalLifecycleOwner.current

    // saveOrder does not reload, so the list is fetched again each time the screen comes back,
    // e.g. from the wizard. The observer also gets the current ON_RESUME when it is added.
    DisposableEffect(lifecycleOwner, viewModel) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) viewModel.load()
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        // The observer is removed on dispose, so a replaced lifecycle owner or view model stops
        // triggering loads.
        onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
    }

    // A load replaces the lists unfiltered, so the chosen filters are applied again once it ends.
    LaunchedEffect(isLoading) {
        // This also runs on first composition whenever loading is not already in progress.
        if (!isLoading) viewModel.applyFilters()
    }

    // The create button is offered only in orders mode.
    Scaffold(
        floatingActionButton = {
            if (mode == CatalogMode.ORDERS) {
                ExtendedFloatingActionButton(
                    onClick = onCreateClick,
                    containerColor = Red,
                    contentColor = Color.White
                ) {
                    Icon(Icons.Default.Add, null)
                    Text("Создать заказ", modifier = Modifier.padding(start = 8.dp), fontWeight = FontWeight.SemiBold)
                }
            }
        },
        containerColor = SurfaceAlt,
        contentWindowInsets = WindowInsets(0.dp),
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
        ) {
            // The options are indexed by CatalogMode ordinal and mapped back through entries[it],
            // so the label order must match the enum order. For example, tapping index 1 selects
            // entries[1].
            SegmentedSwitch(
                options = listOf("Заказы", "Фрилансеры"),
                selectedIndex = mode.ordinal,
                onSelect = { viewModel.setMode(CatalogMode.entries[it]) }
            )
            if (mode == CatalogMode.ORDERS) {
                // The same index mapping applies to OrderListMode, and this switch exists only in
                // orders mode.
                SegmentedSwitch(
                    options = listOf("Все", "Мои"),
                    selectedIndex = orderListMode.ordinal,
                    onSelect = { viewModel.setOrderListMode(OrderListMode.entries[it]) }
                )
            }
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .horizontalScroll(rememberScrollState())
                    .padding(horizontal = 16.dp, vertical = 8.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // Each pick stores the value and then calls applyFilters immediately. The first
                // element of every options list is the placeholder that FilterDropdown treats as
                // no filter.
                FilterDropdown(industry, listOf("Отрасль") + industries) {
                    viewModel.setOrderFilterIndustry(it)
                    viewModel.applyFilters()
                }
                FilterDropdown(level, listOf("Уровень", "Junior", "Middle", "Senior", "Lead")) {
                    viewModel.setOrderFilterLevel(it)
                    viewModel.applyFilters()
                }
                FilterDropdown(specialization, listOf("Специализация") + availableSpecializations) {
                    viewModel.setOrderFilterSpecialization(it)
                    viewModel.applyFilters()
                }
            }

            // Emptiness is checked on the list of the current mode only.
            val isEmpty = if (mode == CatalogMode.ORDERS) orders.isEmpty() else freelancers.isEmpty()
            // Loading is checked first, so the empty message appears only after a load has
            // finished.
            when {
                isLoading -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator(color = Red)
                }
                isEmpty -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    Text(
                        if (mode == CatalogMode.ORDERS) "Заказов пока нет" else "Фрилансеров пока нет",
                        color = InkTertiary,
                        fontSize = 14.sp
                    )
                }
                else -> {
                    // Plain copies, so the keys and the item contents read the same lists.
                    val orderList = orders
                    val freelancerList = freelancers
                    // The content objects are remembered per list and callback, so a new list from
                    // the view model builds new content, while recompositions with the same list
                    // reuse it.
                    val orderItem = remember(orderList, onNavigateToOrder) { OrderItemContent(orderList, onNavigateToOrder) }
                    val freelancerItem = remember(freelancerList, onNavigateToFreelancer) {
                        FreelancerItemContent(freelancerList, onNavigateToFreelancer)
                    }
                    // The bottom padding keeps the last card clear of the create button.
                    LazyColumn(
                        modifier = Modifier.fillMaxSize(),
                        contentPadding = PaddingValues(start = 16.dp, top = 4.dp, end = 16.dp, bottom = 88.dp),
                        verticalArrangement = Arrangement.spacedBy(12.dp)
                    ) {
                        if (mode == CatalogMode.ORDERS) {
                            // Items are keyed by id, so ids must be unique within the list;
                            // LazyColumn rejects duplicate keys.
                            items(orderList.size, key = { orderList[it].id }) { orderItem(this, it) }
                        } else {
                            items(freelancerList.size, key = { freelancerList[it].id }) { freelancerItem(this, it) }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Segments share the width equally. A selectedIndex outside the options highlights no segment.
 */
@Composable
private fun SegmentedSwitch(options: List<String>, selectedIndex: Int, onSelect: (Int) -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 6.dp)
            .clip(RoundedCornerShape(12.dp))
            .background(Color(0xFFEDEEF0))
            .padding(3.dp)
    ) {
        options.forEachIndexed { index, option ->
            val selected = index == selectedIndex
            Box(
                modifier = Modifier
                    .weight(1f)
                    .clip(RoundedCornerShape(10.dp))
                    .background(if (selected) Color.White else Color.Transparent)
                    .clickable { onSelect(index) }
                    .padding(vertical = 8.dp),
                contentAlignment = Alignment.Center
            ) {
                Text(
                    option,
                    color = if (selected) InkPrimary else InkSecondary,
                    fontSize = 14.sp,
                    fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Medium
                )
            }
        }
    }
}

/**
 * A pill showing the current value; a chosen value (anything but the placeholder) is red.
 */
@Composable
private fun FilterDropdown(value: String, options: List<String>, onSelect: (String) -> Unit) {
    // Whether the menu is open is local to each pill instance.
    var expanded by remember { mutableStateOf(false) }
    // first() requires a non-empty options list, and every call site passes a placeholder. A real
    // value whose text equals the placeholder would also look inactive.
    val active = value != options.first()
    Box {
        Row(
            modifier = Modifier
                .clip(RoundedCornerShape(999.dp))
                .background(Color.White)
                .border(1.dp, if (active) Red else BorderColor, RoundedCornerShape(999.dp))
                .clickable { expanded = true }
                .padding(start = 12.dp, end = 8.dp, top = 7.dp, bottom = 7.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(value, color = if (active) Red else InkPrimary, fontSize = 13.sp, fontWeight = FontWeight.Medium, maxLines = 1)
            Icon(Icons.Default.KeyboardArrowDown, null, modifier = Modifier.size(16.dp), tint = InkSecondary)
        }
        // The menu closes before onSelect runs, and picking the value already shown still calls
        // onSelect.
        DropdownMenu(expanded = expanded, onDismissRequest = { expanded = false }) {
            options.forEach { option ->
                DropdownMenuItem(
                    text = { Text(option) },
                    onClick = {
                        expanded = false
                        onSelect(option)
                    }
                )
            }
        }
    }
}

/**
 * The card label of an order status. StickerOrderCard colours the published, in-progress and
 * completed labels by their word stems.
 */
internal fun OrderStatusUi.toLabel(): String = when (this) {
    // The when is exhaustive over the enum, so a new status will not compile until it is given a
    // label here.
    OrderStatusUi.MODERATION -> "На модерации"
    OrderStatusUi.PUBLISHED -> "Опубликован"
    OrderStatusUi.IN_PROGRESS -> "Выполняется"
    OrderStatusUi.PAUSED -> "Приостановлен"
    OrderStatusUi.REJECTED -> "Отклонен"
    OrderStatusUi.COMPLETED -> "Завершен"
}
