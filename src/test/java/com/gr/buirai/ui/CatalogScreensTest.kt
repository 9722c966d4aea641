/*
 * Runs catalog flows through MainActivity as the signed-in "tester" account against a BackendStub
 * server. The first test creates another account's order through the repository, switches tokens
 * back and responds to that order on screen. The second steps through the order wizard, publishes
 * an order and finds it under the "Мои" filter. Every wait goes through waitForText, which
 * advances the main looper until the expected text appears.
 */
package com.gr.buirai.ui

import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.filterToOne
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeLeft
import androidx.lifecycle.Lifecycle
import com.gr.buirai.di.AppContainer
import com.gr.buirai.models.ui.Order
import kotlinx.coroutines.runBlocking
import org.junit.Test
import org.robolectric.annotation.Config

/**
 * All tests in the class run on a 400×900 dp screen.
 */
@Config(qualifiers = "w400dp-h900dp")
class CatalogScreensTest : AppUiTest() {

    /**
     * Finds the editable field whose current text equals the placeholder, which means the field
     * must still be empty when this is called.
     */
    private fun type(placeholder: String, text: String) =
        compose.onNode(hasSetTextAction() and hasText(placeholder)).performTextInput(text)

    @Test
    fun respondsToAnotherUsersOrderFromTheCatalog() {
        // The first load, as "tester", has ended before the tokens are swapped.
        waitForText("Заказов пока нет")
        // Registers "owner" and switches the app's tokens to it, so the order below is created by
        // another account.
        backend.signUp("owner")
        // Reads the catalog straight from the stub's state to get a real specialization id and
        // name for the order.
        val web = backend.stub.state.catalog.first().specializations.first()
        runBlocking {
            // The order id "0" is sent from the client.
            AppContainer.catalogRepository.saveOrder(
                Order("0", "Лендинг для кафе", "Middle", "Одна страница", "2 недели", "5000", 0, null, listOf(web.name), listOf(web.id))
            ).getOrThrow()
        }
        // Gives the app the tester's tokens again; the screen doesn't reload on its own.
        backend.signIn("tester")
        // Coming back to the app reloads the list.
        compose.activityRule.scenario.moveToState(Lifecycle.State.STARTED).moveToState(Lifecycle.State.RESUMED)

        waitForText("Лендинг для кафе")
        compose.onNodeWithText("Лендинг для кафе").performClick()
        waitForText("Откликнуться")
        // The order's detail screen shows the owner's name, which was derived from the login
        // "owner".
        compose.onNodeWithText("Owner").assertExists()
        compose.onNodeWithText("Откликнуться").performClick()
        type("Напишите ваш отклик...", "Сделаю за три дня")
        compose.onNodeWithText("Отправить").performClick()

        // Back on the list, which counts the response.
        waitForText("1 откликов")
        // The create button is back, showing that the flow returned to the catalog list.
        compose.onNodeWithText("Создать заказ").assertExists()
    }

    @Test
    fun createsAnOrderThroughTheWizardAndFindsItUnderMine() {
        waitForText("Создать заказ")
        compose.onNodeWithText("Создать заказ").performClick()
        waitForText("Шаг 1. Специализации")
        waitForText("Мобильные приложения")
        // Swiped straight to step 3 and filled in, the order still can't be published.
        repeat(2) { compose.onNode(hasScrollToIndexAction()).performTouchInput { swipeLeft() } }
        waitForText("Шаг 3. Уровень, цена и сроки")
        compose.onNodeWithText("Выберите уровень").performClick()
        compose.onNodeWithText("Middle").performClick()
        type("Введите цену", "30000")
        compose.onNodeWithText("Выберите срок").performClick()
        compose.onNodeWithText("1 месяц").performClick()
        // Publishing stays disabled while the earlier steps are empty, even with step 3 filled in.
        compose.onNodeWithText("Опубликовать заказ").assertIsNotEnabled()
        // Goes back twice to step 1, waiting for idle after each tap so the second tap finds the
        // right button.
        repeat(2) { compose.onNodeWithText("Назад", useUnmergedTree = true).performClick(); compose.waitForIdle() }

        // The item may be below the visible area, so it is scrolled into view before the tap.
        compose.onNodeWithText("Мобильные приложения").performScrollTo().performClick()
        // Picking a specialization shows it as a "Разработка: Мобильные приложения" label.
        waitForText("Разработка: Мобильные приложения")
        compose.onNodeWithText("Далее").performClick()

        waitForText("Шаг 2. Название и описание")
        type("Введите название", "Приложение для кафе")
        type("Опишите задачу и ожидаемый результат", "Меню и заказы")
        // More than one node shows "Далее", and only the enabled one is tapped.
        compose.onAllNodesWithText("Далее").filterToOne(isEnabled()).performClick()

        waitForText("Шаг 3. Уровень, цена и сроки")
        // Step 3 still holds the values entered earlier, so publishing is now possible.
        compose.onNodeWithText("Опубликовать заказ").performClick()

        // The "Все" filter appearing means publishing returned to the catalog list.
        waitForText("Все")
        compose.onNodeWithText("Мои").performClick()
        waitForText("Приложение для кафе")

        // The wizard opens empty for the next order.
        compose.onNodeWithText("Создать заказ").performClick()
        waitForText("Шаг 1. Специализации")
        // The label picked for the previous order is absent when the wizard opens again.
        compose.onNodeWithText("Разработка: Мобильные приложения").assertDoesNotExist()
    }
}
