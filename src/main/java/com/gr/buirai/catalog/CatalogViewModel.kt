package com.gr.buirai.catalog

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.gr.buirai.logger.Logger
import com.gr.buirai.models.dto.OrderDetailsDto
import com.gr.buirai.models.dto.SpecializationDto
import com.gr.buirai.models.request.SendResponseRequest
import com.gr.buirai.models.ui.FreelancerDetailsUi
import com.gr.buirai.models.ui.FreelancerUi
import com.gr.buirai.models.ui.Order
import com.gr.buirai.models.ui.OrderStatusUi
import com.gr.buirai.repository.CatalogRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.datetime.Clock
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime

/**
 * Holds the catalog screen state for orders and freelancers. Each public StateFlow is a read-only
 * view of a private MutableStateFlow, and every change goes through the methods below. Network
 * work runs in viewModelScope, so results that arrive after the ViewModel is cleared are dropped.
 */
class CatalogViewModel(
    private val catalogRepository: CatalogRepository,
) : ViewModel() {
    private val _selectedOrder = MutableStateFlow<Order?>(null)
    private val _mode = MutableStateFlow(CatalogMode.ORDERS)
    val mode: StateFlow<CatalogMode>
        get() = _mode
    private val _orders = MutableStateFlow<List<Order>>(emptyList())
    val orders: StateFlow<List<Order>>
        get() = _orders
    /**
     * These are the unfiltered results of the last successful loadOrders. applyFilters builds
     * _orders from one of them, so filtering never needs a new request.
     */
    private val _allOrders = MutableStateFlow<List<Order>>(emptyList())
    private val _myOrders = MutableStateFlow<List<Order>>(emptyList())
    private val _orderListMode = MutableStateFlow(OrderListMode.ALL)
    val orderListMode: StateFlow<OrderListMode>
        get() = _orderListMode
    /**
     * This is the unfiltered freelancer list. applyFreelanceFilters filters it, and
     * resolveAuthorFreelancerIdByName uses it as an in-memory lookup before calling the network.
     */
    private val _allFreelancers = MutableStateFlow<List<FreelancerUi>>(emptyList())
    private val _freelancers = MutableStateFlow<List<FreelancerUi>>(emptyList())
    val freelancers: StateFlow<List<FreelancerUi>>
        get() = _freelancers
    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean>
        get() = _isLoading
    private val _savedOrder = MutableStateFlow<Order?>(null)
    val savedOrder: StateFlow<Order?>
        get() = _savedOrder
    private val _orderIndustry = MutableStateFlow("Выберите отрасль")
    val orderIndustry: StateFlow<String>
        get() = _orderIndustry
    private val _createOrderWizard = MutableStateFlow(CreateOrderWizardState())
    val createOrderWizard: StateFlow<CreateOrderWizardState>
        get() = _createOrderWizard
    /**
     * The filter flows start at placeholder labels that mean "no filter". setOrderFilterIndustry,
     * applyFilters and applyFreelanceFilters compare against these exact literals, so changing a
     * label here means changing those comparisons too.
     */
    private val _orderFilterIndustry = MutableStateFlow("Отрасль")
    val orderFilterIndustry: StateFlow<String>
        get() = _orderFilterIndustry
    private val _orderFilterLevel = MutableStateFlow("Уровень")
    val orderFilterLevel: StateFlow<String>
        get() = _orderFilterLevel
    private val _orderFilterSpecialization = MutableStateFlow("Специализация")
    val orderFilterSpecialization: StateFlow<String>
        get() = _orderFilterSpecialization
    /**
     * This is a flat list of every specialization from all categories. The wizard, the industry
     * filter and buildOrderFromForm look up names, ids and categories here, so it stays empty
     * until loadSpecializations succeeds.
     */
    private val _specializations = MutableStateFlow<List<SpecializationDto>>(emptyList())
    val specializations: StateFlow<List<SpecializationDto>>
        get() = _specializations
    /**
     * Holds the specialization names for the currently chosen industry filter, in sorted order. It
     * is emptied when the industry is reset or when both order requests fail.
     */
    private val _availableSpecializations = MutableStateFlow<Set<String>>(emptySet())
    val availableSpecializations: StateFlow<Set<String>>
        get() = _availableSpecializations
    private val _orderSpecializationsFromOrders = MutableStateFlow<Set<String>>(emptySet())
    private val _freelancerSpecializationsFromFreelancers = MutableStateFlow<Set<String>>(emptySet())

    /**
     * Each call starts its own coroutine, so loading the lists does not wait for the
     * specializations to arrive.
     */
    init {
        loadSpecializations()
        load()
    }

    private fun loadSpecializations() {
        viewModelScope.launch {
            // The wizard category is set only while it is still blank, so a category the user
            // picked before the response arrived is kept. If the category list is empty, the
            // category becomes "". On failure the error is only logged, and _specializations stays
            // as it was.
            catalogRepository.getSpecializations().onSuccess { allCategories ->
                val allSpecs = allCategories.flatMap { it.specializations }
                _specializations.value = allSpecs
                if (_createOrderWizard.value.selectedCategory.isBlank()) {
                    val firstCategory = allCategories.firstOrNull()?.category ?: ""
                    _createOrderWizard.value = _createOrderWizard.value.copy(selectedCategory = firstCategory)
                }
            }.onFailure { error -> Logger.e("loadSpecializations failed: ${error.message}", error) }
        }
    }

    /** Отправить отклик/предложение исполнителя на заказ. */
    fun sendResponse(
        orderId: String,
        text: String,
        onSuccess: () -> Unit = {},
        onFailure: (Throwable) -> Unit = {},
    ) {
        // Both callbacks run inside the launched coroutine, so neither runs if the scope is
        // cancelled before the request finishes.
        viewModelScope.launch {
            catalogRepository.sendResponse(SendResponseRequest(orderId, text))
                .onSuccess { onSuccess() }
                .onFailure { error ->
                    Logger.e("sendResponse failed: ${error.message}", error)
                    onFailure(error)
                }
        }
    }

    val selectedOrder: StateFlow<Order?>
        get() = _selectedOrder

    fun setMode(newMode: CatalogMode) {
        // Selecting the current mode again does not trigger a reload. A real switch reloads the
        // data for the new mode.
        if (_mode.value == newMode) return
        _mode.value = newMode
        load()
    }

    fun setWizardCategory(value: String) {
        _createOrderWizard.value = _createOrderWizard.value.copy(selectedCategory = value)
    }

    /**
     * When add returns false the id was already present, so it is removed instead. Example: with
     * {IT=[3]}, toggling (IT, 3) empties the set and drops the IT key, while toggling (IT, 5)
     * gives {IT=[3, 5]}. Empty sets are never kept in the map.
     */
    fun toggleWizardSpecialization(category: String, specId: Int) {
        val state = _createOrderWizard.value
        val byCategory = state.selectedSpecializationsByCategory.toMutableMap()
        val ids = byCategory[category].orEmpty().toMutableSet()
        if (!ids.add(specId)) ids.remove(specId)
        if (ids.isEmpty()) byCategory.remove(category) else byCategory[category] = ids
        _createOrderWizard.value = state.copy(selectedSpecializationsByCategory = byCategory)
    }

    /**
     * Unlike toggleWizardSpecialization, this never adds an id. Removing an id that is absent
     * leaves the map the same, apart from dropping a category whose set ends up empty.
     */
    fun removeWizardSpecialization(category: String, specId: Int) {
        val state = _createOrderWizard.value
        val byCategory = state.selectedSpecializationsByCategory.toMutableMap()
        val ids = byCategory[category].orEmpty().toMutableSet()
        ids.remove(specId)
        if (ids.isEmpty()) byCategory.remove(category) else byCategory[category] = ids
        _createOrderWizard.value = state.copy(selectedSpecializationsByCategory = byCategory)
    }

    fun setWizardTitle(value: String) {
        _createOrderWizard.value = _createOrderWizard.value.copy(title = value)
    }

    fun setWizardDescription(value: String) {
        _createOrderWizard.value = _createOrderWizard.value.copy(description = value)
    }

    fun setWizardMinLevel(value: String) {
        _createOrderWizard.value = _createOrderWizard.value.copy(minLevel = value)
    }

    fun setWizardPrice(value: String) {
        _createOrderWizard.value = _createOrderWizard.value.copy(price = value)
    }

    fun setWizardDeadline(value: String) {
        _createOrderWizard.value = _createOrderWizard.value.copy(deadline = value)
    }

    /**
     * Step one passes once at least one specialization is selected in any category.
     */
    fun isWizardStepOneValid(): Boolean = _createOrderWizard.value.selectedSpecializationsByCategory.values.any { it.isNotEmpty() }

    fun isWizardStepTwoValid(): Boolean {
        val state = _createOrderWizard.value
        return state.title.trim().isNotEmpty() && state.description.trim().isNotEmpty()
    }

    /**
     * A decimal comma is accepted: "1500,50" parses as 1500.5. Text that does not parse, such as
     * "abc", fails the check, and so does "0". The level must differ from the "Выберите уровень"
     * placeholder, which prefillWizardFromOrder and buildOrderFromForm also use.
     */
    fun isWizardStepThreeValid(): Boolean {
        val state = _createOrderWizard.value
        val priceValue = state.price.replace(',', '.').toDoubleOrNull() ?: return false
        return state.minLevel != "Выберите уровень" && priceValue > 0.0 && state.deadline.trim().isNotEmpty()
    }

    fun resetCreateOrderWizard() {
        _createOrderWizard.value = CreateOrderWizardState()
    }

    /**
     * Specialization names are matched case-insensitively against _specializations, and names with
     * no match are dropped. If specializations have not loaded yet, nothing is selected and the
     * category falls back to "". The linked map keeps the order's own specialization order, so the
     * first matched category becomes the selected one. parentOrderId links the new draft to the
     * source order.
     */
    fun prefillWizardFromOrder(order: Order) {
        val allSpecs = _specializations.value
        val byCategory = linkedMapOf<String, MutableSet<Int>>()
        order.specializations.forEach { specName ->
            val matched = allSpecs.firstOrNull { it.name.equals(specName, ignoreCase = true) }
            if (matched != null) {
                byCategory.getOrPut(matched.category) { linkedSetOf() }.add(matched.id)
            }
        }
        val category = byCategory.keys.firstOrNull() ?: allSpecs.firstOrNull()?.category ?: ""
        _createOrderWizard.value = CreateOrderWizardState(
            selectedCategory = category,
            selectedSpecializationsByCategory = byCategory,
            title = order.title,
            description = order.description,
            minLevel = if (order.minLevel.isBlank()) "Выберите уровень" else order.minLevel,
            price = order.price.orEmpty(),
            deadline = order.deadline.orEmpty(),
            parentOrderId = order.id,
        )
    }

    fun setOrderFilterIndustry(industry: String) {
        _orderFilterIndustry.value = industry
        // Choosing the "Отрасль" placeholder clears both the specialization choices and the
        // specialization filter. This method does not reapply the filters itself.
        if (industry == "Отрасль") {
            _availableSpecializations.value = emptySet()
            _orderFilterSpecialization.value = "Специализация"
        } else {
            val forCategory = _specializations.value
                .filter { it.category == industry }
                .map { it.name }
                .sorted()
            // toSet keeps the sorted iteration order. A previously chosen specialization that does
            // not belong to the new industry is reset to the placeholder.
            _availableSpecializations.value = forCategory.toSet()
            if (_orderFilterSpecialization.value !in forCategory) {
                _orderFilterSpecialization.value = "Специализация"
            }
        }
    }

    fun setOrderFilterLevel(value: String) {
        _orderFilterLevel.value = value
    }

    fun setOrderFilterSpecialization(value: String) {
        _orderFilterSpecialization.value = value
    }

    /**
     * Ids are merged across categories with duplicates removed. An id missing from
     * _specializations stays in specializationIds but has no entry in specializations. The date is
     * today's date in the system time zone, in ISO form such as 2024-05-01.
     */
    private fun buildOrderFromForm(): Order {
        val state = _createOrderWizard.value
        val allSpecs = _specializations.value
        val specIds = state.selectedSpecializationsByCategory.values.flatten().distinct()
        val specNames =
            specIds.mapNotNull { id ->
                allSpecs.firstOrNull { it.id == id }?.name
            }

        return Order(
            id = "0",
            title = state.title.trim(),
            minLevel = state.minLevel.takeIf { it != "Выберите уровень" }.orEmpty(),
            description = state.description.trim(),
            deadline = state.deadline.trim(),
            price = state.price.trim(),
            responsesCount = 0,
            date = Clock.System.now().toLocalDateTime(TimeZone.currentSystemDefault()).date.toString(),
            specializations = specNames,
            specializationIds = specIds,
            status = OrderStatusUi.MODERATION,
            isMine = true,
            parentOrderId = state.parentOrderId,
        )
    }

    fun saveOrder() {
        val order = buildOrderFromForm()
        // The built order is published at once, before the request runs, and it stays published
        // whether the save succeeds or fails.
        _savedOrder.value = order

        viewModelScope.launch {
            catalogRepository.saveOrder(order)
                .onSuccess {
                    Logger.e("saveOrder success")
                    // The list may have reloaded before the request finished.
                    load()
                }
                .onFailure { error ->
                    Logger.e("saveOrder failed", error)
                }
        }
    }

    /**
     * Reloads only the list for the current mode. loadSpecializations is not run again.
     */
    fun load() {
        when (_mode.value) {
            CatalogMode.ORDERS -> loadOrders()
            CatalogMode.FREELANCERS -> loadFreelancers()
        }
    }

    /**
     * Switching between all and mine fetches both lists again instead of reusing the cached ones.
     * The new _orders is unfiltered until applyFilters runs.
     */
    fun setOrderListMode(value: OrderListMode) {
        if (_orderListMode.value == value) return
        _orderListMode.value = value
        loadOrders()
    }

    /**
     * The industry filter is not used here directly; it only narrows which specializations can be
     * chosen. Level and specialization are matched ignoring case, and an order passes if any of
     * its specializations matches. Ids are sorted as numbers, so "12" comes before "3", and an id
     * that is not a number counts as 0.
     */
    fun applyFilters() {
        when (_mode.value) {
            CatalogMode.ORDERS -> {
                val level = _orderFilterLevel.value
                val levelFilter = if (level == "Уровень" || level.isBlank()) null else level
                val spec = _orderFilterSpecialization.value
                val specializationFilter = if (spec == "Специализация" || spec.isBlank()) null else spec
                val sourceList = if (_orderListMode.value == OrderListMode.MINE) _myOrders.value else _allOrders.value
                _orders.value = sourceList
                    .filter { order ->
                        val matchLevel = levelFilter == null || order.minLevel.equals(levelFilter, ignoreCase = true)
                        val matchSpec = specializationFilter == null ||
                            order.specializations.any { it.equals(specializationFilter, ignoreCase = true) }
                        matchLevel && matchSpec
                    }
                    .sortedByDescending { it.id.toLongOrNull() ?: 0L }
            }
            CatalogMode.FREELANCERS -> applyFreelanceFilters()
        }
    }

    /**
     * This shares the level and specialization filter flows with orders. Here matching is exact
     * and case-sensitive, and each freelancer has a single specialization that must equal the
     * filter.
     */
    fun applyFreelanceFilters() {
        val levelRaw = _orderFilterLevel.value
        val level = if (levelRaw == "Уровень" || levelRaw.isBlank()) null else levelRaw
        val specializationRaw = _orderFilterSpecialization.value
        val specialization = if (specializationRaw == "Специализация" || specializationRaw.isBlank()) null else specializationRaw

        _freelancers.value = _allFreelancers.value.filter {
            (level == null || it.level == level) &&
                (specialization == null || it.specialization == specialization)
        }.sortedByDescending { it.id }
    }

    private fun loadOrders() {
        viewModelScope.launch {
            _isLoading.value = true
            // The two requests run one after the other, and isLoading stays true until both
            // finish.
            val allOrdersResult = catalogRepository.getOrders(mine = false)
            val myOrdersResult = catalogRepository.getOrders(mine = true)

            val allOrders = allOrdersResult.getOrNull().orEmpty().sortedByDescending { it.id.toLongOrNull() ?: 0L }
            val myOrders = myOrdersResult.getOrNull().orEmpty().sortedByDescending { it.id.toLongOrNull() ?: 0L }

            // Only when both requests fail is _orders cleared, and then _allOrders and _myOrders
            // keep their old values. If just one fails, its list becomes empty and the other is
            // still shown. Filters are not reapplied after loading.
            if (allOrdersResult.isFailure && myOrdersResult.isFailure) {
                _orders.value = emptyList()
                _availableSpecializations.value = emptySet()
            } else {
                _allOrders.value = allOrders
                _myOrders.value = myOrders
                _orders.value = if (_orderListMode.value == OrderListMode.MINE) myOrders else allOrders
                _orderSpecializationsFromOrders.value =
                    (allOrders + myOrders)
                        .flatMap { it.specializations }
                        .map { it.trim() }
                        .toSet()
            }

            _isLoading.value = false
        }
    }

    suspend fun getFreelancerDetails(id: Int): Result<FreelancerDetailsUi> = catalogRepository.getFreelancerDetails(id)

    suspend fun getOrderDetails(id: Int): Result<OrderDetailsDto> = catalogRepository.getOrderDetails(id)

    /**
     * A blank name returns null. A case-insensitive match in the cached list comes first.
     * Otherwise the full freelancer list is fetched, and a failed fetch returns null. The fetched
     * list is not stored in _allFreelancers.
     */
    suspend fun resolveAuthorFreelancerIdByName(authorName: String): Int? {
        if (authorName.isBlank()) return null
        val inMemory = _allFreelancers.value.firstOrNull { it.name.equals(authorName, ignoreCase = true) }
        if (inMemory != null) return inMemory.id

        val all = catalogRepository.getFreelancers().getOrNull().orEmpty()
        return all.firstOrNull { it.name.equals(authorName, ignoreCase = true) }?.id
    }

    /** Аватар автора отклика: последнее вложение (фото) из экрана фрилансера. */
    suspend fun resolveFreelancerAvatarUrl(freelancerId: Int): String? {
        // Returns null if the details request fails, if there are no attachments, or if the last
        // attachment's URL is blank.
        val details = catalogRepository.getFreelancerDetails(freelancerId).getOrNull() ?: return null
        return details.attachments?.lastOrNull()?.url?.takeIf { it.isNotBlank() }
    }

    private fun loadFreelancers() {
        viewModelScope.launch {
            _isLoading.value = true
            catalogRepository.getFreelancers()
                .onSuccess { items ->
                    _freelancers.value = items
                    _allFreelancers.value = items
                    _freelancerSpecializationsFromFreelancers.value =
                        items.map { it.specialization }.map { it.trim() }.filter { it.isNotBlank() }.toSet()
                }
                .onFailure {
                    _freelancers.value = emptyList()
                    _allFreelancers.value = emptyList()
                }
            _isLoading.value = false
        }
    }
}
