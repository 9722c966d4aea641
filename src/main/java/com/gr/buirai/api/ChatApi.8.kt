package com.gr.buirai.api

import com.gr.buirai.logger.Logger
import com.gr.buirai.models.dto.AddMembersRequest
import com.gr.buirai.models.dto.ChatMemberRole
import com.gr.buirai.models.dto.ChatMessageDto
import com.gr.buirai.models.dto.toUi
import com.gr.buirai.models.response.ApiResponse
import com.gr.buirai.models.ui.ChatMessageUi
import io.ktor.client.HttpClient
import io.ktor.client.request.patch
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType
import kotlinx.serialization.json.Json

/*
 * This file holds one section of the ChatApi class: the calls that attach a
 * file to a chat, change a member's role, add members, and parse or build
 * chat message and socket addresses. The remaining sections are elsewhere.
 */
class ChatApi(
    private val httpClient: HttpClient
) {

    /* ===================== ATTACHMENTS ===================== */

    suspend fun attachToChat(chatId: Int, attachmentId: Long): Boolean {
        return try {
            val response =
                httpClient.post(
                    "${HttpClientFactory.baseUrl}/api/attachments/attachToChat/$chatId/$attachmentId",
                )
            // Only 2xx counts as success. Thrown exceptions also return false, so callers cannot
            // tell a rejection from a network failure.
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

    private fun parseMessageResponse(
        raw: String,
        myUserId: String
    ): ChatMessageUi? {
        Logger.e("sendMessage: rawBody=$raw")

        // Unknown keys are ignored, so extra server fields do not make either decode attempt fail.
        val json = Json {
            ignoreUnknownKeys = true
            isLenient = true
        }

        // The server may wrap the message in an ApiResponse or send it bare
        val dto =
            runCatching {
                // The wrapped ApiResponse shape is tried first. If it fails to parse, or parses
                // with null data, the raw body is decoded again as a bare ChatMessageDto.
                json.decodeFromString(
                    ApiResponse.serializer(ChatMessageDto.serializer()),
                    raw
                ).data
            }.getOrNull()
                ?: runCatching {
                    json.decodeFromString(ChatMessageDto.serializer(), raw)
                }.getOrNull()

        // This returns null when neither shape decodes, so callers must handle a missing message.
        return dto?.toUi(myUserId)
    }

    /* ===================== WEBSOCKET ===================== */

    private fun buildChatWsUrl(chatId: Int): String {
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

            // The role is sent as the enum constant's name, so renaming a ChatMemberRole constant
            // changes the wire value.
            val body = "{\"role\":\"${role.name}\"}"

            val response = httpClient.patch(
                "${HttpClientFactory.baseUrl}/chats/$chatId/members/$userId/role"
            ) {
                contentType(ContentType.Application.Json)
                setBody(body)
            }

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
}
