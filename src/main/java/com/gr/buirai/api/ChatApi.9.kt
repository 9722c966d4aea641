package com.gr.buirai.api

import com.gr.buirai.logger.Logger
import com.gr.buirai.models.dto.CreateTaskRequest
import com.gr.buirai.models.dto.TaskDto
import com.gr.buirai.models.response.ApiResponse
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.delete
import io.ktor.client.request.get
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType

class ChatApi(private val httpClient: HttpClient) {
    suspend fun deleteChatAvatarPhoto(chatId: Int, attachmentId: Long): Boolean {
        return try {
            val response = httpClient.delete("${HttpClientFactory.baseUrl}/api/attachments/deleteFromChat/$chatId/$attachmentId")
            // Only a 2xx status counts as deleted; any other status, or an exception, returns
            // false.
            response.status.value in 200..299
        } catch (e: Exception) {
            Logger.e("deleteProfilePhoto failed: ${e.message}")
            false
        }
    }
    /**
     * Any request or parsing failure returns an empty list, so callers cannot tell an error from a
     * chat with no tasks.
     */
    suspend fun getTasks(chatId: Int): List<TaskDto> {
        return try {
            val response = httpClient.get("${HttpClientFactory.baseUrl}/chats/$chatId/tasks")
            response.body<ApiResponse<List<TaskDto>>>().data

        } catch (e: Exception) {
            Logger.e("getTasks failed: ${e.message}")
            emptyList()
        }
    }

    /**
     * Returns null when the request or response parsing fails.
     */
    suspend fun createTask(chatId: Int, request: CreateTaskRequest): TaskDto? {
        return try {
            val response = httpClient.post("${HttpClientFactory.baseUrl}/chats/$chatId/tasks") {
                // The JSON content type lets the client serialize the request body as JSON.
                contentType(ContentType.Application.Json)
                setBody(request)
            }
            response.body<ApiResponse<TaskDto>>().data

        } catch (e: Exception) {
            Logger.e("createTask failed: ${e.message}")
            null
        }
    }
}
