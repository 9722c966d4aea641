/*
 * Exercises the profile screens of a signed-in tester. Each test opens the profile from the main
 * screen's "Профиль" (Profile) tab through the root's details row. It then edits something through
 * the screen's edit buttons and checks that the saved value shows up. Lower blocks of the list
 * exist only once scrolled to, so edit buttons are reached through scrollTo before a click. back()
 * returns to the profile root through the activity's back dispatcher.
 */
package com.gr.buirai.ui

import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import com.gr.buirai.jobs.await
import org.junit.Test

class ProfileScreensTest : AppUiTest() {

    /** From the bottom tab to ProfileScreen, through the root's "Профиль" row. */
    private fun openProfile() {
        // The "Каталог" (Catalog) tab marks the main screen's bottom bar as up.
        waitForText("Каталог")
        compose.onNodeWithText("Профиль").performClick()
        // The row "Данные, навыки и портфолио" (Details, skills and portfolio) leads to
        // ProfileScreen, and the name "Tester" marks it loaded.
        waitForText("Данные, навыки и портфолио")
        compose.onNodeWithText("Данные, навыки и портфолио").performClick()
        waitForText("Tester")
    }

    /** ProfileScreen is a LazyColumn: lower blocks are composed only once scrolled to. */
    private fun scrollTo(matcher: SemanticsMatcher) = compose.onAllNodes(hasScrollAction())[0].performScrollToNode(matcher)

    private fun clickEdit(description: String) {
        scrollTo(hasContentDescription(description))
        compose.onNodeWithContentDescription(description).performClick()
    }

    private fun field(label: String) = compose.onNode(hasSetTextAction() and hasText(label))

    /**
     * The back dispatcher is called on the main thread, hence runOnUiThread.
     */
    private fun back() = compose.runOnUiThread { compose.activity.onBackPressedDispatcher.onBackPressed() }

    @Test
    fun editsAboutAndNameThenLogsOut() {
        openProfile()
        clickEdit("Изменить описание")
        compose.onNode(hasSetTextAction()).performTextInput("Пишу приложения")
        compose.onNodeWithText("Сохранить").performClick()
        waitForText("Пишу приложения")

        clickEdit("Изменить имя")
        // Cleared first because performTextInput adds to whatever the field already holds.
        field("Имя").performTextClearance()
        field("Имя").performTextInput("Тест Тестов")
        field("Город").performTextInput("Казань")
        compose.onNodeWithText("Сохранить").performClick()
        waitForText("Казань")

        // The root reloads the profile; coming back shows what the backend kept.
        back()
        waitForText("Данные, навыки и портфолио")
        waitForText("Тест Тестов")
        compose.onNodeWithText("Данные, навыки и портфолио").performClick()
        waitForText("Тест Тестов")
        scrollTo(hasText("Пишу приложения"))

        back()
        // "Выйти" (Log out) should lead back to the sign-in button "Войти".
        compose.onNodeWithText("Выйти").performClick()
        waitForText("Войти")
    }

    @Test
    fun addsAndDeletesPortfolioWork() {
        openProfile()
        clickEdit("Изменить портфолио")
        compose.onNodeWithText("Добавить работу").performClick()

        // The work's category "Дизайн" (Design) and specialization "Логотипы и фирменный стиль"
        // (Logos and brand identity) are picked from menus, then the description (A logo for a
        // café) is typed.
        compose.onNodeWithText("Категория").performClick()
        waitForText("Дизайн")
        compose.onNodeWithText("Дизайн").performClick()
        compose.onNodeWithText("Специализация").performClick()
        compose.onNodeWithText("Логотипы и фирменный стиль").performClick()
        field("Описание работы").performTextInput("Логотип для кафе")
        compose.onNodeWithText("Сохранить").performClick()

        // The card, once the backend has the work.
        waitForText("Удалить")
        compose.onNodeWithText("Логотип для кафе").assertExists()
        compose.onNodeWithText("Логотипы и фирменный стиль").assertExists()
        compose.onNodeWithText("Удалить").performClick()
        // Waits until no node shows the work's description.
        await("the work removed") {
            compose.onAllNodes(hasText("Логотип для кафе")).fetchSemanticsNodes().isEmpty()
        }
        back()
        // Back on the profile, "Работ пока нет" (No works yet) shows the list is empty again.
        waitForText("Работ пока нет")
    }
}
