/*
 * Calls the server's authentication endpoints through a shared Ktor HttpClient, building each URL
 * from HttpClientFactory.baseUrl. Every method decodes the reply as an ApiResponse envelope and
 * returns only its data field. login and register yield a token pair, and refresh trades the
 * refresh token from that pair for a new one.
 */
package com.gr.buirai.api

import com.gr.buirai.models.dto.CheckUsernameResponse
import com.gr.buirai.models.dto.TokenPairDto
import com.gr.buirai.models.request.LoginRequest
import com.gr.buirai.models.request.RefreshRequest
import com.gr.buirai.models.request.RegisterRequest
import com.gr.buirai.models.response.ApiResponse
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType

class AuthApi(private val httpClient: HttpClient) {

    /** POST /auth/login — returns access + refresh tokens. */
    suspend fun login(request: LoginRequest): TokenPairDto =
        httpClient.post("${HttpClientFactory.baseUrl}/auth/login") {
            // Declares the body as JSON so the request object is serialized with that content
            // type.
            contentType(ContentType.Application.Json)
            setBody(request)
        }.body<ApiResponse<TokenPairDto>>().data

    /** POST /auth/register — returns access + refresh tokens. */
    suspend fun register(request: RegisterRequest): TokenPairDto =
        httpClient.post("${HttpClientFactory.baseUrl}/auth/register") {
            contentType(ContentType.Application.Json)
            setBody(request)
        }.body<ApiResponse<TokenPairDto>>().data

    /** POST /auth/refresh — exchanges a refresh token for a new token pair. */
    suspend fun refresh(refreshToken: String): TokenPairDto =
        httpClient.post("${HttpClientFactory.baseUrl}/auth/refresh") {
            contentType(ContentType.Application.Json)
            // The bare token string is wrapped in RefreshRequest so the body is sent as a JSON
            // object rather than a plain string.
            setBody(RefreshRequest(refreshToken))
        }.body<ApiResponse<TokenPairDto>>().data

    /** GET /auth/check-username?username=... */
    suspend fun checkUsername(username: String): CheckUsernameResponse =
        httpClient.get("${HttpClientFactory.baseUrl}/auth/check-username") {
            // The username travels as a URL query parameter with no request body, so no content
            // type is set.
            parameter("username", username)
        }.body<ApiResponse<CheckUsernameResponse>>().data
}
