package com.gr.buirai.api

import com.gr.buirai.logger.Logger
import com.gr.buirai.models.dto.ChatInfoDto
import com.gr.buirai.models.dto.ChatMessageTypeDto
import com.gr.buirai.models.dto.toUi
import com.gr.buirai.models.request.SendChatMessageRequest
import com.gr.buirai.models.request.UpdateChatAvatarRequest
import com.gr.buirai.models.request.UploadChatAttachment
import com.gr.buirai.models.response.ApiResponse
import com.gr.buirai.models.ui.ChatInfoUi
import com.gr.buirai.models.ui.ChatMessageUi
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.delete
import io.ktor.client.request.patch
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.contentType

class ChatApi(
    private val httpClient: HttpClient
) {

    /**
     * POST /chats/{id}/messages с системным сообщением → [ChatMessageUi].
     * Пустой после trim текст не отправляется.
     */
    suspend fun sendSystemMessage(
        chatId: Int,
        text: String,
        myUserId: String
    ): ChatMessageUi? {
        // Any exception, whether from the network or from decoding, ends up as null. Callers
        // therefore see the same result for empty text and for a failed send.
        return try {
            val trimmedText = text.trim()
            if (trimmedText.isEmpty()) {
                Logger.e("sendSystemMessage: skipped, text is empty")
                // This return leaves the function, not just the try, so whitespace-only text
                // returns null without any request being sent.
                return null
            }

            val response = httpClient.post("${HttpClientFactory.baseUrl}/chats/$chatId/messages") {
                contentType(ContentType.Application.Json)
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
            // The PATCH is sent only after the upload returns a URL. If the upload throws, control
            // jumps to the catch and no avatar change is requested.
            val avatarUrl = uploaded.url

            // 2. PATCH с готовым URL
            httpClient.patch("${HttpClientFactory.baseUrl}/chats/$chatId/avatar") {
                contentType(ContentType.Application.Json)
                setBody(UpdateChatAvatarRequest(avatarUrl = avatarUrl))
            }.body<ApiResponse<ChatInfoDto>>().data.toUi()

        } catch (e: Exception) {
            Logger.e("updateChatAvatar failed: ${e.message}", e)
            null
        }
    }

    /**
     * A thrown exception and a server reply of false both come back to the caller as false.
     */
    suspend fun deleteChat(chatId: Int): Boolean = try {
        httpClient
            .delete("${HttpClientFactory.baseUrl}/chats/$chatId")
            .body<ApiResponse<Boolean>>()
            .data
    } catch (e: Exception) {
        Logger.e("deleteChat failed: ${e.message}", e)
        false
    }

}
