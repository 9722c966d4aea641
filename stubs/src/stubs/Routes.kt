// Stands in for the app's backend: the stand-in server's routes, one per endpoint the app calls.
// Each reply is computed from the in-memory StubState.
package stubs

import com.gr.buirai.models.dto.AddMembersRequest
import com.gr.buirai.models.dto.ChatMemberRole.ADMIN
import com.gr.buirai.models.dto.ChatMemberRole.EXECUTOR
import com.gr.buirai.models.dto.ChatMemberRole.MEMBER
import com.gr.buirai.models.dto.ChatMemberRole.OWNER
import com.gr.buirai.models.dto.ChatMemberRole.TEAM_LEAD
import com.gr.buirai.models.dto.ChatMemberRole
import com.gr.buirai.models.dto.ChatMessageTypeDto
import com.gr.buirai.models.dto.ChatRealtimeEventDto
import com.gr.buirai.models.dto.ChatRealtimeEventTypeDto
import com.gr.buirai.models.dto.CheckListItemDto
import com.gr.buirai.models.dto.CheckUsernameResponse
import com.gr.buirai.models.dto.CreateTaskRequest
import com.gr.buirai.models.dto.OrderDto
import com.gr.buirai.models.dto.PortfolioWorkDto
import com.gr.buirai.models.dto.ReviewDto
import com.gr.buirai.models.dto.AttachmentDto
import com.gr.buirai.models.dto.UpdateCheckListItemRequest
import com.gr.buirai.models.dto.UpdateTaskStatusRequest
import com.gr.buirai.models.request.CreateGroupChatRequest
import com.gr.buirai.models.request.CreatePortfolioWorkRequest
import com.gr.buirai.models.request.LoginRequest
import com.gr.buirai.models.request.ProjectStatusActionDto
import com.gr.buirai.models.request.RefreshRequest
import com.gr.buirai.models.request.RegisterRequest
import com.gr.buirai.models.request.SendChatMessageRequest
import com.gr.buirai.models.request.SendResponseRequest
import com.gr.buirai.models.request.UpdateAboutRequest
import com.gr.buirai.models.request.UpdateChatAvatarRequest
import com.gr.buirai.models.request.UpdateContactsRequest
import com.gr.buirai.models.request.UpdateProfileRequest
import com.gr.buirai.models.request.UpdateProjectStatusRequest
import com.gr.buirai.models.request.UpdateSkillsRequest
import com.gr.buirai.models.ui.OrderStatusUi
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpStatusCode
import io.ktor.http.HttpStatusCode.Companion.BadRequest
import io.ktor.http.HttpStatusCode.Companion.Conflict
import io.ktor.http.HttpStatusCode.Companion.Created
import io.ktor.http.HttpStatusCode.Companion.Forbidden
import io.ktor.http.HttpStatusCode.Companion.NotFound
import io.ktor.http.encodeURLPathPart
import io.ktor.server.application.Application
import io.ktor.server.application.ApplicationCall
import io.ktor.server.application.call
import io.ktor.server.request.host
import io.ktor.server.request.port
import io.ktor.server.request.receive
import io.ktor.server.response.respondBytes
import io.ktor.server.routing.delete
import io.ktor.server.routing.get
import io.ktor.server.routing.patch
import io.ktor.server.routing.post
import io.ktor.server.routing.put
import io.ktor.server.routing.routing
import io.ktor.server.websocket.webSocket
import io.ktor.websocket.CloseReason
import io.ktor.websocket.WebSocketSession
import io.ktor.websocket.close
import kotlinx.serialization.Serializable
import java.time.LocalDateTime

@Serializable
private class PhoneBody(val phone: String, val code: String = "")

@Serializable
private class SpecIdsBody(val specializationIds: List<Int>)

@Serializable
private class RoleBody(val role: ChatMemberRole)

@Serializable
private class ReviewBody(val rating: Int, val text: String = "", val revieweeId: Int? = null)

/** Replies {"data": block(caller)}, computed under the state's lock; no valid bearer token gives 401. */
suspend inline fun <reified T> ApplicationCall.authed(s: StubState, status: HttpStatusCode = HttpStatusCode.OK, block: StubState.(User) -> T) =
    ok(synchronized(s) { s.block(s.auth(this)) }, status)

private fun StubState.chatParam(call: ApplicationCall, me: User) = chat(call.int("id"), me)

private fun StubState.attachment(call: ApplicationCall): AttachmentDto =
    uploads[call.parameters["attachmentId"]?.toLongOrNull()]?.dto ?: refuse(NotFound, "Файл не найден")

private fun workOf(r: CreatePortfolioWorkRequest, id: String) =
    PortfolioWorkDto(id, r.title, r.description, r.imageUrl, r.imageUrls, r.link, r.tags, r.date)

/** The part named "file" of a multipart body: (file name, content type, bytes). */
private fun filePart(contentType: String, body: ByteArray): Triple<String, String, ByteArray>? {
    val iso = Charsets.ISO_8859_1 // one char per byte, so the bytes survive the round trip
    val boundary = "--" + contentType.substringAfter("boundary=", "").substringBefore(';').trim('"', ' ')
    if (boundary == "--") return null
    val parts = String(body, iso).split(boundary)
    val part = parts.firstOrNull { Regex("""\bname="?file\b""").containsMatchIn(it.substringBefore("\r\n\r\n")) }
        ?: parts.firstOrNull { it.contains("filename=") } ?: return null
    val head = part.substringBefore("\r\n\r\n")
    val name = Regex("filename=\"([^\"]*)\"").find(head)?.groupValues?.get(1)?.let { String(it.toByteArray(iso), Charsets.UTF_8) } ?: "file.bin"
    val type = Regex("(?i)content-type:\\s*([^\\r\\n;]+)").find(head)?.groupValues?.get(1)?.trim() ?: "application/octet-stream"
    return Triple(name.ifBlank { "file.bin" }, type, part.substringAfter("\r\n\r\n").removeSuffix("\r\n").toByteArray(iso))
}

fun Application.stubRoutes(S: StubState) = routing {
    fun <T> st(block: StubState.() -> T): T = synchronized(S) { S.block() }

    // ---------- accounts ----------
    post("/auth/register") {
        val r = call.body<RegisterRequest>()
        call.ok(st { issue(register(r.username, r.password, r.name, r.specialization, r.phone.trim())) })
    }
    post("/auth/login") {
        val r = call.body<LoginRequest>()
        call.ok(st { issue(byLogin(r.username)?.takeIf { it.password == r.password } ?: refuse(HttpStatusCode.Unauthorized, "Неверный логин или пароль")) })
    }
    post("/auth/refresh") {
        val r = call.body<RefreshRequest>()
        call.ok(st { refresh(r.refreshToken) })
    }
    get("/auth/check-username") {
        val name = call.request.queryParameters["username"].orEmpty().trim()
        call.ok(st { CheckUsernameResponse(name.length >= 3 && byLogin(name) == null) })
    }
    post("/auth/phone/send-code") {
        val phone = call.body<PhoneBody>().phone.trim()
        // This stub sends nothing to the phone. It only prints the code to standard output on the
        // next line, while the real send-code endpoint delivers the code to the phone.
        val code = st { sendCode(phone) }
        println("[SMS stand-in] code for $phone: $code")
        call.ok(true)
    }
    post("/auth/phone/verify-code") {
        val r = call.body<PhoneBody>()
        st { verifyCode(r.phone.trim(), r.code.trim()) }
        call.ok(true)
    }

    // ---------- catalog ----------
    get("/specializations") { call.ok(S.catalog) }
    get("/orders") {
        val mine = call.request.queryParameters["mine"] == "true"
        call.authed(S) { me -> orders.values.filter { !mine || it.ownerId == me.id }.map { orderUi(it, me) } }
    }
    get("/orders/{id}") { call.authed(S) { me -> orderDetails(order(call.int("id")), me) } }
    post("/orders") {
        val d = call.body<OrderDto>()
        call.authed(S, Created) { me ->
            if (d.title.isBlank()) refuse(BadRequest, "Укажите название заказа")
            val ids = d.specializationIds.orEmpty().ifEmpty { specIdsOf(d.specializations) }
            val id = nextId()
            // Moderation is outside the app: the order is published at once.
            val dto = d.copy(id = id.toString(), date = today(), status = OrderStatusUi.PUBLISHED, responsesCount = 0, isMine = false,
                specializationIds = ids, specializations = d.specializations.ifEmpty { specNamesOf(ids) })
            OrderRec(id, me.id, dto).also { orders[id] = it }.let { orderUi(it, me) }
        }
    }
    post("/responses") {
        val r = call.body<SendResponseRequest>()
        call.authed(S, Created) { me ->
            val o = order(r.orderId.toIntOrNull() ?: refuse(BadRequest, "Неверный заказ"))
            if (o.ownerId == me.id) refuse(BadRequest, "Нельзя откликнуться на свой заказ")
            if (r.text.isBlank()) refuse(BadRequest, "Напишите текст отклика")
            if (!o.responders.add(me.id)) refuse(Conflict, "Вы уже откликнулись на этот заказ")
            val c = newChat(3, o.dto.title, o.id, listOf(o.ownerId to OWNER, me.id to MEMBER))
            addMessage(c, me, r.text.trim(), null, null)
            chatInfo(c, me)
        }
    }
    get("/freelancers") { call.authed(S) { users.values.map { freelancer(it) } } }
    get("/freelancers/{id}") { call.authed(S) { details(user(call.int("id"))) } }

    // ---------- profile ----------
    get("/profile") { call.authed(S) { me -> details(me) } }
    get("/profile/{id}") { call.authed(S) { details(user(call.int("id"))) } }
    put("/profile") {
        val r = call.body<UpdateProfileRequest>()
        call.authed(S) { me ->
            r.name?.takeIf { it.isNotBlank() }?.let { me.name = it.trim() }
            r.location?.let { me.location = it.trim() }
            r.skills?.let { me.skills = it }
            r.about?.let { me.about = it }
            r.contacts?.let { me.contacts = it }
            details(me)
        }
    }
    patch("/profile/specializations") {
        val r = call.body<SpecIdsBody>()
        call.authed(S) { me -> me.specIds = catalog.flatMap { it.specializations }.map { it.id }.filter { it in r.specializationIds }; true }
    }
    patch("/profile/skills") {
        val r = call.body<UpdateSkillsRequest>()
        call.authed(S) { me -> me.skills = r.skills; true }
    }
    patch("/profile/about") {
        val r = call.body<UpdateAboutRequest>()
        call.authed(S) { me -> me.about = r.about; true }
    }
    patch("/profile/contacts") {
        val r = call.body<UpdateContactsRequest>()
        call.authed(S) { me -> me.contacts = me.contacts.copy(telegram = r.telegram, email = r.email, phone = r.phone); true }
    }
    post("/profile/portfolio-works") {
        val r = call.body<CreatePortfolioWorkRequest>()
        call.authed(S, Created) { me -> workOf(r, nextId().toString()).also { me.works.add(0, it) } }
    }
    put("/profile/portfolio-works/{id}") {
        val r = call.body<CreatePortfolioWorkRequest>()
        call.authed(S) { me ->
            val old = work(me, call.parameters["id"].orEmpty())
            workOf(r, old.id).also { me.works[me.works.indexOf(old)] = it }
        }
    }
    delete("/profile/portfolio-works/{id}") { call.authed(S) { me -> me.works.remove(work(me, call.parameters["id"].orEmpty())) } }

    // ---------- uploads ----------
    post("/api/attachments/upload") {
        val (name, type, bytes) = filePart(call.request.headers[HttpHeaders.ContentType].orEmpty(), call.receive<ByteArray>())
            ?: refuse(BadRequest, "Нет части file")
        val base = "http://${call.request.host()}:${call.request.port()}"
        call.authed(S, Created) {
            val id = nextId().toLong()
            val dto = AttachmentDto(id, "$base/api/attachments/files/$id/${name.encodeURLPathPart()}", name, bytes.size.toLong())
            uploads[id] = Upload(dto, type, bytes)
            dto
        }
    }
    get("/api/attachments/files/{id}/{name}") {
        val up = st { uploads[call.parameters["id"]?.toLongOrNull()] } ?: refuse(NotFound, "Файл не найден")
        call.respondBytes(up.bytes, runCatching { ContentType.parse(up.contentType) }.getOrDefault(ContentType.Application.OctetStream))
    }
    post("/api/attachments/attachToUser/{userId}/{attachmentId}") {
        call.authed(S) { me ->
            if (call.int("userId") != me.id) refuse(Forbidden, "Можно менять только своё фото")
            me.photos += attachment(call); true
        }
    }
    delete("/api/attachments/detachFromUser/{userId}/{attachmentId}") {
        call.authed(S) { me ->
            if (call.int("userId") != me.id) refuse(Forbidden, "Можно менять только своё фото")
            val id = attachment(call).id
            me.photos.removeIf { it.id == id } || refuse(NotFound, "Фото не найдено")
        }
    }
    post("/api/attachments/attachToChat/{chatId}/{attachmentId}") {
        call.authed(S) { me ->
            val c = chat(call.int("chatId"), me)
            if (c.type == 1) refuse(BadRequest, "У личного чата нет своего фото")
            c.photos += attachment(call); true
        }
    }
    delete("/api/attachments/deleteFromChat/{chatId}/{attachmentId}") {
        call.authed(S) { me ->
            val c = chat(call.int("chatId"), me)
            val id = attachment(call).id
            c.photos.removeIf { it.id == id } || refuse(NotFound, "Фото не найдено")
        }
    }

    // ---------- chats ----------
    get("/chats") { call.authed(S) { me -> chats.values.filter { me.id in it.members }.sortedByDescending { lastActivity(it) }.map { chatDto(it, me) } } }
    get("/chats/users/search") {
        val q = call.request.queryParameters["query"].orEmpty().trim()
        call.authed(S) { me ->
            users.values.filter { it.id != me.id && (it.name.contains(q, true) || it.username.contains(q, true)) }.map { chatUser(it) }
        }
    }
    get("/chats/{id}") { call.authed(S) { me -> chatInfo(chatParam(call, me), me) } }
    delete("/chats/{id}") {
        call.authed(S) { me ->
            val c = chatParam(call, me)
            // A direct chat, or one the caller owns, goes for everyone; otherwise the caller leaves it.
            if (c.type == 1 || c.members[me.id] == OWNER) chats.remove(c.id) else c.members.remove(me.id)
            true
        }
    }
    post("/chats/direct/{userId}") {
        call.authed(S) { me ->
            val other = user(call.int("userId"))
            if (other.id == me.id) refuse(BadRequest, "Нельзя начать чат с самим собой")
            val c = chats.values.firstOrNull { it.type == 1 && it.members.keys == setOf(me.id, other.id) }
                ?: newChat(1, "", null, listOf(me.id to MEMBER, other.id to MEMBER))
            chatInfo(c, me)
        }
    }
    post("/chats/group") {
        val r = call.body<CreateGroupChatRequest>()
        call.authed(S, Created) { me ->
            if (r.name.isBlank()) refuse(BadRequest, "Укажите название проекта")
            r.userIds.forEach { user(it) }
            r.orderId?.let { order(it) }
            chatInfo(newChat(2, r.name.trim(), r.orderId, listOf(me.id to OWNER) + r.userIds.map { it to MEMBER }), me)
        }
    }
    post("/chats/{id}/project") {
        call.authed(S, Created) { me ->
            val c = chatParam(call, me)
            if (c.type != 3) refuse(BadRequest, "Проект создаётся из чата отклика")
            requireRole(c, me, OWNER)
            val p = c.projectChatId?.let { chats[it] }
                ?: newChat(2, c.orderId?.let { orders[it]?.dto?.title } ?: c.name, c.orderId,
                    c.members.map { (id, role) -> id to if (role == OWNER) OWNER else EXECUTOR }).also { c.projectChatId = it.id }
            chatInfo(p, me)
        }
    }
    patch("/chats/{id}/project-status") {
        val r = call.body<UpdateProjectStatusRequest>()
        call.authed(S) { me ->
            val c = chatParam(call, me)
            if (c.type != 2) refuse(BadRequest, "Статус есть только у проекта")
            val s = c.projectStatus
            val next = when (r.action) {
                ProjectStatusActionDto.START -> 1.takeIf { s == 0 || s == 2 }
                ProjectStatusActionDto.PAUSE -> 2.takeIf { s == 1 }
                ProjectStatusActionDto.REJECT -> 3.takeIf { s in 0..2 }
                ProjectStatusActionDto.COMPLETE -> 4.takeIf { s == 1 || s == 2 }
            } ?: refuse(Conflict, "Это действие недоступно в текущем статусе")
            c.projectStatus = next
            // The order follows its project: 1..4 are IN_PROGRESS, PAUSED, REJECTED, COMPLETED.
            c.orderId?.let { orders[it] }?.let { it.dto = it.dto.copy(status = OrderStatusUi.entries[next + 1]) }
            chatInfo(c, me)
        }
    }
    patch("/chats/{id}/avatar") {
        val r = call.body<UpdateChatAvatarRequest>()
        call.authed(S) { me ->
            val c = chatParam(call, me)
            if (c.type == 1) refuse(BadRequest, "У личного чата нет своего фото")
            c.photos += uploads.values.firstOrNull { it.dto.url == r.attachmentUrl }?.dto ?: refuse(BadRequest, "Файл не найден")
            chatInfo(c, me)
        }
    }

    // ---------- members ----------
    get("/chats/{id}/members") { call.authed(S) { me -> members(chatParam(call, me)) } }
    post("/chats/{id}/members") {
        val r = call.body<AddMembersRequest>()
        call.authed(S) { me ->
            val c = chatParam(call, me)
            if (c.type != 2) refuse(BadRequest, "Участников можно добавлять только в проект")
            requireRole(c, me, OWNER, ADMIN, TEAM_LEAD)
            r.userIds.forEach { user(it) }
            r.userIds.forEach { c.members.putIfAbsent(it, MEMBER) }
            members(c)
        }
    }
    delete("/chats/{id}/members/{userId}") {
        call.authed(S) { me ->
            val c = chatParam(call, me)
            val uid = call.int("userId")
            if (c.type != 2) refuse(BadRequest, "Участников можно исключать только из проекта")
            requireRole(c, me, OWNER, ADMIN)
            val role = c.members[uid] ?: refuse(NotFound, "Участник не найден")
            if (uid == me.id || role == OWNER) refuse(Forbidden, "Недостаточно прав")
            c.members.remove(uid)
            true
        }
    }
    patch("/chats/{id}/members/{userId}/role") {
        val r = call.body<RoleBody>()
        call.authed(S) { me ->
            val c = chatParam(call, me)
            val uid = call.int("userId")
            if (c.type != 2) refuse(BadRequest, "Роли есть только в проекте")
            requireRole(c, me, OWNER, ADMIN)
            val role = c.members[uid] ?: refuse(NotFound, "Участник не найден")
            if (uid == me.id || role == OWNER) refuse(Forbidden, "Недостаточно прав")
            c.members[uid] = r.role
            true
        }
    }

    // ---------- messages ----------
    get("/chats/{id}/messages") {
        val before = call.request.queryParameters["before"]?.let {
            runCatching { LocalDateTime.parse(it.trim().replace(' ', 'T')) }.getOrElse { refuse(BadRequest, "Неверное время before") }
        }
        call.authed(S) { me ->
            val c = chatParam(call, me)
            if (before == null) markRead(c, me.id)
            page(c, before)
        }
    }
    post("/chats/{id}/messages") {
        val r = call.body<SendChatMessageRequest>()
        val (c, m) = st {
            val me = auth(call)
            val c = chatParam(call, me)
            val text = r.text?.trim().orEmpty()
            val url = r.attachmentUrl?.trim()?.ifBlank { null }
            if (text.isEmpty() && url == null) refuse(BadRequest, "Пустое сообщение")
            c to addMessage(c, me, text, url, r.type)
        }
        S.push(c, ChatRealtimeEventDto(ChatRealtimeEventTypeDto.MESSAGE_CREATED, message = m))
        call.ok(m, Created)
    }
    delete("/chats/{id}/messages/{messageId}") {
        val (c, id) = st {
            val me = auth(call)
            val c = chatParam(call, me)
            val m = c.messages.firstOrNull { it.dto.id == call.parameters["messageId"] } ?: refuse(NotFound, "Сообщение не найдено")
            if (m.dto.senderId != me.id.toString() && !(c.type == 2 && c.members[me.id].let { it == OWNER || it == ADMIN }))
                refuse(Forbidden, "Недостаточно прав")
            c.messages.remove(m)
            c to m.dto.id
        }
        S.push(c, ChatRealtimeEventDto(ChatRealtimeEventTypeDto.MESSAGE_DELETED, messageId = id))
        call.ok(true)
    }
    get("/chats/{id}/media") { call.authed(S) { me -> media(chatParam(call, me), ChatMessageTypeDto.MEDIA) } }
    get("/chats/{id}/files") { call.authed(S) { me -> media(chatParam(call, me), ChatMessageTypeDto.FILE) } }
    get("/chats/{id}/links") { call.authed(S) { me -> links(chatParam(call, me)) } }

    // ---------- reviews ----------
    post("/chats/{id}/reviews") {
        val r = call.body<ReviewBody>()
        call.authed(S, Created) { me ->
            val c = chatParam(call, me)
            if (r.rating !in 1..5) refuse(BadRequest, "Оценка должна быть от 1 до 5")
            val others = c.members.keys - me.id
            val targets = when (val id = r.revieweeId) {
                null -> others.filter { c.members[it] == EXECUTOR }.ifEmpty { others.toList() }
                in others -> listOf(id)
                else -> refuse(BadRequest, "Этому пользователю нельзя оставить отзыв")
            }
            if (targets.isEmpty()) refuse(BadRequest, "В чате некому оставить отзыв")
            targets.forEach { users[it]?.reviews?.add(ReviewDto(nextId().toString(), me.name, r.rating.toDouble(), r.text.trim(), today())) }
            true
        }
    }

    // ---------- tasks ----------
    get("/chats/{id}/tasks") { call.authed(S) { me -> chatParam(call, me).let { c -> c.tasks.map { task(c, it) } } } }
    post("/chats/{id}/tasks") {
        val r = call.body<CreateTaskRequest>()
        call.authed(S, Created) { me ->
            val c = chatParam(call, me)
            if (c.type != 2) refuse(BadRequest, "Задачи есть только в проекте")
            if (r.name.isBlank()) refuse(BadRequest, "Укажите название задачи")
            val assignee = r.assignedUserId?.toInt()?.also { if (it !in c.members) refuse(BadRequest, "Исполнитель не состоит в проекте") }
            val checks = r.checkList.filter { it.isNotBlank() }.map { CheckListItemDto(nextId().toString(), it.trim(), false) }
            val t = TaskRec(nextId().toString(), r.name.trim(), r.desc, r.date?.ifBlank { null }, r.status, assignee, checks.toMutableList())
            c.tasks += t
            task(c, t)
        }
    }
    patch("/chats/{id}/tasks/{taskId}") {
        val r = call.body<UpdateTaskStatusRequest>()
        call.authed(S) { me ->
            val c = chatParam(call, me)
            task(c, call.parameters["taskId"].orEmpty()).also { it.status = r.status }.let { task(c, it) }
        }
    }
    patch("/chats/{id}/tasks/{taskId}/checklist/{itemId}") {
        val r = call.body<UpdateCheckListItemRequest>()
        call.authed(S) { me ->
            val c = chatParam(call, me)
            val t = task(c, call.parameters["taskId"].orEmpty())
            val i = t.checks.indexOfFirst { it.id == call.parameters["itemId"] }
            if (i < 0) refuse(NotFound, "Пункт не найден")
            t.checks[i] = t.checks[i].copy(checked = r.checked)
            task(c, t)
        }
    }

    // ---------- realtime ----------
    webSocket("/ws/chats/{id}") {
        val joined = try {
            st { val me = auth(call); chatParam(call, me) to (me.id to (this@webSocket as WebSocketSession)) }
        } catch (e: ApiError) {
            close(CloseReason(CloseReason.Codes.VIOLATED_POLICY, e.message.orEmpty()))
            return@webSocket
        }
        st { joined.first.sessions += joined.second }
        try {
            for (frame in incoming) { /* clients only listen */ }
        } finally {
            st { joined.first.sessions -= joined.second }
        }
    }
}
