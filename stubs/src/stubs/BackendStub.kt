// Stands in for the app's backend: a small in-memory Ktor server with the endpoints the app calls.
// Start it in-process with BackendStub.start(port = 0),
// or from the command line through main() (127.0.0.1, port from -Dstub.port, default 8080).
package stubs

import com.gr.buirai.models.dto.ChatRealtimeEventDto
import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.server.application.Application
import io.ktor.server.application.ApplicationCall
import io.ktor.server.application.install
import io.ktor.server.cio.CIO
import io.ktor.server.engine.ApplicationEngine
import io.ktor.server.engine.embeddedServer
import io.ktor.server.plugins.statuspages.StatusPages
import io.ktor.server.request.receive
import io.ktor.server.response.respondText
import io.ktor.server.websocket.WebSockets
import io.ktor.websocket.Frame
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.encodeToJsonElement

val stubJson = Json { ignoreUnknownKeys = true; isLenient = true; encodeDefaults = true; coerceInputValues = true }

/** Replies {"data": value}. */
suspend inline fun <reified T> ApplicationCall.ok(value: T, status: HttpStatusCode = HttpStatusCode.OK) =
    respondText(stubJson.encodeToString(JsonObject.serializer(), JsonObject(mapOf("data" to stubJson.encodeToJsonElement(value)))),
        ContentType.Application.Json, status)

/** The JSON request body as [T] (read as UTF-8 bytes whatever the charset header says). */
suspend inline fun <reified T> ApplicationCall.body(): T = stubJson.decodeFromString(receive<ByteArray>().decodeToString())

fun ApplicationCall.int(name: String): Int = parameters[name]?.toIntOrNull() ?: refuse(HttpStatusCode.BadRequest, "Неверный параметр $name")

private fun errorJson(message: String?) =
    JsonObject(mapOf("error" to JsonObject(mapOf("message" to JsonPrimitive(message ?: "Ошибка"))))).toString()

class BackendStub private constructor(val state: StubState) {
    private lateinit var engine: ApplicationEngine

    /** The port actually listened on (the free one chosen when started with port 0). */
    var port = 0
        private set
    val baseUrl get() = "http://127.0.0.1:$port"

    /** The last 6-digit code sent to each phone; the SMS gateway's stand-in. */
    val phoneCodes: Map<String, String> get() = state.codes
    fun lastCode(phone: String): String? = state.codes[phone]

    fun stop() = engine.stop(100, 1000)

    companion object {
        /** Access tokens live this long: -Dstub.accessTtlSec, default 15 minutes. */
        val defaultAccessTtlSeconds get() = System.getProperty("stub.accessTtlSec")?.toLongOrNull() ?: 900L

        fun start(port: Int = 0, host: String = "127.0.0.1", accessTtlSeconds: Long = defaultAccessTtlSeconds): BackendStub {
            val stub = BackendStub(StubState(accessTtlSeconds * 1000))
            stub.engine = embeddedServer(CIO, port = port, host = host) { stubModule(stub.state) }.start(wait = false)
            stub.port = runBlocking { stub.engine.resolvedConnectors().first().port }
            return stub
        }
    }
}

fun Application.stubModule(state: StubState) {
    install(WebSockets)
    install(StatusPages) {
        exception<Throwable> { call, e ->
            val status = when (e) {
                is ApiError -> e.status
                is SerializationException, is IllegalArgumentException -> HttpStatusCode.BadRequest
                else -> HttpStatusCode.InternalServerError.also { e.printStackTrace() }
            }
            call.respondText(errorJson(e.message), ContentType.Application.Json, status)
        }
    }
    stubRoutes(state)
}

/** Pushes one realtime event to every member connected to [chat]'s websocket; they have now read it. */
suspend fun StubState.push(chat: Chat, event: ChatRealtimeEventDto) {
    val text = stubJson.encodeToString(ChatRealtimeEventDto.serializer(), event)
    val targets = synchronized(this) { chat.sessions.toList().onEach { markRead(chat, it.first) } }
    targets.forEach { (_, session) -> runCatching { session.send(Frame.Text(text)) } }
}

fun main() {
    val port = System.getProperty("stub.port")?.toIntOrNull() ?: 8080
    val stub = BackendStub.start(port)
    println("Backend stand-in listening on ${stub.baseUrl} (access tokens live ${BackendStub.defaultAccessTtlSeconds} s)")
    Thread.currentThread().join()
}
