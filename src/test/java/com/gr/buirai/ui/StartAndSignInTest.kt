/*
 * Signs in from the start screen with an account made through the backend helper. The login and
 * password go into fields found by their placeholders, and the test ends once the main screen's
 * tabs appear.
 */
package com.gr.buirai.ui

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import org.junit.Test

class StartAndSignInTest : AppUiTest(signedInAs = null) {

    @Test
    fun signsInFromTheStartScreenAndReachesMainScreen() {
        backend.signUp("boris")
        backend.useTokens(null, null)
        waitForText("Войти")

        compose.onNode(hasSetTextAction() and hasText("my_login")).performTextInput("boris")
        compose.onNode(hasSetTextAction() and hasText("••••••••")).performTextInput("secret1")
        compose.onNodeWithText("Войти").performClick()

        // MainScreen's bottom bar.
        waitForText("Каталог")
        compose.onNodeWithText("Профиль").assertExists()
    }
}
