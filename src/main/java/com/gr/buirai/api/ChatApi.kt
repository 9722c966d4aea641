/*
 * Wraps the chat backend's HTTP and websocket endpoints around one Ktor HttpClient, building each
 * URL from HttpClientFactory.baseUrl. Most calls decode an ApiResponse envelope, map its data to
 * UI models with toUi, and turn any exception into an empty list, null or false. uploadAttachment
 * is the one public call that throws instead. sendMessage and updateChatAvatar call it first and
 * send on only the URL it returns. Message replies go through parseMessageResponse, which accepts
 * a wrapped or a bare body, and observeRealtimeEvents keeps opening websocket sessions until its
 * collector is cancelled.
 */
package com.gr.buirai.api

import com.gr.buirai.logger.Logger
import com.gr.buirai.models.dto.AddMembersRequest
import com.gr.buirai.models.dto.AttachmentDto
import com.gr.buirai.models.dto.ChatDto
import com.gr.buirai.models.dto.ChatInfoDto
import com.gr.buirai.models.dto.ChatMemberDto
import com.gr.buirai.models.dto.ChatMemberRole
import com.gr.buirai.models.dto.ChatMessageDto
import com.gr.buirai.models.dto.ChatMessageTypeDto
import com.gr.buirai.models.dto.ChatUserDto
import com.gr.buirai.models.dto.CreateTaskRequest
import com.gr.buirai.models.dto.TaskDto
import com.gr.buirai.models.dto.UpdateCheckListItemRequest
import com.gr.buirai.models.dto.UpdateTaskStatusRequest
import com.gr.buirai.models.dto.toUi
import com.gr.buirai.models.request.CreateGroupChatRequest
import com.gr.buirai.models.request.ProjectStatusActionDto
import com.gr.buirai.models.request.SendChatMessageRequest
import com.gr.buirai.models.request.UpdateChatAvatarRequest
import com.gr.buirai.models.request.UpdateProjectStatusRequest
import com.gr.buirai.models.request.UploadChatAttachment
import com.gr.buirai.models.response.ApiResponse
import com.gr.buirai.models.ui.ChatInfoUi
import com.gr.buirai.models.ui.ChatMemberUi
import com.gr.buirai.models.ui.ChatMessageUi
import com.gr.buirai.models.ui.ChatRealtimeEventUi
import com.gr.buirai.models.ui.ChatUserUi
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.plugins.websocket.webSocket
import io.ktor.client.request.delete
import io.ktor.client.request.forms.MultiPartFormDataContent
import io.ktor.client.request.forms.formData
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.request.patch
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.Headers
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpMethod
import io.ktor.http.contentType
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.isActive
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json


/**
 * Holds no state besides the injected client, so each call stands alone and calls can run in any
 * order or concurrently. The only order between calls is inside sendMessage and updateChatAvatar,
 * where the upload must finish before its URL is sent.
 */
class ChatApi(private val httpClient: HttpClient) {

    /**
     * Returns the envelope's data list. A network error or a body that does not decode as an
     * ApiResponse of ChatDto yields an empty list, so callers cannot tell a failure from a user
     * with no chats.
     */
    suspend fun getChats(): List<ChatDto> {
        return try {
            val response = httpClient.get("${HttpClientFactory.baseUrl}/chats")
            val body: ApiResponse<List<ChatDto>> = response.body()
            body.data
        } catch (e: Exception) {
            emptyList()
        }
    }

    /**
     * Returns null on any exception, otherwise the envelope's ChatInfoDto mapped through toUi.
     */
    suspend fun getChatInfo(chatId: Int): ChatInfoUi? {
        return try {
            val response = httpClient.get("${HttpClientFactory.baseUrl}/chats/$chatId")
            val body: ApiResponse<ChatInfoDto> = response.body()
            body.data.toUi()
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Each ChatMemberDto is mapped through toUi. Any failure gives an empty list and is not
     * logged.
     */
    suspend fun getChatMembers(chatId: Int): List<ChatMemberUi> {
        return try {
            val response = httpClient.get("${HttpClientFactory.baseUrl}/chats/$chatId/members")
            val body: ApiResponse<List<ChatMemberDto>> = response.body()
            body.data.map { it.toUi() }
        } catch (e: Exception) {
            emptyList()
        }
    }

    // region API
    suspend fun removeMember(chatId: Int, userId: Int): Boolean {
        // Returns the boolean carried in the response envelope, not the HTTP status. A false sent
        // by the server and a caught exception therefore both come back as false, and only the
        // exception is logged.
        val url = "${HttpClientFactory.baseUrl}/chats/$chatId/members/$userId"
        return try {
            val response = httpClient.delete(url)
            response.body<ApiResponse<Boolean>>().data
        } catch (e: Exception) {
            Logger.e("removeMember failed: ${e.message}", e)
            false
        }
    }

    // delete a message
    suspend fun deleteMessage(chatId: Int, messageId: Long): Boolean {
        // Same contract as removeMember: the envelope's boolean is returned, and any exception is
        // logged and turned into false.
        val url = "${HttpClientFactory.baseUrl}/chats/$chatId/messages/$messageId"
        return try {
            val response = httpClient.delete(url)
            response.body<ApiResponse<Boolean>>().data
        } catch (e: Exception) {
            Logger.e("deleteMessage failed: ${e.message}", e)
            false
        }
    }

    // search users; failures yield an empty list without logging
    suspend fun searchUsers(query: String): List<ChatUserUi> {
        val url = "${HttpClientFactory.baseUrl}/chats/users/search"
        return try {
            val response = httpClient.get(url) {
                // The query goes in as a URL parameter, so Ktor percent-encodes it. An empty query
                // is still sent unchanged.
                parameter("query", query)
            }
            response.body<ApiResponse<List<ChatUserDto>>>().data.map { it.toUi() }
        } catch (e: Exception) {
            emptyList()
        }
    }
    // endregion

    // Any failure yields an empty list.
    suspend fun getMessages(
        chatId: Int,
        myUserId: String?,
        before: String? = null,
    ): List<ChatMessageUi> {
        return try {
            // The before parameter is attached only when it is non-null, so a call without it
            // sends no cursor at all. myUserId is handed to each message's toUi.
            httpClient.get("${HttpClientFactory.baseUrl}/chats/$chatId/messages") {
                before?.let { parameter("before", it) }
            }.body<ApiResponse<List<ChatMessageDto>>>()
                .data.map { it.toUi(myUserId) }
        } catch (e: Exception) {
            emptyList()
        }
    }

    // Returns the media URLs of this chat, or an empty list on failure.
    suspend fun getChatMedia(chatId: Int): List<String> {
        return try {
            // The endpoint's string list is returned as decoded, with no mapping.
            httpClient.get("${HttpClientFactory.baseUrl}/chats/$chatId/media")
                .body<ApiResponse<List<String>>>().data
        } catch (e: Exception) {
            emptyList()
        }
    }

    // Returns the file URLs of this chat, or an empty list on failure.
    suspend fun getChatFiles(chatId: Int): List<String> {
        return try {
            httpClient.get("${HttpClientFactory.baseUrl}/chats/$chatId/files")
                .body<ApiResponse<List<String>>>().data
        } catch (e: Exception) {
            emptyList()
        }
    }

    /**
     * Same shape as getChatMedia and getChatFiles, but for the links endpoint. Failures are
     * swallowed without logging.
     */
    suspend fun getChatLinks(chatId: Int): List<String> = try {
        val response = httpClient.get("${HttpClientFactory.baseUrl}/chats/$chatId/links")
        response.body<ApiResponse<List<String>>>().data
    } catch (e: Exception) {
        emptyList()
    }

    // Keeps the websocket open while the collector is active, reconnecting after a short pause on errors.
    fun observeRealtimeEvents(chatId: Int, myUserId: String): Flow<ChatRealtimeEventUi> = flow {
        // The URL and the lenient codec are built once per collection and reused by every
        // reconnect in the loop below.
        val wsUrl = buildChatWsUrl(chatId)
        val jsonCodec = Json { ignoreUnknownKeys = true; isLenient = true }
        // The loop checks the collecting coroutine's context, so cancelling the collector is the
        // only way it ends without an exception escaping.
        while (currentCoroutineContext().isActive) {
            try {
                httpClient.webSocket({
                    method = HttpMethod.Get
                    url(wsUrl)
                }) {
                    // Hands the flow's own collector and the codec to the session handler. If the
                    // handler returns normally, the session closes and the loop opens a new one at
                    // once, with no pause.
                    collectRealtimeEvents(myUserId, this@flow, jsonCodec)
                }
            } catch (e: Exception) {
                Logger.e("observeRealtimeEvents websocket error: ${e.message}", e)
                // A CancellationException thrown inside the session is caught here too. This delay
                // then throws again because the coroutine is cancelled, which ends the flow. Other
                // errors wait 1.5 seconds before the next connect.
                delay(1500)
            }
        }
    }

    suspend fun sendMessage(chatId: Int, text: String?, myUserId: String?, attachment: UploadChatAttachment? = null): ChatMessageUi? = try {
        // The attachment is uploaded before the text is checked. An upload exception lands in the
        // outer catch, so the whole send returns null and no message is posted.
        val attachmentUrl = attachment?.let { uploadAttachment(it).url }
        // Whitespace-only text collapses to null. For example, "  hi " becomes "hi" and "   "
        // becomes null.
        val clean = text?.trim()?.takeIf { it.isNotEmpty() }
        if (clean == null && attachmentUrl == null) {
            Logger.e("sendMessage: skipped, both text and attachment are empty")
            null
        } else {
            Logger.e("sendMessage: sending request chatId=$chatId textLen=${clean?.length ?: 0} hasAttachment=${attachmentUrl != null}")
            val response = httpClient.post("${HttpClientFactory.baseUrl}/chats/$chatId/messages") {
                contentType(ContentType.Application.Json)
                // The request carries the trimmed text or null alongside the uploaded URL or null.
                // At least one of them is non-null at this point.
                setBody(SendChatMessageRequest(clean, attachmentUrl))
            }
            Logger.e("sendMessage: HTTP ${response.status}")
            // The body is read as text so parseMessageResponse can try both the wrapped and the
            // bare shape.
            parseMessageResponse(response.bodyAsText(), myUserId)
        }
    } catch (e: Exception) {
        Logger.e("sendMessage failed: ${e.message}", e)
        null
    }

    /**
     * POST /chats/{id}/messages с системным сообщением → [ChatMessageUi].
     * Пустой после trim текст не отправляется.
     */
    suspend fun sendSystemMessage(
        chatId: Int,
        text: String,
        myUserId: String
    ): ChatMessageUi? {
        return try {
            val trimmedText = text.trim()
            // This return null leaves the whole function from inside the try, so no request is
            // made for blank text.
            if (trimmedText.isEmpty()) {
                Logger.e("sendSystemMessage: skipped, text is empty")
                return null
            }

            val response = httpClient.post("${HttpClientFactory.baseUrl}/chats/$chatId/messages") {
                contentType(ContentType.Application.Json)
                // Same endpoint as sendMessage, but typed SYSTEM and with no attachment URL.
                setBody(
                    SendChatMessageRequest(
                        text = trimmedText,
                        type = ChatMessageTypeDto.SYSTEM,
                    )
                )
            }

            Logger.e("sendSystemMessage: HTTP ${response.status}")

            val raw = response.bodyAsText()
            parseMessageResponse(raw, myUserId)
        } catch (e: Exception) {
            Logger.e("sendSystemMessage failed: ${e.message}", e)
            null
        }
    }

    /**
     * Берём [UploadChatAttachment] — загружаем файл → получаем URL.
     * Затем шлём PATCH /chats/{id}/avatar с готовым URL.
     */
    suspend fun updateChatAvatar(
        chatId: Int,
        attachment: UploadChatAttachment,
    ): ChatInfoUi? {
        return try {
            // 1. Загружаем файл и получаем URL
            val uploaded = uploadAttachment(attachment)
            val avatarUrl = uploaded.url

            // 2. PATCH с готовым URL
            httpClient.patch("${HttpClientFactory.baseUrl}/chats/$chatId/avatar") {
                contentType(ContentType.Application.Json)
                setBody(UpdateChatAvatarRequest(attachmentUrl = avatarUrl))
            }.body<ApiResponse<ChatInfoDto>>().data.toUi()

        } catch (e: Exception) {
            Logger.e("updateChatAvatar failed: ${e.message}", e)
            null
        }
    }

    suspend fun deleteChat(chatId: Int): Boolean = try {
        // Like removeMember, the result is the envelope's boolean rather than the HTTP status.
        httpClient
            .delete("${HttpClientFactory.baseUrl}/chats/$chatId")
            .body<ApiResponse<Boolean>>()
            .data
    } catch (e: Exception) {
        Logger.e("deleteChat failed: ${e.message}", e)
        false
    }

    suspend fun openOrCreateDirectChat(userId: Int): ChatInfoUi? = try {
        // A POST with no body; the user id in the path is the only input.
        val response = httpClient.post("${HttpClientFactory.baseUrl}/chats/direct/$userId")
        response.body<ApiResponse<ChatInfoDto>>().data.toUi()
    } catch (e: Exception) {
        Logger.e("openOrCreateDirectChat failed: ${e.message}", e)
        null
    }

    suspend fun createGroupChat(
        name:    String,
        userIds: List<Int>,
        orderId: Int? = null,
    ): ChatInfoUi? = try {
        val response = httpClient.post("${HttpClientFactory.baseUrl}/chats/group") {
            contentType(ContentType.Application.Json)
            setBody(CreateGroupChatRequest(name, userIds, orderId))
        }
        // The body is read before the status check so the raw text is available for the error log
        // below.
        val bodyText = response.bodyAsText()
        val statusCode = response.status.value
        if (statusCode in 200..299) {
            // Decoding is done by hand from the already-read text. The lenient parser tolerates
            // fields that ChatInfoDto does not declare.
            val parser = Json { ignoreUnknownKeys = true; isLenient = true }
            parser.decodeFromString(ApiResponse.serializer(ChatInfoDto.serializer()), bodyText).data.toUi()
        } else {
            Logger.e("createGroupChat failed: HTTP ${response.status}, body=$bodyText")
            null
        }
    } catch (e: Exception) {
        Logger.e("createGroupChat failed: ${e.message}", e)
        null
    }

    suspend fun updateProjectStatus(chatId: Int, action: ProjectStatusActionDto): ChatInfoUi? = try {
        val response = httpClient.patch("${HttpClientFactory.baseUrl}/chats/$chatId/project-status") {
            contentType(ContentType.Application.Json)
            // The action is wrapped in UpdateProjectStatusRequest and serialised by the client's
            // content negotiation. The reply is the updated chat info, or null on failure.
            setBody(UpdateProjectStatusRequest(action))
        }
        response.body<ApiResponse<ChatInfoDto>>().data.toUi()
    } catch (e: Exception) {
        Logger.e("updateProjectStatus failed: ${e.message}", e)
        null
    }

    suspend fun createProjectFromResponseChat(chatId: Int): ChatInfoUi? {
        return try {
            val response: ApiResponse<ChatInfoDto> =
                httpClient.post(
                    HttpClientFactory.baseUrl + "/chats/$chatId/project"
                ) {
                    contentType(ContentType.Application.Json)
                    // A literal empty JSON object is sent as the body, so the request still
                    // carries a JSON content type and payload.
                    setBody("{}")
                }.body()
            response.data.toUi()
        } catch (e: Exception) {
            Logger.e("createProjectFromResponseChat failed: ${e.message}", e)
            null
        }
    }

    /**
     * Залишити відгук для учасника чату.
     * [revieweeId] — якщо відгук для конкретного учасника, передати тут.
     */
    suspend fun submitReview(
        chatId: Int,
        rating: Int,
        text: String,
        revieweeId: Int? = null
    ): Boolean {
        return try {
            val json = Json { ignoreUnknownKeys = true }
            // Encoding the text through the String serializer yields a quoted JSON string with
            // escapes. For example, rating 5 and text say "hi" become {"rating":5,"text":"say
            // \"hi\""}.
            val escapedText = json.encodeToString(String.serializer(), text)
            val body = buildString {
                append("""{"rating":$rating,"text":$escapedText""")
                // revieweeId is appended only when it is non-null. Without it the body stays
                // {"rating":...,"text":...}.
                if (revieweeId != null) append(""","revieweeId":$revieweeId""")
                append("}")
            }
            val response = httpClient.post(
                HttpClientFactory.baseUrl + "/chats/$chatId/reviews"
            ) {
                contentType(ContentType.Application.Json)
                setBody(body)
            }
            // Only the status is checked. Any 2xx counts as success and the response body is
            // ignored.
            response.status.value in 200..299
        } catch (e: Exception) {
            Logger.e("submitReview failed: ${e.message}", e)
            false
        }
    }

    /**
     * Unlike the other calls, this throws: on a non-2xx status it throws IllegalStateException,
     * and on a body neither shape can decode it throws a decoding error. Callers must catch.
     */
    suspend fun uploadAttachment(attachment: UploadChatAttachment): AttachmentDto {
        // sanitizeFileNameForMultipart turns CR, LF, double quote and semicolon into underscores,
        // then trims, and falls back to file.bin when the result is blank. For example, a"b;c.png
        // becomes a_b_c.png.
        val safeFileName = sanitizeFileNameForMultipart(attachment.fileName)
        val response = httpClient.post(
            HttpClientFactory.baseUrl + "/api/attachments/upload"
        ) {
            setBody(
                MultiPartFormDataContent(
                    formData {
                        append(
                            key = "file",
                            value = attachment.bytes,
                            headers = Headers.build {
                                // The name sits inside double quotes in this header, which is why
                                // quotes and line breaks are replaced before it is used.
                                append(HttpHeaders.ContentDisposition, "filename=\"$safeFileName\"")
                                append(HttpHeaders.ContentType, attachment.contentType)
                            }
                        )
                    }
                )
            )
        }
        // The body is read first so a failed upload's message can include what the server
        // returned.
        val rawBody = response.bodyAsText()
        if (response.status.value !in 200..299) {
            throw IllegalStateException("Attachment upload failed: HTTP ${response.status.value}, body=$rawBody")
        }
        val json = Json {
            ignoreUnknownKeys = true
            isLenient = true
        }
        // Falls back to a bare AttachmentDto when the body is not wrapped in ApiResponse.
        return runCatching {
            json.decodeFromString(ApiResponse.serializer(AttachmentDto.serializer()), rawBody).data
        }.getOrElse {
            // Reached only when the wrapped decode fails. If this bare decode also fails, its
            // exception propagates to the caller.
            json.decodeFromString(AttachmentDto.serializer(), rawBody)
        }
    }

    /*
     * This file holds one section of the ChatApi class: the calls that attach a
     * file to a chat, change a member's role, add members, and parse or build
     * chat message and socket addresses. The remaining sections are elsewhere.
     */
    /* ===================== ATTACHMENTS ===================== */

    suspend fun attachToChat(chatId: Int, attachmentId: Long): Boolean {
        return try {
            val response =
                httpClient.post(
                    "${HttpClientFactory.baseUrl}/api/attachments/attachToChat/$chatId/$attachmentId",
                )
            // Success is judged by the 2xx status alone and the body is not decoded. Any exception
            // is logged without its stack trace and gives false.
            response.status.value in 200..299
        } catch (e: Exception) {
            Logger.e("attachToFreelancer failed: ${e.message}")
            false
        }
    }

    /* ===================== MESSAGES ===================== */

    private fun sanitizeFileNameForMultipart(fileName: String): String =
        fileName
            .replace("\r", "_")
            .replace("\n", "_")
            .replace("\"", "_")
            .replace(";", "_")
            .trim()
            .ifBlank { "file.bin" }

    /**
     * Returns null instead of throwing when neither shape decodes, so send callers get null both
     * for a network failure and for an unreadable reply. The raw body is logged on every call.
     */
    private fun parseMessageResponse(
        raw: String,
        myUserId: String?
    ): ChatMessageUi? {
        Logger.e("sendMessage: rawBody=$raw")

        val json = Json {
            ignoreUnknownKeys = true
            isLenient = true
        }

        // The server may wrap the message in an ApiResponse or send it bare
        val dto =
            runCatching {
                json.decodeFromString(
                    ApiResponse.serializer(ChatMessageDto.serializer()),
                    raw
                ).data
            }.getOrNull()
                ?: runCatching {
                    json.decodeFromString(ChatMessageDto.serializer(), raw)
                }.getOrNull()

        // myUserId is passed to toUi only when a DTO was decoded.
        return dto?.toUi(myUserId)
    }

    /* ===================== WEBSOCKET ===================== */

    private fun buildChatWsUrl(chatId: Int): String {
        // A trailing slash is trimmed first so the appended /ws path does not produce a double
        // slash.
        val baseUrl = HttpClientFactory.baseUrl.trimEnd('/')

        return when {
            baseUrl.startsWith("https://") ->
                "wss://${baseUrl.removePrefix("https://")}/ws/chats/$chatId"

            baseUrl.startsWith("http://") ->
                "ws://${baseUrl.removePrefix("http://")}/ws/chats/$chatId"

            else ->
                "ws://$baseUrl/ws/chats/$chatId"
        }
    }

    /* ===================== MEMBERS ===================== */

    suspend fun updateMemberRole(
        chatId: Int,
        userId: Int,
        role: ChatMemberRole
    ): Boolean {
        return try {
            val json = Json {
                ignoreUnknownKeys = true
            }

            // The body is built by hand from the enum constant's name, giving {"role":"NAME"}
            // where NAME is the constant as declared in ChatMemberRole.
            val body = "{\"role\":\"${role.name}\"}"

            val response = httpClient.patch(
                "${HttpClientFactory.baseUrl}/chats/$chatId/members/$userId/role"
            ) {
                contentType(ContentType.Application.Json)
                setBody(body)
            }

            // Only the 2xx status decides the result, and the response body is not read.
            response.status.value in 200..299
        } catch (e: Exception) {
            Logger.e("updateMemberRole failed: ${e.message}", e)
            false
        }
    }

    suspend fun addMembers(
        chatId: Int,
        userIds: List<Int>
    ): Boolean {
        return try {
            // The ids are wrapped in AddMembersRequest and serialised by the client. The result is
            // true on any 2xx status and false on anything else or on an exception.
            val response = httpClient.post(
                "${HttpClientFactory.baseUrl}/chats/$chatId/members"
            ) {
                contentType(ContentType.Application.Json)
                setBody(AddMembersRequest(userIds))
            }

            response.status.value in 200..299
        } catch (e: Exception) {
            Logger.e("addMember failed: ${e.message}", e)
            false
        }
    }

    suspend fun deleteChatAvatarPhoto(chatId: Int, attachmentId: Long): Boolean {
        return try {
            // The DELETE goes to the attachments endpoint with the chat and attachment ids in the
            // path. The result depends only on a 2xx status.
            val response = httpClient.delete("${HttpClientFactory.baseUrl}/api/attachments/deleteFromChat/$chatId/$attachmentId")
            response.status.value in 200..299
        } catch (e: Exception) {
            Logger.e("deleteProfilePhoto failed: ${e.message}")
            false
        }
    }
    suspend fun getTasks(chatId: Int): List<TaskDto> {
        return try {
            // The tasks are returned as TaskDto with no UI mapping. Failures are logged without
            // the stack trace and give an empty list.
            val response = httpClient.get("${HttpClientFactory.baseUrl}/chats/$chatId/tasks")
            response.body<ApiResponse<List<TaskDto>>>().data

        } catch (e: Exception) {
            Logger.e("getTasks failed: ${e.message}")
            emptyList()
        }
    }

    suspend fun createTask(chatId: Int, request: CreateTaskRequest): TaskDto? {
        return try {
            // The caller's CreateTaskRequest is serialised as JSON by the client. The created task
            // comes back from the envelope, or null on any failure.
            val response = httpClient.post("${HttpClientFactory.baseUrl}/chats/$chatId/tasks") {
                contentType(ContentType.Application.Json)
                setBody(request)
            }
            response.body<ApiResponse<TaskDto>>().data

        } catch (e: Exception) {
            Logger.e("createTask failed: ${e.message}")
            null
        }
    }

    // PATCH calls that update a task's status and a checklist item on the server;
    // each returns the updated task, or null on failure.
    suspend fun updateTaskStatus(
        chatId: Int,
        taskId: String,
        request: UpdateTaskStatusRequest
    ): TaskDto? {
        return try {
            val response = httpClient.patch("${HttpClientFactory.baseUrl}/chats/$chatId/tasks/$taskId") {
                contentType(ContentType.Application.Json)
                setBody(request)
            }
            response.body<ApiResponse<TaskDto>>().data
        } catch (e: Exception) {
            Logger.e("updateTaskStatus failed: ${e.message}")
            null
        }
    }

    suspend fun updateCheckListItem(
        chatId: Int,
        taskId: String,
        itemId: String,
        request: UpdateCheckListItemRequest
    ): TaskDto? {
        return try {
            // The path names the chat, the task and the checklist item. The reply is the whole
            // updated task, not just the item.
            val response = httpClient.patch("${HttpClientFactory.baseUrl}/chats/$chatId/tasks/$taskId/checklist/$itemId") {
                contentType(ContentType.Application.Json)
                setBody(request)
            }
            response.body<ApiResponse<TaskDto>>().data
        } catch (e: Exception) {
            Logger.e("updateCheckListItem failed: ${e.message}")
            null
        }
    }
}
