package com.gr.buirai.api

import com.gr.buirai.logger.Logger
import com.gr.buirai.models.dto.TaskDto
import com.gr.buirai.models.dto.UpdateCheckListItemRequest
import com.gr.buirai.models.dto.UpdateTaskStatusRequest
import com.gr.buirai.models.response.ApiResponse
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.patch
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType

// PATCH calls that update a task's status and a checklist item on the server;
// each returns the updated task, or null on failure.
class ChatApi(private val httpClient: HttpClient) {

    suspend fun updateTaskStatus(
        chatId: Int,
        taskId: String,
        request: UpdateTaskStatusRequest
    ): TaskDto? {
        // Any exception from the request or from decoding the ApiResponse body is logged by
        // message only and turned into null.
        return try {
            val response = httpClient.patch("${HttpClientFactory.baseUrl}/chats/$chatId/tasks/$taskId") {
                // Marks the body as JSON so the request object is serialized according to this
                // type.
                contentType(ContentType.Application.Json)
                setBody(request)
            }
            // Only the data field of the response envelope is returned; the rest of the wrapper is
            // dropped.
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
        // Same failure rule as updateTaskStatus: any exception becomes null after logging.
        return try {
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
