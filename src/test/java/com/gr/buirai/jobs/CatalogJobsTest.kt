/*
 * End-to-end tests of the catalog screens against the stub backend, driven through
 * CatalogViewModel and ChatViewModel. Orders are posted straight through the repository as
 * different users, and the view models are then created as the last signed-in user. The tests
 * cover order list modes and filters, freelancer filters and details, and order details and
 * responses, including the response chat each party sees. The wizard test saves an order and
 * prefills a second view model from the saved order. Because loading is asynchronous, state is
 * polled with await before filter results are read synchronously.
 */
package com.gr.buirai.jobs

import com.gr.buirai.catalog.CatalogMode
import com.gr.buirai.catalog.CatalogViewModel
import com.gr.buirai.catalog.OrderListMode
import com.gr.buirai.chat.ChatViewModel
import com.gr.buirai.di.AppContainer
import com.gr.buirai.models.dto.SpecializationDto
import com.gr.buirai.models.ui.Order
import com.gr.buirai.models.ui.OrderStatusUi
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/**
 * Each test switches users with signUp or signIn, and the view models act as whoever signed in
 * last.
 */
class CatalogJobsTest : StubBackedTest() {

    /**
     * Flattens every category of the stub catalog into one list of specializations.
     */
    private val specs get() = stub.state.catalog.flatMap { it.specializations }

    /** An order posted as the signed-in user, as the wizard posts it. */
    private fun postOrder(title: String, level: String, spec: SpecializationDto) = runBlocking {
        // getOrThrow makes a failed save fail the test at once.
        AppContainer.catalogRepository.saveOrder(
            Order("0", title, level, "Описание", "2 недели", "5000", 0, null, listOf(spec.name), listOf(spec.id))
        ).getOrThrow()
    }

    /**
     * Returns the titles of the currently shown orders, which makes comparing lists simple.
     */
    private fun CatalogViewModel.titles() = orders.value.map { it.title }

    @Test
    fun ordersListAllMineAndFilters() {
        val web = specs.first { it.name == "Веб-разработка" }
        val logo = specs.first { it.name == "Логотипы и фирменный стиль" }
        signUp("olga")
        postOrder("Лендинг", "Middle", web)
        signUp("petr")
        // Petr is still signed in when the view model is built, so only his order counts as mine.
        postOrder("Логотип", "Senior", logo)
        val vm = vm<CatalogViewModel>()
        await("the orders") { vm.orders.value.size == 2 && vm.specializations.value.isNotEmpty() }

        vm.setOrderListMode(OrderListMode.MINE)
        await("my orders") { vm.titles() == listOf("Логотип") }
        assertTrue(vm.orders.value.single().isMine)
        vm.setOrderListMode(OrderListMode.ALL)
        await("all orders") { vm.orders.value.size == 2 }

        // Choosing an industry limits availableSpecializations to that category, so the web
        // specialization drops out.
        vm.setOrderFilterIndustry(logo.category)
        assertTrue(logo.name in vm.availableSpecializations.value)
        assertFalse(web.name in vm.availableSpecializations.value)
        vm.setOrderFilterSpecialization(logo.name)
        // Filters apply without waiting, so the result is read directly.
        vm.applyFilters()
        assertEquals(listOf("Логотип"), vm.titles())

        // With the industry set back to the placeholder, the earlier logo specialization no longer
        // narrows the list, and only the Middle level filter decides the result.
        vm.setOrderFilterIndustry("Отрасль")
        vm.setOrderFilterLevel("Middle")
        vm.applyFilters()
        assertEquals(listOf("Лендинг"), vm.titles())
    }

    @Test
    fun freelancersListFiltersAndDetails() {
        val design = specs.first { it.name == "UI/UX-дизайн" }
        val annaId = signUp("anna")
        // Only Anna gets a specialization, and Boris keeps none, so the design filter must leave
        // her alone.
        runBlocking { AppContainer.profileRepository.updateSpecializations(listOf(design.id)) }.getOrThrow()
        signUp("boris")
        val vm = vm<CatalogViewModel>()
        vm.setMode(CatalogMode.FREELANCERS)
        await("the freelancers") { vm.freelancers.value.size == 2 }

        vm.setOrderFilterSpecialization(design.name)
        vm.applyFreelanceFilters()
        assertEquals(listOf("Anna"), vm.freelancers.value.map { it.name })
        // In freelancer mode applyFilters also filters freelancers, and neither of them is Senior.
        vm.setOrderFilterLevel("Senior")
        vm.applyFilters()
        assertTrue(vm.freelancers.value.isEmpty())

        val details = runBlocking { vm.getFreelancerDetails(annaId) }.getOrThrow()
        assertEquals("Anna", details.name)
        assertEquals(listOf(design.name), details.specializations.map { it.name })
        // An unknown freelancer id yields a failed result rather than an exception.
        assertTrue(runBlocking { vm.getFreelancerDetails(9999) }.isFailure)
    }

    @Test
    fun orderDetailsAndResponseOpenAResponseChatForBoth() {
        signUp("olga")
        postOrder("Лендинг", "Middle", specs.first())
        signUp("petr")
        val vm = vm<CatalogViewModel>()
        await("the order") { vm.orders.value.size == 1 }
        val order = vm.orders.value.single()

        // Order ids are strings in the UI model and are converted to Int for the details call.
        val details = runBlocking { vm.getOrderDetails(order.id.toInt()) }.getOrThrow()
        assertEquals("Лендинг", details.title)
        assertEquals("Olga", details.author)
        // Petr is viewing Olga's order, so it is not his.
        assertFalse(details.isMine)

        var sent = false
        var refusal: Throwable? = null
        vm.sendResponse(order.id, "Сделаю за неделю", onSuccess = { sent = true })
        await("the response") { sent }
        // A second response to the same order is refused through onFailure.
        vm.sendResponse(order.id, "Ещё раз", onFailure = { refusal = it })
        await("the second response refused") { refusal != null }

        val petrChats = vm<ChatViewModel>()
        // The chats checked are those of type 3, which the await labels here call response chats.
        await("petr's response chat") { petrChats.chats.value.any { it.type == 3 } }
        // The chat's last message is the text of the response.
        assertEquals("Сделаю за неделю", petrChats.chats.value.single { it.type == 3 }.lastMessage)
        signIn("olga")
        val olgaChats = vm<ChatViewModel>()
        await("olga's response chat") { olgaChats.chats.value.any { it.type == 3 } }
        // Only the accepted response is counted, and the refused second one is not.
        assertEquals(1, runBlocking { vm.getOrderDetails(order.id.toInt()) }.getOrThrow().responses)
    }

    @Test
    fun wizardSavesAnOrderAndDuplicatesIt() {
        signUp("olga")
        val vm = vm<CatalogViewModel>()
        // Waiting for loading to end keeps the later list reload from racing the first load.
        await("specializations") { vm.specializations.value.isNotEmpty() && !vm.isLoading.value }
        vm.setOrderListMode(OrderListMode.MINE)
        await("my orders") { !vm.isLoading.value }
        val spec = vm.specializations.value.first { it.name == "SMM" }
        vm.setWizardCategory(spec.category)
        // Specializations are toggled per category by id, matching the category-to-id map checked
        // later.
        vm.toggleWizardSpecialization(spec.category, spec.id)
        vm.setWizardTitle("Продвижение")
        vm.setWizardDescription("Ведение группы")
        vm.setWizardMinLevel("Middle")
        vm.setWizardPrice("20000")
        vm.setWizardDeadline("1 месяц")
        vm.saveOrder()
        // Saving reloads the list once the backend has the order.
        await("my orders") { vm.titles() == listOf("Продвижение") }
        val saved = vm.orders.value.single()
        assertEquals(listOf("SMM"), saved.specializations)
        assertEquals("Middle", saved.minLevel)
        // A saved order comes back as published.
        assertEquals(OrderStatusUi.PUBLISHED, saved.status)

        // Duplicating from a project chat uses a fresh view model.
        val copy = vm<CatalogViewModel>()
        await("specializations") { copy.specializations.value.isNotEmpty() }
        copy.prefillWizardFromOrder(saved)
        val wizard = copy.createOrderWizard.value
        assertEquals(spec.category, wizard.selectedCategory)
        // Prefill rebuilds the category selection from the order's specialization names, mapping
        // the category to the set of ids.
        assertEquals(mapOf(spec.category to setOf(spec.id)), wizard.selectedSpecializationsByCategory)
        // The saved order's id becomes parentOrderId, which links the copy to its source.
        assertEquals(listOf("Продвижение", "Ведение группы", "Middle", "20000", "1 месяц", saved.id),
            listOf(wizard.title, wizard.description, wizard.minLevel, wizard.price, wizard.deadline, wizard.parentOrderId))
        // The prefilled level and price are enough to pass step three unchanged.
        assertTrue(copy.isWizardStepThreeValid())
    }
}
