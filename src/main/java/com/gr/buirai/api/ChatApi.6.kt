package com.gr.buirai.api

import com.gr.buirai.logger.Logger
import com.gr.buirai.models.dto.ChatInfoDto
import com.gr.buirai.models.dto.toUi
import com.gr.buirai.models.request.CreateGroupChatRequest
import com.gr.buirai.models.request.ProjectStatusActionDto
import com.gr.buirai.models.request.UpdateProjectStatusRequest
import com.gr.buirai.models.response.ApiResponse
import com.gr.buirai.models.ui.ChatInfoUi
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.patch
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.contentType
import kotlinx.serialization.json.Json

/**
 * Each call returns the mapped chat or null. Failures are logged here, so callers only ever see
 * null, never an exception.
 */
class ChatApi(private val httpClient: HttpClient) {

    suspend fun openOrCreateDirectChat(userId: Int): ChatInfoUi? = try {
        val response = httpClient.post("${HttpClientFactory.baseUrl}/chats/direct/$userId")
        // A body that doesn't decode as ApiResponse<ChatInfoDto> throws, and the catch below turns
        // that into null.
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
        // The body is read as text before the status check so that a non-2xx response can be
        // logged together with its body.
        val bodyText = response.bodyAsText()
        val statusCode = response.status.value
        if (statusCode in 200..299) {
            // Unknown keys are ignored and lenient syntax is accepted, so extra or loosely
            // formatted server fields don't make decoding throw.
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
            setBody(UpdateProjectStatusRequest(action))
        }
        response.body<ApiResponse<ChatInfoDto>>().data.toUi()
    } catch (e: Exception) {
        Logger.e("updateProjectStatus failed: ${e.message}", e)
        null
    }

}
