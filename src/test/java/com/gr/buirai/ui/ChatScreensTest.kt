/*
 * Drives the chat screens end to end against the in-memory backend stub. In each test another
 * account, Bob, sets up data over HTTP, then the test works the tester's signed-in app through
 * Compose semantics. It checks the outcome either on screen or in the stub's state. bobAndTester
 * must run first, since the tests need the tester's id before Bob can open a chat with them. Reads
 * of backend.stub.state are wrapped in synchronized on that object because the stub's routes
 * change it under the same lock from server threads.
 */
package com.gr.buirai.ui

import android.net.Uri
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.filterToOne
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isOn
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onChildren
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import com.gr.buirai.jobs.Member
import com.gr.buirai.jobs.await
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

class ChatScreensTest : AppUiTest() {

    /** Bob, another account, acting over HTTP so the running app keeps the tester's tokens; returns the tester's id too. */
    private fun bobAndTester(): Pair<Member, Int> {
        val bob = Member.register(backend.stub, "bob")
        // The search runs as Bob, and the stub leaves the caller out and matches name or login
        // case-insensitively. single() fails unless exactly one other account contains "tester",
        // so this runs before anyone else is registered.
        val tester = bob.call("GET", "/chats/users/search?query=tester")!!.jsonArray.single()
        // The id is read from the primitive's text, so it parses whether the JSON holds it as a
        // number or as a string.
        return bob to tester.jsonObject["id"]!!.jsonPrimitive.content.toInt()
    }

    /**
     * Searches the unmerged tree, so nodes merged into a clickable parent, such as a field inside
     * a row, still count.
     */
    private fun waitFor(what: String, matcher: SemanticsMatcher) =
        await(what) { compose.onAllNodes(matcher, useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty() }

    private fun openChatsTab() {
        // Waits for the bottom bar tab "Чат" (Chat) before tapping it.
        waitForText("Чат")
        compose.onNodeWithText("Чат").performClick()
    }

    @Test
    fun opensAChatFromTheListSendsAndSeesTheReplyArrive() {
        val (bob, tester) = bobAndTester()
        // In the stub a direct chat with the same two members is reused rather than duplicated, so
        // this is the one chat between Bob and the tester.
        val chat = bob.postId("/chats/direct/$tester")
        // Bob's message ("Hello from Bob") is sent before the app opens the list, so the list must
        // show it from its own load; the reply's "time" stamp is kept to check the shortened time.
        val sent = bob.post("/chats/$chat/messages", """{"text":"Привет от Боба"}""")!!.jsonObject["time"]!!.jsonPrimitive.content

        openChatsTab()
        waitForText("Привет от Боба")
        // The list shortens the time as the room does: "20:44", not the whole stamp.
        waitForText(sent.substring(11, 16))
        compose.onNodeWithText("Bob").performClick()
        waitFor("the message field", hasSetTextAction())
        compose.onNode(hasSetTextAction()).performTextInput("Добрый день")
        compose.onNodeWithContentDescription("Отправить").performClick()
        // Excluding nodes with a set-text action keeps the message field, which the text was typed
        // into, from satisfying this wait.
        waitFor("the sent message", hasText("Добрый день") and !hasSetTextAction())

        // The stub pushes only to sessions already in chat.sessions, so a reply posted before the
        // app's websocket joins would not be pushed; the wait is for at least one session on this
        // chat.
        await("the websocket") { synchronized(backend.stub.state) { backend.stub.state.chats.getValue(chat).sessions.isNotEmpty() } }
        bob.post("/chats/$chat/messages", """{"text":"Ответ Боба"}""")
        // The test does nothing to reload the room, so the reply ("Bob's answer") is expected to
        // arrive through that push.
        waitForText("Ответ Боба")
    }

    @Test
    fun createsATaskInAProjectChatAndChecksOffItsStep() {
        val (bob, tester) = bobAndTester()
        // Bob owns the project chat "Лендинг" (Landing) with the tester as a member; the stub
        // allows tasks only in such group chats.
        val chat = bob.postId("/chats/group", """{"name":"Лендинг","userIds":[$tester]}""")

        openChatsTab()
        waitForText("Проекты")
        // Project chats sit under the "Проекты" (Projects) tab; inside, the "Задания" (Tasks)
        // section holds the "Новое задание" (New task) button.
        compose.onNodeWithText("Проекты").performClick()
        waitForText("Лендинг")
        compose.onNodeWithText("Лендинг").performClick()
        waitForText("Задания")
        compose.onNodeWithText("Задания").performClick()
        waitForText("Новое задание")
        compose.onNodeWithText("Новое задание").performClick()

        // The sheet's name field is found by its text "Что нужно сделать" (What needs to be done),
        // and the wait is for that field to appear.
        val name = hasSetTextAction() and hasText("Что нужно сделать")
        await("the sheet") { compose.onAllNodes(name).fetchSemanticsNodes().isNotEmpty() }
        compose.onNode(name).performTextInput("Сверстать главную")
        // One step, "Шапка" (Header), goes into the "Новый шаг" (New step) field lower in the
        // sheet, hence the scroll.
        compose.onNode(hasSetTextAction() and hasText("Новый шаг")).performScrollTo().performTextInput("Шапка")
        compose.onNodeWithText("Создать задание").performScrollTo().performClick()
        // The task shows under the to-do heading with 0 of 1 steps done; the stub drops blank
        // checklist lines, so the one typed step is the whole count.
        waitForText("К выполнению · 0/1")

        compose.onNodeWithText("Сверстать главную").performClick()
        waitForText("Шапка")
        compose.onNodeWithText("Шапка").performClick()
        // Both single() calls fail unless the stub holds exactly one task with exactly one step,
        // so a duplicate create would fail here too.
        await("the checked step") { synchronized(backend.stub.state) { backend.stub.state.chats.getValue(chat).tasks.single().checks.single().checked } }
        // The tick is then confirmed on screen by a toggleable node that is on.
        waitFor("the ticked box", isToggleable() and isOn())
    }

    // Creating a project chat and adding members both pick users with the same picker; the dialog settles on a phone-size screen.
    @Test
    @Config(qualifiers = "w411dp-h891dp")
    fun createsAProjectChatThenAddsMembersFromChatInfo() {
        // The tester id serves only to remove the tester from the member set at the end.
        val (bob, tester) = bobAndTester()
        // Carl and Dan are registered after bobAndTester's search, so they cannot break its
        // single().
        val carl = Member.register(backend.stub, "carl")
        val dan = Member.register(backend.stub, "dan")

        openChatsTab()
        waitFor("the create button", hasContentDescription("Создать чат"))
        // The create dialog's picker lists users: Bob is chosen, "Далее" (Next) moves to the name
        // step, and "Создать проект" (Create project) makes the chat.
        compose.onNodeWithContentDescription("Создать чат").performClick()
        waitForText("Bob")
        compose.onNodeWithText("Bob").performClick()
        compose.onNodeWithText("Далее").performClick()
        compose.onNode(hasSetTextAction()).performTextInput("Лендинг")
        compose.onNodeWithText("Создать проект").performClick()
        // "2 участников" (2 members) counts the tester as creator and Bob; tapping it opens the
        // chat info.
        waitForText("2 участников")
        compose.onNodeWithText("2 участников").performClick()

        waitForText("Добавить участников")
        // The same picker opens from "Добавить участников" (Add members), and "Добавить" (Add)
        // sends both picks at once.
        compose.onNodeWithText("Добавить участников").performClick()
        waitForText("Carl")
        compose.onNodeWithText("Carl").performClick()
        compose.onNodeWithText("Dan").performClick()
        compose.onNodeWithText("Добавить").performClick()
        // values.single() holds because this test makes no other chat; four members means the
        // tester, Bob, Carl and Dan.
        await("the new members") { synchronized(backend.stub.state) { backend.stub.state.chats.values.single().members.size == 4 } }
        // Removing the tester leaves exactly the three other accounts; this read is outside the
        // lock, after the wait has seen the change.
        assertEquals(setOf(bob.id, carl.id, dan.id), backend.stub.state.chats.values.single().members.keys - tester)
        waitForText("Dan")
    }

    // Only the address in a message's text is the link; a tap opens it.
    @Test
    fun opensTheLinkInsideAMessage() {
        val (bob, tester) = bobAndTester()
        val chat = bob.postId("/chats/direct/$tester")
        // The text ("The mock-up is here: ...") puts plain words before the address, so only part
        // of it should be clickable.
        bob.post("/chats/$chat/messages", """{"text":"Макет тут: https://example.com/v2"}""")

        openChatsTab()
        waitForText("Bob")
        compose.onNodeWithText("Bob").performClick()
        waitForText("Макет тут: https://example.com/v2")
        // In the unmerged tree the link is a separate clickable child of the text node;
        // filterToOne fails unless exactly one child can be clicked.
        compose.onNodeWithText("Макет тут: https://example.com/v2", useUnmergedTree = true)
            .onChildren().filterToOne(hasClickAction()).performSemanticsAction(SemanticsActions.OnClick)
        // Robolectric records the started intent instead of opening a browser, and its data must
        // be the parsed address.
        assertEquals(Uri.parse("https://example.com/v2"), shadowOf(compose.activity).nextStartedActivity.data)
    }
}
