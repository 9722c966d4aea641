package com.gr.buirai.api

import com.gr.buirai.models.dto.ChatDto
import com.gr.buirai.models.dto.ChatInfoDto
import com.gr.buirai.models.dto.ChatMemberDto
import com.gr.buirai.models.dto.toUi
import com.gr.buirai.models.response.ApiResponse
import com.gr.buirai.models.ui.ChatInfoUi
import com.gr.buirai.models.ui.ChatMemberUi
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get

/**
 * Every call here catches any exception, so callers never see a network or parsing failure.
 */
class ChatApi(private val httpClient: HttpClient) {

    /**
     * A failed request returns an empty list, indistinguishable from having no chats.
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
     * Null means the request, decoding or conversion failed.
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
     * A failure also yields an empty list.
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

}
