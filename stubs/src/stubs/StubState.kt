// Stands in for the app's backend: the stand-in server's in-memory state and the replies built from it.
// Every function here runs under the state's lock (see BackendStub.kt).
package stubs

import com.gr.buirai.models.dto.AttachmentDto
import com.gr.buirai.models.dto.ChatDto
import com.gr.buirai.models.dto.ChatIconType
import com.gr.buirai.models.dto.ChatInfoDto
import com.gr.buirai.models.dto.ChatMemberDto
import com.gr.buirai.models.dto.ChatMemberRole
import com.gr.buirai.models.dto.ChatMessageDto
import com.gr.buirai.models.dto.ChatMessageTypeDto
import com.gr.buirai.models.dto.ChatUserDto
import com.gr.buirai.models.dto.CheckListItemDto
import com.gr.buirai.models.dto.ContactsDto
import com.gr.buirai.models.dto.FreelancerDetailsDto
import com.gr.buirai.models.dto.OrderDetailsDto
import com.gr.buirai.models.dto.OrderDto
import com.gr.buirai.models.dto.PortfolioDto
import com.gr.buirai.models.dto.PortfolioWorkDto
import com.gr.buirai.models.dto.ReviewDto
import com.gr.buirai.models.dto.SpecializationCategoryDto
import com.gr.buirai.models.dto.SpecializationDto
import com.gr.buirai.models.dto.TaskDto
import com.gr.buirai.models.dto.TaskStatusDto
import com.gr.buirai.models.dto.TokenPairDto
import com.gr.buirai.models.dto.formatLastSeen
import com.gr.buirai.models.ui.FreelancerUi
import com.gr.buirai.models.ui.Order
import com.gr.buirai.models.ui.OrderStatusUi
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCall
import io.ktor.websocket.WebSocketSession
import kotlinx.serialization.Serializable
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

/** A refused request: StatusPages turns it into {"error": {"message": …}} with [status]. */
class ApiError(val status: HttpStatusCode, message: String) : Exception(message)

fun refuse(status: HttpStatusCode, message: String): Nothing = throw ApiError(status, message)

// Message and chat times: local, millisecond precision (unique and ordered, so paging by `before` is exact).
val MSG_TIME: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS")
// Last seen: the "yyyy-MM-dd HH:mm" form formatLastSeen reads.
val SEEN_TIME: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")
fun today(): String = LocalDate.now().toString()

class User(val id: Int, val username: String, val password: String, var name: String, val phone: String, val specialization: String) {
    var location = ""
    var about = ""
    var skills = listOf<String>()
    var specIds = listOf<Int>()
    var contacts = ContactsDto(null, phone, null, null)
    val photos = mutableListOf<AttachmentDto>() // the profile photo is the last one
    val works = mutableListOf<PortfolioWorkDto>()
    val reviews = mutableListOf<ReviewDto>()
    var lastSeen: LocalDateTime = LocalDateTime.now()
}

class OrderRec(val id: Int, val ownerId: Int, var dto: OrderDto) {
    val responders = mutableSetOf<Int>()
}

class Msg(val at: LocalDateTime, val dto: ChatMessageDto)

class TaskRec(val id: String, val name: String, val desc: String, val date: String?, var status: TaskStatusDto, val assigneeId: Int?, val checks: MutableList<CheckListItemDto>)

class Chat(val id: Int, val type: Int, val name: String, val orderId: Int?) {
    val createdAt: String = LocalDateTime.now().format(MSG_TIME)
    val members = LinkedHashMap<Int, ChatMemberRole>() // the creator first
    val messages = mutableListOf<Msg>()
    val lastRead = HashMap<Int, Long>()
    var projectStatus = 0 // 0 new, 1 in progress, 2 paused, 3 rejected, 4 completed (OrderStatusUi order)
    val photos = mutableListOf<AttachmentDto>()
    val tasks = mutableListOf<TaskRec>()
    var projectChatId: Int? = null // a response chat: the project made from it
    val sessions = mutableSetOf<Pair<Int, WebSocketSession>>()
}

class Upload(val dto: AttachmentDto, val contentType: String, val bytes: ByteArray)

@Serializable
private class SeedSpec(val id: Int, val name: String)

@Serializable
private class SeedCategory(val category: String, val specializations: List<SeedSpec>)

@Serializable
private class Seed(val categories: List<SeedCategory>)

private val URL_RE = Regex("""https?://\S+""")

class StubState(private val accessTtlMillis: Long) {
    val catalog: List<SpecializationCategoryDto> = run {
        val text = StubState::class.java.classLoader.getResource("stubs/specializations.json")!!.readText()
        stubJson.decodeFromString<Seed>(text).categories.map { c ->
            SpecializationCategoryDto(c.category, c.specializations.map { SpecializationDto(it.id, it.name, c.category) })
        }
    }
    private val specs = catalog.flatMap { it.specializations }
    val users = LinkedHashMap<Int, User>()
    val orders = LinkedHashMap<Int, OrderRec>()
    val chats = LinkedHashMap<Int, Chat>()
    val uploads = HashMap<Long, Upload>()
    private val access = HashMap<String, Pair<Int, Long>>()
    private val refresh = HashMap<String, Int>()
    /** The last code sent to each phone (what the SMS would carry). */
    val codes = ConcurrentHashMap<String, String>()
    private val codeExpiry = HashMap<String, Long>()
    private val verified = HashSet<String>()
    private var seq = 0
    private var lastMsgAt = LocalDateTime.MIN

    fun nextId() = ++seq

    // ---------- accounts ----------

    fun issue(u: User): TokenPairDto {
        val a = UUID.randomUUID().toString()
        val r = UUID.randomUUID().toString()
        access[a] = u.id to System.currentTimeMillis() + accessTtlMillis
        refresh[r] = u.id
        return TokenPairDto(a, r, "Bearer", accessTtlMillis / 1000)
    }

    fun refresh(token: String): TokenPairDto {
        val uid = refresh.remove(token) ?: refuse(HttpStatusCode.Unauthorized, "Сессия истекла, войдите снова")
        return issue(users.getValue(uid))
    }

    /** The caller from its bearer token; an unknown or expired token gives 401. */
    fun auth(call: ApplicationCall): User {
        val token = call.request.headers[HttpHeaders.Authorization]?.substringAfter("Bearer ", "")?.trim().orEmpty()
        val (uid, expires) = access[token] ?: refuse(HttpStatusCode.Unauthorized, "Требуется вход")
        if (expires < System.currentTimeMillis()) {
            access.remove(token)
            refuse(HttpStatusCode.Unauthorized, "Срок действия токена истёк")
        }
        return users.getValue(uid).also { it.lastSeen = LocalDateTime.now() }
    }

    fun byLogin(username: String) = users.values.firstOrNull { it.username == username.trim().lowercase() }

    fun register(username: String, password: String, name: String, specialization: String, phone: String): User {
        val login = username.trim().lowercase()
        if (login.length < 3 || password.isBlank() || name.isBlank()) refuse(HttpStatusCode.BadRequest, "Заполните все поля")
        if (byLogin(login) != null) refuse(HttpStatusCode.Conflict, "Логин уже занят")
        if (!verified.remove(phone)) refuse(HttpStatusCode.BadRequest, "Телефон не подтверждён")
        return User(nextId(), login, password, name.trim(), phone, specialization).also { u ->
            u.specIds = specs.filter { it.name.equals(specialization, true) || it.id.toString() == specialization }.map { it.id }
            users[u.id] = u
        }
    }

    fun sendCode(phone: String): String {
        if (phone.isBlank()) refuse(HttpStatusCode.BadRequest, "Введите номер телефона")
        val code = (100000..999999).random().toString()
        codes[phone] = code
        codeExpiry[phone] = System.currentTimeMillis() + 5 * 60_000
        return code
    }

    fun verifyCode(phone: String, code: String) {
        val ok = codes[phone] == code && (codeExpiry[phone] ?: 0) >= System.currentTimeMillis()
        if (!ok) refuse(HttpStatusCode.BadRequest, "Неверный или устаревший код")
        codes.remove(phone)
        verified += phone
    }

    fun user(id: Int) = users[id] ?: refuse(HttpStatusCode.NotFound, "Пользователь не найден")

    // ---------- profiles ----------

    private fun specNames(u: User) = specs.filter { it.id in u.specIds }

    fun specIdsOf(names: List<String>) = specs.filter { s -> names.any { it.equals(s.name, true) } }.map { it.id.toLong() }
    fun specNamesOf(ids: List<Long>) = specs.filter { it.id.toLong() in ids }.map { it.name }

    private fun rating(u: User) = if (u.reviews.isEmpty()) 0.0 else u.reviews.map { it.rating }.average()

    fun details(u: User) = FreelancerDetailsDto(
        id = u.id.toString(), name = u.name, location = u.location, skills = u.skills,
        specializations = specNames(u), rating = rating(u), worksCount = u.works.size, about = u.about,
        attachments = u.photos.toList(),
        portfolio = u.works.map { PortfolioDto(it.id, it.title, it.description, it.imageUrl) },
        portfolioWorks = u.works.toList(), contacts = u.contacts, reviews = u.reviews.toList()
    )

    // Projects the user worked on (a non-owner member of a project chat).
    private fun projectsOf(u: User) = chats.values.filter { it.type == 2 && it.members[u.id].let { r -> r != null && r != ChatMemberRole.OWNER } }

    fun freelancer(u: User): FreelancerUi {
        val projects = projectsOf(u)
        val done = projects.count { it.projectStatus == 4 }
        val prices = projects.mapNotNull { c -> c.orderId?.let { orders[it]?.dto?.price?.replace(',', '.')?.toDoubleOrNull() } }
        return FreelancerUi(
            id = u.id, name = u.name, specialization = specNames(u).firstOrNull()?.name ?: u.specialization,
            rating = rating(u).toFloat(), reviewsCount = u.reviews.size, tags = u.skills, about = u.about,
            priceFrom = prices.minOrNull()?.let { "%.0f".format(it) } ?: "",
            level = when { done == 0 -> "Junior"; done < 3 -> "Middle"; done < 6 -> "Senior"; else -> "Lead" },
            avatarUrl = u.photos.lastOrNull()?.url
        )
    }

    fun work(u: User, id: String): PortfolioWorkDto = u.works.firstOrNull { it.id == id } ?: refuse(HttpStatusCode.NotFound, "Работа не найдена")

    // ---------- orders ----------

    fun order(id: Int) = orders[id] ?: refuse(HttpStatusCode.NotFound, "Заказ не найден")

    fun orderDto(o: OrderRec, me: User) = o.dto.copy(responsesCount = o.responders.size, isMine = o.ownerId == me.id)

    fun orderUi(o: OrderRec, me: User) = orderDto(o, me).let { d ->
        Order(d.id!!, d.title, d.minLevel, d.description, d.deadline, d.price, d.responsesCount, d.date, d.specializations,
            d.specializationIds.orEmpty().map { it.toInt() }, d.status, d.isMine, d.parentOrderId)
    }

    fun orderDetails(o: OrderRec, me: User) = o.dto.let { d ->
        OrderDetailsDto(d.id!!, d.title, users[o.ownerId]?.name.orEmpty(), d.description, d.specializations, d.minLevel,
            d.date.orEmpty(), o.responders.size, d.status, o.ownerId == me.id)
    }

    // ---------- chats ----------

    fun chat(id: Int, me: User): Chat {
        val c = chats[id] ?: refuse(HttpStatusCode.NotFound, "Чат не найден")
        if (me.id !in c.members) refuse(HttpStatusCode.Forbidden, "Вы не участник этого чата")
        return c
    }

    fun newChat(type: Int, name: String, orderId: Int?, members: List<Pair<Int, ChatMemberRole>>) =
        Chat(nextId(), type, name, orderId).also { c -> members.forEach { (id, r) -> c.members.putIfAbsent(id, r) }; chats[c.id] = c }

    fun requireRole(c: Chat, me: User, vararg roles: ChatMemberRole) {
        if (c.members[me.id] !in roles) refuse(HttpStatusCode.Forbidden, "Недостаточно прав")
    }

    private fun other(c: Chat, me: User) = c.members.keys.firstOrNull { it != me.id }?.let { users[it] }

    private fun chatName(c: Chat, me: User): String {
        val title = c.orderId?.let { orders[it]?.dto?.title }
        return when (c.type) {
            1 -> other(c, me)?.name ?: c.name
            3 -> listOfNotNull(title, other(c, me)?.name).joinToString(": ").ifBlank { c.name }
            else -> c.name
        }
    }

    private fun chatPhotos(c: Chat, me: User) = if (c.type == 1) other(c, me)?.photos?.toList().orEmpty() else c.photos.toList()

    fun member(u: User, role: ChatMemberRole) =
        ChatMemberDto(u.id.toString(), u.name, role, u.photos.lastOrNull()?.url, u.lastSeen.format(SEEN_TIME))

    fun members(c: Chat) = c.members.mapNotNull { (id, role) -> users[id]?.let { member(it, role) } }

    fun chatInfo(c: Chat, me: User) = ChatInfoDto(
        id = c.id.toString(), name = chatName(c, me), description = c.orderId?.let { orders[it]?.dto?.description }.orEmpty(),
        iconType = if (c.type == 1) ChatIconType.PERSON else ChatIconType.GROUP, createdAt = c.createdAt,
        membersCount = c.members.size, type = c.type, projectStatus = c.projectStatus,
        orderDto = c.orderId?.let { orders[it] }?.let { orderDto(it, me) },
        lastSeen = if (c.type == 1) other(c, me)?.lastSeen?.format(SEEN_TIME) else null,
        members = members(c), avatarsAttachment = chatPhotos(c, me)
    )

    fun chatDto(c: Chat, me: User): ChatDto {
        val last = c.messages.lastOrNull()?.dto
        val read = c.lastRead[me.id] ?: 0L
        return ChatDto(
            id = c.id, name = chatName(c, me),
            lastMessage = last?.let { m -> m.text.ifBlank { m.attachmentUrl?.substringAfterLast('/').orEmpty() } }.orEmpty(),
            lastMessageTime = last?.time.orEmpty(),
            unreadMessagesCount = c.messages.count { it.dto.senderId != me.id.toString() && it.dto.id.toLong() > read },
            membersCount = c.members.size, iconType = if (c.type == 1) "PERSON" else "GROUP", type = c.type,
            projectStatus = c.projectStatus, order = c.orderId?.let { orders[it] }?.let { orderDto(it, me) },
            avatarsAttachment = chatPhotos(c, me), recentMessages = c.messages.takeLast(PAGE).map { it.dto },
            tasks = if (c.type == 2) c.tasks.map { task(c, it) } else null
        )
    }

    fun lastActivity(c: Chat) = c.messages.lastOrNull()?.dto?.time ?: c.createdAt

    fun markRead(c: Chat, userId: Int) {
        c.messages.lastOrNull()?.let { c.lastRead[userId] = it.dto.id.toLong() }
    }

    fun chatUser(u: User) = ChatUserDto(u.id.toString(), u.name, freelancer(u).specialization, u.photos.lastOrNull()?.url,
        formatLastSeen(u.lastSeen.format(SEEN_TIME)).ifBlank { "был(а) давно" })

    // ---------- messages ----------

    fun addMessage(c: Chat, from: User, text: String, attachmentUrl: String?, type: ChatMessageTypeDto?): ChatMessageDto {
        val now = LocalDateTime.now()
        val at = if (now > lastMsgAt) now else lastMsgAt.plusNanos(1_000_000)
        lastMsgAt = at
        val kind = type ?: when {
            attachmentUrl != null -> {
                val ct = uploads.values.firstOrNull { it.dto.url == attachmentUrl }?.contentType.orEmpty()
                val ext = attachmentUrl.substringAfterLast('.').lowercase()
                if (ct.startsWith("image/") || ct.startsWith("video/") || ext in setOf("jpg", "jpeg", "png", "gif", "webp", "mp4"))
                    ChatMessageTypeDto.MEDIA else ChatMessageTypeDto.FILE
            }
            URL_RE.containsMatchIn(text) -> ChatMessageTypeDto.LINK
            else -> ChatMessageTypeDto.TEXT
        }
        val dto = ChatMessageDto(nextId().toString(), c.id.toString(), from.id.toString(), from.name, text, kind, attachmentUrl, at.format(MSG_TIME))
        c.messages += Msg(at, dto)
        c.lastRead[from.id] = dto.id.toLong()
        return dto
    }

    /** Up to [PAGE] messages before [before] (all when null), oldest first. */
    fun page(c: Chat, before: LocalDateTime?) = c.messages.filter { before == null || it.at < before }.takeLast(PAGE).map { it.dto }

    fun media(c: Chat, kind: ChatMessageTypeDto) = c.messages.filter { it.dto.type == kind }.mapNotNull { it.dto.attachmentUrl }

    fun links(c: Chat) = c.messages.flatMap { m -> URL_RE.findAll(m.dto.text).map { it.value } }.distinct()

    // ---------- tasks ----------

    fun task(c: Chat, t: TaskRec) = TaskDto(
        id = t.id, chatId = c.id.toString(), name = t.name, desc = t.desc, checkList = t.checks.toList(), date = t.date,
        status = t.status, user = t.assigneeId?.let { id -> users[id]?.let { member(it, c.members[id] ?: ChatMemberRole.MEMBER) } }
    )

    fun task(c: Chat, id: String) = c.tasks.firstOrNull { it.id == id } ?: refuse(HttpStatusCode.NotFound, "Задача не найдена")

    companion object {
        const val PAGE = 50
    }
}
