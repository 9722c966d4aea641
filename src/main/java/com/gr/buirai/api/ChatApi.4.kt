package com.gr.buirai.api

import com.gr.buirai.logger.Logger
import com.gr.buirai.models.request.SendChatMessageRequest
import com.gr.buirai.models.request.UploadChatAttachment
import com.gr.buirai.models.response.ApiResponse
import com.gr.buirai.models.ui.ChatMessageUi
import com.gr.buirai.models.ui.ChatRealtimeEventUi
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.plugins.websocket.webSocket
import io.ktor.client.request.get
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.HttpMethod
import io.ktor.http.contentType
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.isActive
import kotlinx.serialization.json.Json

class ChatApi(private val httpClient: HttpClient) {
    suspend fun getChatLinks(chatId: Int): List<String> = try {
        val response = httpClient.get("${HttpClientFactory.baseUrl}/chats/$chatId/links")
        response.body<ApiResponse<List<String>>>().data
    } catch (e: Exception) {
        // Any failure yields an empty list, indistinguishable from a chat with no links.
        emptyList()
    }

    // Keeps the websocket open while the collector is active, reconnecting after a short pause on errors.
    fun observeRealtimeEvents(chatId: Int, myUserId: String): Flow<ChatRealtimeEventUi> = flow {
        val wsUrl = buildChatWsUrl(chatId)
        // Built once per collection and reused across reconnects; unknown fields in events are
        // ignored.
        val jsonCodec = Json { ignoreUnknownKeys = true; isLenient = true }
        // Exits only when the collecting coroutine is cancelled; a session that ends without an
        // error reconnects at once, with no pause.
        while (currentCoroutineContext().isActive) {
            try {
                httpClient.webSocket({
                    method = HttpMethod.Get
                    url(wsUrl)
                }) {
                    runRealtimeSession(myUserId, this@flow, jsonCodec)
                }
            } catch (e: Exception) {
                Logger.e("observeRealtimeEvents websocket error: ${e.message}", e)
                delay(1500)
            }
        }
    }

    suspend fun sendMessage(chatId: Int, text: String?, myUserId: String?, attachment: UploadChatAttachment? = null): ChatMessageUi? = try {
        // Upload runs before the emptiness check, so an upload failure aborts the send and returns
        // null.
        val attachmentUrl = attachment?.let { uploadAttachment(it).url }
        // Whitespace-only text counts as no text, e.g. "  " with no attachment sends nothing.
        val clean = text?.trim()?.takeIf { it.isNotEmpty() }
        if (clean == null && attachmentUrl == null) {
            Logger.e("sendMessage: skipped, both text and attachment are empty")
            null
        } else {
            Logger.e("sendMessage: sending request chatId=$chatId textLen=${clean?.length ?: 0} hasAttachment=${attachmentUrl != null}")
            val response = httpClient.post("${HttpClientFactory.baseUrl}/chats/$chatId/messages") {
                contentType(ContentType.Application.Json)
                setBody(SendChatMessageRequest(clean, attachmentUrl))
            }
            Logger.e("sendMessage: HTTP ${response.status}")
            // The body is parsed whatever the HTTP status.
            parseMessageResponse(response.bodyAsText(), myUserId)
        }
    } catch (e: Exception) {
        Logger.e("sendMessage failed: ${e.message}", e)
        null
    }
}
