package com.gr.buirai.api

import com.gr.buirai.models.dto.ChatMessageDto
import com.gr.buirai.models.dto.toUi
import com.gr.buirai.models.response.ApiResponse
import com.gr.buirai.models.ui.ChatMessageUi
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.parameter

class ChatApi(
    private val httpClient: HttpClient,
) {

    // Any failure yields an empty list.
    suspend fun getMessages(
        chatId: Int,
        myUserId: String?,
        before: String? = null,
    ): List<ChatMessageUi> {
        return try {
            // The base URL is read on every call, and each message is mapped with the same
            // myUserId, which may be null.
            httpClient.get("${HttpClientFactory.baseUrl}/chats/$chatId/messages") {
                // The before parameter is added only when non-null, so a null cursor sends no
                // before query at all.
                before?.let { parameter("before", it) }
            }.body<ApiResponse<List<ChatMessageDto>>>()
                .data.map { it.toUi(myUserId) }
        } catch (e: Exception) {
            // An empty result cannot be told apart from a chat with no messages.
            emptyList()
        }
    }

    // Returns the media URLs of this chat, or an empty list on failure.
    suspend fun getChatMedia(chatId: Int): List<String> {
        return try {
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
}
