package com.gr.buirai.api

import com.gr.buirai.logger.Logger
import com.gr.buirai.models.dto.AttachmentDto
import com.gr.buirai.models.dto.ChatInfoDto
import com.gr.buirai.models.dto.toUi
import com.gr.buirai.models.request.UploadChatAttachment
import com.gr.buirai.models.response.ApiResponse
import com.gr.buirai.models.ui.ChatInfoUi
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.forms.MultiPartFormDataContent
import io.ktor.client.request.forms.formData
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.Headers
import io.ktor.http.HttpHeaders
import io.ktor.http.contentType
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json

class ChatApi(private val httpClient: HttpClient) {
    suspend fun createProjectFromResponseChat(chatId: Int): ChatInfoUi? {
        return try {
            val response: ApiResponse<ChatInfoDto> =
                httpClient.post(
                    HttpClientFactory.baseUrl + "/chats/$chatId/project"
                ) {
                    contentType(ContentType.Application.Json)
                    setBody("{}")
                }.body()
            response.data.toUi()
        } catch (e: Exception) {
            // Network and decoding failures both end here and yield null.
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
            // Encoding as a JSON string yields a quoted, escaped literal, so say "hi" becomes "say
            // \"hi\"" and cannot break the hand-built body.
            val escapedText = json.encodeToString(String.serializer(), text)
            val body = buildString {
                append("""{"rating":$rating,"text":$escapedText""")
                // When revieweeId is null the key is left out entirely rather than sent as null.
                if (revieweeId != null) append(""","revieweeId":$revieweeId""")
                append("}")
            }
            val response = httpClient.post(
                HttpClientFactory.baseUrl + "/chats/$chatId/reviews"
            ) {
                contentType(ContentType.Application.Json)
                setBody(body)
            }
            // Any non-2xx status gives false, the same as a thrown exception.
            response.status.value in 200..299
        } catch (e: Exception) {
            Logger.e("submitReview failed: ${e.message}", e)
            false
        }
    }

    /**
     * Unlike the other calls here, this one throws on a non-2xx status or an undecodable body
     * instead of returning a fallback.
     */
    suspend fun uploadAttachment(attachment: UploadChatAttachment): AttachmentDto {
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
                                // The file name sits inside a quoted parameter, so only the
                                // sanitized name is used.
                                append(HttpHeaders.ContentDisposition, "filename=\"$safeFileName\"")
                                append(HttpHeaders.ContentType, attachment.contentType)
                            }
                        )
                    }
                )
            )
        }
        // The body is read before the status check so the error message can include it.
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
            // If this decode also fails, the exception reaches the caller.
            json.decodeFromString(AttachmentDto.serializer(), rawBody)
        }
    }
}
