/*
 * Registers a new account from the signed-out start screen. The test fills the form, picks a
 * specialization and asks for a phone code. It then reads that code from the backend stub,
 * submits, and waits for the main screen's bottom bar.
 */
package com.gr.buirai.ui

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import org.junit.Test

class RegisterScreenTest : AppUiTest(signedInAs = null) {

    private fun type(placeholder: String, text: String) =
        compose.onNode(hasSetTextAction() and hasText(placeholder)).performTextInput(text)

    @Test
    fun registersWithThePhoneCodeAndReachesMainScreen() {
        val phone = "+79005556677"
        waitForText("Регистрация")
        compose.onNodeWithText("Регистрация").performClick()

        type("Имя", "Вера")
        type("my_login", "vera")
        compose.onNodeWithText("Выберите специализацию").performClick()
        waitForText("Веб-разработка")
        compose.onNodeWithText("Веб-разработка").performClick()
        compose.onNodeWithText("Готово").performClick()
        type("••••••••", "secret1")
        type("+7 999 123-45-67", phone)
        compose.onNodeWithText("Код").performClick()

        waitForText("Введите код")
        // The stub stores codes by trimmed phone, so this phone, which has no spaces, finds its
        // code; !! fails the test if no code was sent.
        type("Введите код", backend.stub.lastCode(phone)!!)
        // The form is taller than the test screen.
        compose.onNodeWithText("Зарегистрироваться").performScrollTo().performClick()

        // MainScreen's bottom bar.
        waitForText("Каталог")
    }
}
