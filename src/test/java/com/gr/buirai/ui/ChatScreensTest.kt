package com.gr.buirai.ui

import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isOn
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import com.gr.buirai.jobs.Member
import com.gr.buirai.jobs.await
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Test

class ChatScreensTest : AppUiTest() {

    /** Bob, another account, acting over HTTP so the running app keeps the tester's tokens; returns the tester's id too. */
    private fun bobAndTester(): Pair<Member, Int> {
        val bob = Member.register(backend.stub, "bob")
        val tester = bob.call("GET", "/chats/users/search?query=tester")!!.jsonArray.single()
        return bob to tester.jsonObject["id"]!!.jsonPrimitive.content.toInt()
    }

    private fun waitFor(what: String, matcher: SemanticsMatcher) =
        await(what) { compose.onAllNodes(matcher, useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty() }

    private fun openChatsTab() {
        waitForText("Чат")
        compose.onNodeWithText("Чат").performClick()
    }

    // J9 + J10
    @Test
    fun opensAChatFromTheListSendsAndSeesTheReplyArrive() {
        val (bob, tester) = bobAndTester()
        val chat = bob.postId("/chats/direct/$tester")
        bob.post("/chats/$chat/messages", """{"text":"Привет от Боба"}""")

        openChatsTab()
        waitForText("Привет от Боба")
        compose.onNodeWithText("Bob").performClick()
        waitFor("the message field", hasSetTextAction())
        compose.onNode(hasSetTextAction()).performTextInput("Добрый день")
        compose.onNodeWithContentDescription("Отправить").performClick()
        waitFor("the sent message", hasText("Добрый день") and !hasSetTextAction())

        await("the websocket") { synchronized(backend.stub.state) { backend.stub.state.chats.getValue(chat).sessions.isNotEmpty() } }
        bob.post("/chats/$chat/messages", """{"text":"Ответ Боба"}""")
        waitForText("Ответ Боба")
    }

    // J12
    @Test
    fun createsATaskInAProjectChatAndChecksOffItsStep() {
        val (bob, tester) = bobAndTester()
        val chat = bob.postId("/chats/group", """{"name":"Лендинг","userIds":[$tester]}""")

        openChatsTab()
        waitForText("Проекты")
        compose.onNodeWithText("Проекты").performClick()
        waitForText("Лендинг")
        compose.onNodeWithText("Лендинг").performClick()
        waitForText("Задания")
        compose.onNodeWithText("Задания").performClick()
        waitForText("Новое задание")
        compose.onNodeWithText("Новое задание").performClick()

        val name = hasSetTextAction() and hasText("Что нужно сделать")
        await("the sheet") { compose.onAllNodes(name).fetchSemanticsNodes().isNotEmpty() }
        compose.onNode(name).performTextInput("Сверстать главную")
        compose.onNode(hasSetTextAction() and hasText("Новый шаг")).performScrollTo().performTextInput("Шапка")
        compose.onNodeWithText("Создать задание").performScrollTo().performClick()
        waitForText("К выполнению · 0/1")

        compose.onNodeWithText("Сверстать главную").performClick()
        waitForText("Шапка")
        compose.onNodeWithText("Шапка").performClick()
        await("the checked step") { synchronized(backend.stub.state) { backend.stub.state.chats.getValue(chat).tasks.single().checks.single().checked } }
        waitFor("the ticked box", isToggleable() and isOn())
    }
}
