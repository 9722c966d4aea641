/*
 * Requests a one-time code for a phone number, then submits that phone and code for checking, each
 * as a JSON POST under the shared base URL. runCatching turns network errors and rejected statuses
 * into a failed Result instead of a throw.
 */
package com.gr.buirai.repository

import com.gr.buirai.api.HttpClientFactory
import io.ktor.client.HttpClient
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType
import io.ktor.http.isSuccess

class PhoneRepositoryImpl(
    private val httpClient: HttpClient
) : PhoneRepository {

    override suspend fun sendCode(phone: String): Result<Unit> = runCatching {
        val response = httpClient.post(
            "${HttpClientFactory.baseUrl}/auth/phone/send-code"
        ) {
            contentType(ContentType.Application.Json)
            setBody(SendCodeRequest(phone = phone))
        }
        // Any status outside 200–299 fails. For example, a 429 gives an IllegalArgumentException
        // whose message ends in HTTP 429.
        if (!response.status.isSuccess()) {
            throw IllegalArgumentException("Не удалось отправить код: HTTP ${response.status.value}")
        }
    }

    override suspend fun verifyCode(phone: String, code: String): Result<Unit> = runCatching {
        val response = httpClient.post(
            "${HttpClientFactory.baseUrl}/auth/phone/verify-code"
        ) {
            contentType(ContentType.Application.Json)
            setBody(VerifyCodeRequest(phone = phone, code = code))
        }
        // Same status rule applies here, and the response body is never read.
        if (!response.status.isSuccess()) {
            throw IllegalArgumentException("Код не подтвержден: HTTP ${response.status.value}")
        }
    }
}
