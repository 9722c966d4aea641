package com.gr.buirai.api

import com.gr.buirai.logger.Logger
import com.gr.buirai.models.dto.ChatUserDto
import com.gr.buirai.models.dto.toUi
import com.gr.buirai.models.response.ApiResponse
import com.gr.buirai.models.ui.ChatUserUi
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.delete
import io.ktor.client.request.get
import io.ktor.client.request.parameter

// region API

class ChatApi(private val httpClient: HttpClient) {

    /**
     * Any thrown error, including a body that is not an ApiResponse of Boolean, returns false, so
     * false does not separate a refused removal from a failed request.
     */
    suspend fun removeMember(chatId: Int, userId: Int): Boolean {
        val url = "${HttpClientFactory.baseUrl}/chats/$chatId/members/$userId"
        return try {
            val response = httpClient.delete(url)
            // The result is the server's own data flag.
            response.body<ApiResponse<Boolean>>().data
        } catch (e: Exception) {
            Logger.e("removeMember failed: ${e.message}", e)
            false
        }
    }

    // delete a message
    suspend fun deleteMessage(chatId: Int, messageId: Long): Boolean {
        val url = "${HttpClientFactory.baseUrl}/chats/$chatId/messages/$messageId"
        return try {
            // Same contract as removeMember: errors are logged and reported as false.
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
                // Ktor's parameter() URL-encodes the query, so spaces and symbols reach the server
                // intact.
                parameter("query", query)
            }
            response.body<ApiResponse<List<ChatUserDto>>>().data.map { it.toUi() }
        } catch (e: Exception) {
            emptyList()
        }
    }
}
// endregion
