package com.gr.buirai.ui

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import com.gr.buirai.MainActivity
import com.gr.buirai.jobs.BackendRule
import com.gr.buirai.jobs.await
import org.junit.Rule
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Compose tests through MainActivity against a fresh backend stand-in. The backend rule runs first,
 * so the activity starts with the base-URL setting (and, with [signedInAs], stored tokens) in place.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppUiTest(signedInAs: String? = "tester") {
    @get:Rule(order = 0)
    val backend = BackendRule(signedInAs = signedInAs)

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()

    /** Waits until [text] is on screen, letting network replies reach the main thread. */
    protected fun waitForText(text: String, substring: Boolean = false, seconds: Long = 10) =
        await("\"$text\" on screen", seconds) {
            compose.onAllNodesWithText(text, substring = substring, useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty()
        }
}
