/*
 * Drives ChatViewModel end to end against a BackendStub server, with two kinds of actors. The
 * app's signed-in user works through view models made by the shared ViewModelFactory. Other
 * accounts, as Member, act over raw HTTP with their own bearer tokens, so they never touch
 * AuthTokenStore. Each test seeds chats, messages, orders or responses through Member, gets a
 * loaded view model from chatVm, and opens a room with open. Replies arrive on other threads, so
 * every check that follows an action polls with await instead of asserting at once.
 */
package com.gr.buirai.jobs

import androidx.lifecycle.ViewModelProvider
import com.gr.buirai.api.AuthTokenStore
import com.gr.buirai.chat.ChatViewModel
import com.gr.buirai.di.AppContainer
import com.gr.buirai.models.dto.ChatMemberRole.ADMIN
import com.gr.buirai.models.dto.ChatMemberRole.EXECUTOR
import com.gr.buirai.models.dto.ChatMemberRole.MEMBER
import com.gr.buirai.models.dto.ChatMemberRole.OWNER
import com.gr.buirai.models.dto.ChatMessageTypeDto
import com.gr.buirai.models.dto.TaskStatusDto
import com.gr.buirai.models.request.ProjectStatusActionDto
import com.gr.buirai.models.request.ProjectStatusActionDto.COMPLETE
import com.gr.buirai.models.request.ProjectStatusActionDto.PAUSE
import com.gr.buirai.models.request.ProjectStatusActionDto.REJECT
import com.gr.buirai.models.request.ProjectStatusActionDto.START
import com.gr.buirai.models.request.UploadChatAttachment
import com.gr.buirai.models.ui.TaskStatusUi
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import stubs.BackendStub
import java.net.HttpURLConnection
import java.net.URL

/**
 * Another account acting straight over the stand-in's HTTP API, so the app's one client (and the
 * websocket it has open, authenticated when it connected) keeps the signed-in user's tokens.
 */
internal class Member(private val stub: BackendStub, token: String) {
    /**
     * Kept per instance, so several Members can act side by side while the app's own tokens stay
     * as they are.
     */
    private val auth = "Bearer $token"
    /**
     * Fetched while the object is built, so creating a Member sends a request, and it throws if
     * the token is refused or the reply has no id.
     */
    val id = call("GET", "/profile")!!.jsonObject["id"]!!.jsonPrimitive.content.toInt()

    /**
     * Returns only the reply's "data" member, or null when the envelope has none.
     */
    fun call(method: String, path: String, json: String? = null) = send(stub, method, path, json, auth)
    fun post(path: String, json: String = "{}") = call("POST", path, json)
    /**
     * The id is read as the primitive's text and then parsed, so it works whether the server sends
     * it as a JSON number or a string.
     */
    fun postId(path: String, json: String = "{}") = post(path, json)!!.jsonObject["id"]!!.jsonPrimitive.content.toInt()

    companion object {
        /** Registers [login] (password "secret1") with the stand-in's phone code. */
        fun register(stub: BackendStub, login: String): Member {
            // The "+7901" prefix differs from signUp's "+7900", so the same login gets different
            // phones on the two paths; mod with a positive divisor is never negative and is not
            // zero-padded, so a remainder of 12345 gives "+790112345".
            val phone = "+7901${login.hashCode().mod(10_000_000)}"
            send(stub, "POST", "/auth/phone/send-code", """{"phone":"$phone"}""")
            // The code is read back from the stub with lastCode, and verification has to succeed
            // before /auth/register accepts the phone.
            send(stub, "POST", "/auth/phone/verify-code", """{"phone":"$phone","code":"${stub.lastCode(phone)}"}""")
            val name = login.replaceFirstChar { it.uppercase() }
            val tokens = send(stub, "POST", "/auth/register",
                """{"username":"$login","password":"secret1","name":"$name","specialization":"Дизайн","phone":"$phone"}""")
            // Only the access token is kept; a Member never refreshes it.
            return Member(stub, tokens!!.jsonObject["accessToken"]!!.jsonPrimitive.content)
        }

        // Sends no Authorization header when auth is null, which the sign-up calls rely on.
        private fun send(stub: BackendStub, method: String, path: String, json: String?, auth: String? = null): JsonElement? {
            val c = URL(stub.baseUrl + path).openConnection() as HttpURLConnection
            c.requestMethod = method
            auth?.let { c.setRequestProperty("Authorization", it) }
            if (json != null) {
                // Must be set before outputStream is used, or the connection refuses to write a
                // body.
                c.doOutput = true
                c.setRequestProperty("Content-Type", "application/json; charset=utf-8")
                c.outputStream.use { it.write(json.encodeToByteArray()) }
            }
            // Reading responseCode sends the request; any non-2xx reply fails with method, path
            // and status, and its body is never read.
            check(c.responseCode in 200..299) { "$method $path: HTTP ${c.responseCode}" }
            // Unwraps the {"data": …} envelope; a body that isn't a JSON object throws here.
            return Json.parseToJsonElement(c.inputStream.use { it.readBytes().decodeToString() }).jsonObject["data"]
        }
    }
}

/**
 * Each test inherits a fresh stub server and cleared tokens from StubBackedTest, so accounts named
 * "bob" or "anna" can be registered again in every test.
 */
class ChatJobsTest : StubBackedTest() {

    private companion object {
        /**
         * The id is null so the server assigns one, and postId reads it back.
         */
        const val ORDER = """{"id":null,"title":"Лендинг","minLevel":"Junior","description":"Нужен лендинг","responsesCount":0,"specializations":[]}"""
    }

    /** A chat graph's view model (one per [key]) once its profile and first chat list are in. */
    private fun chatVm(key: String = "anna") = ViewModelProvider(store, factory)[key, ChatViewModel::class.java].also { vm ->
        await("the profile and chats") { vm.currentUserId.value != null && !vm.isLoading.value }
    }

    /** Opens the room as ChatScreen's route does and waits for its info, members, tasks and messages. */
    private fun ChatViewModel.open(chatId: Int) {
        // Loading is asynchronous, so the call returns before any data is in.
        loadChat(chatId)
        // An empty member list keeps the wait going even after isLoading turns false.
        await("chat $chatId") { !isLoading.value && chatInfo.value?.members?.isNotEmpty() == true }
    }

    /**
     * createGroupChat reports the new chat's id only through its callback, so the id is captured
     * in a local variable and polled until it is set.
     */
    private fun ChatViewModel.newProject(userIds: List<Int>, name: String): Int {
        var id: Int? = null
        createGroupChat(userIds, name) { id = it }
        await("project $name") { id != null }
        return id!!
    }

    @Test
    fun chatsListCountsUnreadDeletesSelectedAndOpensDirectChats() {
        val bob = Member.register(stub, "bob")
        val carl = Member.register(stub, "carl")
        val annaId = signUp("anna")
        // Wraps Anna's own access token in a Member, so her order is posted over raw HTTP instead
        // of through the app.
        val order = Member(stub, AuthTokenStore.accessToken!!).postId("/orders", ORDER)
        val direct = bob.postId("/chats/direct/$annaId")
        bob.post("/chats/$direct/messages", """{"text":"Привет"}""")
        val project = bob.postId("/chats/group", """{"name":"Сайт","userIds":[$annaId]}""")
        bob.post("/chats/$project/messages", """{"text":"Начинаем"}""")
        // Bob's response to Anna's order gives her a third chat, the response chat, which the set
        // check below sees as type 3.
        bob.post("/responses", """{"orderId":"$order","text":"Возьмусь"}""")
        val vm = chatVm()

        // The three chats have types 1 (direct), 2 (project) and 3 (response); each test chat has
        // exactly one message from Bob, hence one unread message each.
        assertEquals(setOf(1, 2, 3), vm.chats.value.map { it.type }.toSet())
        assertTrue(vm.chats.value.all { it.unreadMessagesCount == 1 })
        bob.post("/chats/$direct/messages", """{"text":"Ты тут?"}""")
        vm.loadChats()
        // The chat list is reloaded by hand, because only an open room listens on the websocket.
        await("the raised count") { vm.chats.value.first { it.id == direct }.unreadMessagesCount == 2 }
        assertEquals("Ты тут?", vm.chats.value.first { it.id == direct }.lastMessage)

        // Selection starts with the direct chat and the toggle adds the project, so both are
        // deleted together and only the response chat of type 3 is left.
        vm.startChatSelection(direct)
        vm.toggleChatSelection(project)
        vm.deleteSelectedChats()
        await("the deletion") { !vm.isDeletingChats.value && vm.chats.value.map { it.type } == listOf(3) }
        assertTrue(vm.selectedChatIds.value.isEmpty())

        // "car" matches only Carl; Bob and Anna don't contain it.
        vm.searchUsers("car")
        await("the search") { vm.userSearchResults.value.isNotEmpty() }
        assertEquals(listOf(carl.id), vm.userSearchResults.value.map { it.id })
        val opened = mutableListOf<Int>()
        vm.openOrCreateDirectChat(carl.id) { opened += it }
        await("the direct chat") { opened.size == 1 }
        // The second call must reuse the chat made by the first, which the equal ids below
        // confirm.
        vm.openOrCreateDirectChat(carl.id) { opened += it }
        await("the same chat again") { opened.size == 2 }
        assertEquals(opened[0], opened[1])
        // The new direct chat sorts first in the list and is named after the other member.
        assertEquals(1 to "Carl", vm.chats.value.first().let { it.type to it.name })
    }

    @Test
    fun chatRoomPagesSendsDeletesAndReceivesOverTheWebsocket() {
        val bob = Member.register(stub, "bob")
        val annaId = signUp("anna")
        val chat = bob.postId("/chats/direct/$annaId")
        // 55 messages means a first page of 50 and a second page holding the 5 oldest.
        repeat(55) { bob.post("/chats/$chat/messages", """{"text":"m${it + 1}"}""") }
        val vm = chatVm()

        vm.open(chat)
        assertEquals(50, vm.messages.value.size)
        assertTrue(vm.hasMoreMessages.value)
        vm.loadMoreMessages(chat)
        await("the older page") { vm.messages.value.size == 55 }
        // Older messages are placed in front, so m1, the oldest, comes first after paging.
        assertEquals("m1", vm.messages.value.first().text)
        assertFalse(vm.hasMoreMessages.value)

        // Leading and trailing spaces are trimmed before sending, as the awaited text shows.
        vm.sendMessage("  Привет, Боб  ")
        await("the sent text") { vm.messages.value.last().text == "Привет, Боб" }
        val mine = vm.messages.value.last()
        assertTrue(mine.isMine)
        val bytes = "отчёт за март".encodeToByteArray()
        // Empty text with an attachment still sends, and the message comes back typed FILE.
        vm.sendMessage("", UploadChatAttachment("report.txt", bytes, "text/plain"))
        await("the attachment") { vm.messages.value.last().type == ChatMessageTypeDto.FILE }
        assertArrayEquals(bytes, URL(vm.messages.value.last().attachmentUrl).readBytes())

        // In a direct chat only one's own messages can be deleted.
        assertFalse(vm.canDeleteMessage(vm.messages.value.first()))
        // Deletes Anna's own text message, which canDeleteMessage would allow.
        vm.deleteMessage(mine.id)
        await("the deletion") { vm.messages.value.none { it.id == mine.id } }

        // Bob's new message and his deletion reach Anna's open room over its websocket.
        await("the websocket") { synchronized(stub.state) { stub.state.chats.getValue(chat).sessions.isNotEmpty() } }
        bob.post("/chats/$chat/messages", """{"text":"Получил"}""")
        await("Bob's message") { vm.messages.value.last().text == "Получил" }
        assertFalse(vm.messages.value.last().isMine)
        // Bob deletes m1, the oldest message; Anna's list should then start with m2.
        bob.call("DELETE", "/chats/$chat/messages/${vm.messages.value.first().id}")
        await("Bob's deletion") { vm.messages.value.first().text == "m2" }
    }

    @Test
    fun projectStatusActionsReviewAndProjectFromResponse() {
        val bob = Member.register(stub, "bob")
        signUp("anna")
        val order = Member(stub, AuthTokenStore.accessToken!!).postId("/orders", ORDER)
        bob.post("/responses", """{"orderId":"$order","text":"Возьмусь"}""")
        val vm = chatVm()

        // The single chat of type 3 is the response chat created by Bob's response.
        vm.open(vm.chats.value.single { it.type == 3 }.id)
        assertTrue(vm.canCreateProjectFromResponse(vm.chatInfo.value))
        var project: Int? = null
        vm.createProjectFromResponseChat { project = it }
        await("the project") { project != null }
        vm.open(project!!)
        // The responder joins the new project as EXECUTOR, while a plain group member is MEMBER.
        assertEquals(listOf(OWNER, EXECUTOR), vm.members.value.map { it.role })

        // Sends one status action, waits until the update flag clears, and returns the chat's
        // numeric project status: START gives 1, PAUSE 2, REJECT 3 and COMPLETE 4.
        fun act(action: ProjectStatusActionDto): Int {
            vm.updateProjectStatus(action)
            await("$action") { !vm.isProjectStatusUpdating.value }
            return vm.chatInfo.value!!.projectStatus
        }
        assertEquals(START, vm.availableProjectStatusAction(vm.chatInfo.value))
        assertNull(vm.finishProjectStatusAction(vm.chatInfo.value))
        assertEquals(1, act(START))
        assertEquals(PAUSE, vm.availableProjectStatusAction(vm.chatInfo.value))
        assertEquals(2, act(PAUSE))
        assertEquals(1, act(START))
        assertEquals(COMPLETE, vm.finishProjectStatusAction(vm.chatInfo.value))
        // Completing the project adds a REVIEW message to the room.
        assertEquals(4, act(COMPLETE))
        assertEquals(ChatMessageTypeDto.REVIEW, vm.messages.value.last().type)
        // A completed project offers no rejection, and the stand-in refuses one.
        assertNull(vm.secondaryProjectStatusAction(vm.chatInfo.value))
        // The refused REJECT leaves the status at 4, so act still returns normally.
        assertEquals(4, act(REJECT))

        // Rates Bob 5 with a text; once submitted, the REVIEW message leaves the room and the
        // review appears on Bob's profile with rating 5.0.
        vm.submitReview(5, "Отличная работа", bob.id)
        await("the review") { vm.messages.value.none { it.type == ChatMessageTypeDto.REVIEW } }
        val review = runBlocking { AppContainer.profileRepository.getProfile(bob.id) }.getOrThrow().reviews.single()
        assertEquals("Отличная работа" to 5.0, review.text to review.rating)

        // A new project that was never started offers REJECT as its secondary action, and after
        // rejection no further action is available.
        vm.open(vm.newProject(listOf(bob.id), "Другой проект"))
        assertEquals(REJECT, vm.secondaryProjectStatusAction(vm.chatInfo.value))
        assertEquals(3, act(REJECT))
        assertNull(vm.availableProjectStatusAction(vm.chatInfo.value))
    }

    @Test
    fun tasksAreCreatedMovedAndCheckedOff() {
        val bob = Member.register(stub, "bob")
        signUp("anna")
        val vm = chatVm()
        val chat = vm.newProject(listOf(bob.id), "Сайт")
        vm.open(chat)

        // The assignee id is passed as Long while Member ids are Int.
        vm.createTask(chat, "Макет", "Главная и каталог", "2025-03-14", listOf("Черновик", "Финал"), bob.id.toLong())
        await("the task") { vm.tasks.value.isNotEmpty() }
        val task = vm.tasks.value.single()
        assertEquals("Bob" to "2025-03-14", task.user?.name to task.date)
        assertEquals(listOf("Черновик", "Финал"), task.checkList.map { it.name })

        vm.updateTaskStatus(chat, task.id, TaskStatusDto.REVIEW)
        // The DTO status sent to the server comes back as the matching UI status.
        await("the status") { vm.tasks.value.single().status == TaskStatusUi.REVIEW }
        vm.toggleCheckListItem(chat, task.id, task.checkList[0].id, true)
        await("the checked step") { vm.tasks.value.single().checkList[0].checked }
        // Reads the tasks straight from the repository, so the status and the checked first step
        // are confirmed as stored on the server and not only in view-model state.
        val stored = runBlocking { AppContainer.chatRepository.getTasks(chat, "") }.getOrThrow().single()
        assertEquals(TaskStatusUi.REVIEW, stored.status)
        assertEquals(listOf(true, false), stored.checkList.map { it.checked })
    }

    @Test
    fun chatInfoManagesMembersRolesAndPhoto() {
        val bob = Member.register(stub, "bob")
        val olga = Member.register(stub, "olga")
        signUp("anna")
        val vm = chatVm()
        val chat = vm.newProject(listOf(bob.id), "Сайт")
        vm.loadChatInfo(chat)
        vm.loadChatMembers(chat)
        // Chat info and members load separately, so the wait needs both.
        await("the members") { vm.chatInfo.value != null && vm.members.value.size == 2 }
        assertEquals(listOf(OWNER, MEMBER), vm.members.value.map { it.role })

        // Search leaves out who is already a member.
        assertTrue(vm.canCurrentUserAddMember())
        // "o" also matches Bob, but he is already a member, so only Olga is returned.
        vm.searchUsers("o")
        await("the search") { vm.userSearchResults.value.isNotEmpty() }
        assertEquals(listOf(olga.id), vm.userSearchResults.value.map { it.id })
        vm.addMembers(listOf(olga.id))
        await("the added member") { vm.members.value.size == 3 }
        // Member ids are strings in the UI model, hence the toString comparison.
        val bobMember = vm.members.value.first { it.id == bob.id.toString() }
        assertTrue(vm.canCurrentUserChangeRole(bobMember))
        vm.updateMemberRole(bobMember, ADMIN)
        await("the new role") { vm.members.value.first { it.id == bobMember.id }.role == ADMIN }

        // Olga, a plain member, sees Bob's new role but is offered no member actions, and the stand-in refuses them.
        signIn("olga")
        // A separate key gives Olga her own view model in the same store, separate from Anna's.
        val olgaVm = chatVm("olga")
        olgaVm.loadChatInfo(chat)
        olgaVm.loadChatMembers(chat)
        await("Olga's view") { olgaVm.chatInfo.value != null && olgaVm.members.value.size == 3 }
        val admin = olgaVm.members.value.first { it.id == bobMember.id }
        assertEquals(ADMIN, admin.role)
        assertFalse(olgaVm.canCurrentUserAddMember())
        assertFalse(olgaVm.canCurrentUserRemoveMember(admin))
        assertFalse(olgaVm.canCurrentUserChangeRole(admin))
        // Called with Olga's tokens; the repository call succeeds but returns false, so the
        // refusal shows as a value and not as a failure.
        assertFalse(runBlocking { AppContainer.chatRepository.removeMember(chat, bob.id) }.getOrThrow())

        // Switches the app's tokens back to Anna before her view model acts again.
        signIn("anna")
        vm.removeMemberFromGroup(vm.members.value.first { it.id == olga.id.toString() })
        // Removal is confirmed by the system message posted to the room.
        await("the removal") { vm.messages.value.any { it.text == "Olga исключен(а) из группы" } }
        assertEquals(2, vm.members.value.size)
        // After the removal the member count in the subtitle is recalculated to 2.
        assertEquals("2 участников", vm.chatInfo.value!!.supTitle)

        vm.updateChatAvatar(chat, "logo.png", byteArrayOf(1, 2, 3), "image/png")
        await("the photo") { !vm.isAvatarUpdating.value && !vm.chatInfo.value!!.avatarsAttachment.isNullOrEmpty() }
        // Deletes the photo just uploaded, the last one in the list.
        vm.deleteAvatarPhoto(vm.chatInfo.value!!.avatarsAttachment!!.last().id)
        await("the photo removed") { vm.chatInfo.value!!.avatarsAttachment?.isEmpty() == true }
    }

    @Test
    fun projectChatIsCreatedWithParticipantsAndOpens() {
        val bob = Member.register(stub, "bob")
        val carl = Member.register(stub, "carl")
        signUp("anna")
        val vm = chatVm()

        val chat = vm.newProject(listOf(bob.id, carl.id), "Лендинг")
        // The newly created project comes first in the chat list.
        assertEquals(chat, vm.chats.value.first().id)
        vm.open(chat)
        // Project chats have type 2.
        assertEquals("Лендинг" to 2, vm.chatInfo.value!!.let { it.title to it.type })
        assertEquals(listOf(OWNER, MEMBER, MEMBER), vm.members.value.map { it.role })
    }
}
