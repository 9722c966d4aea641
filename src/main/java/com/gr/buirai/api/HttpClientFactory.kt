/*
 * Builds Ktor clients for the backend at baseUrl that attach bearer tokens from AuthTokenStore and
 * renew them when a request gets a 401. The Auth plugin in create() loads the stored pair and
 * keeps it off auth endpoints. On refresh it lets callers through refreshMutex one at a time and
 * posts the refresh token through a separate lazily built client that has no Auth plugin. New
 * tokens are written back to AuthTokenStore, and a failed refresh clears it.
 */
package com.gr.buirai.api

import com.gr.buirai.models.dto.TokenPairDto
import com.gr.buirai.models.request.RefreshRequest
import com.gr.buirai.models.response.ApiResponse
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.plugins.auth.Auth
import io.ktor.client.plugins.auth.providers.BearerTokens
import io.ktor.client.plugins.auth.providers.bearer
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.plugins.logging.LogLevel
import io.ktor.client.plugins.logging.Logging
import io.ktor.client.plugins.websocket.WebSockets
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.contentType
import io.ktor.serialization.kotlinx.json.json
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.json.Json

object HttpClientFactory {

    private const val BASE_URL = "https://203.0.113.10:8080"

    /**
     * The backend address: the "buirai.baseUrl" system property, else [BASE_URL]. Read on every call.
     */
    @get:JvmName("baseUrlSetting")
    val baseUrl: String
        get() = System.getProperty("buirai.baseUrl")?.takeIf { it.isNotBlank() } ?: BASE_URL

    /**
     * ✅ Prevents refreshing N times at once (many 401s in parallel).
     */
    private val refreshMutex = Mutex()

    /**
     * ✅ MUST be separate client without Auth plugin.
     * Otherwise: refresh  401 → try refresh again → infinite loop.
     */
    private val refreshHttpClient: HttpClient by lazy {
        // Built once on first use. Only refresh calls go through it, so a 401 from /auth/refresh
        // ends in the catch below instead of starting another refresh.
        HttpClient {
            install(ContentNegotiation) {
                // Unknown response fields are ignored, and fields left at their defaults are
                // dropped from request bodies.
                json(
                    Json {
                        ignoreUnknownKeys = true
                        isLenient = true
                        encodeDefaults = false
                    }
                )
            }
            install(Logging) {
                logger = httpLogger()
                level = LogLevel.HEADERS
                sanitizeHeader { header -> header == HttpHeaders.Authorization }
            }
        }
    }

    /**
     * Each call returns a new client, but all of them share refreshMutex and AuthTokenStore, so
     * refreshes stay coordinated across clients.
     */
    fun create(): HttpClient {
        return HttpClient {

            install(Auth) {
                bearer {

                    loadTokens {
                        val access = AuthTokenStore.accessToken
                        val refresh = AuthTokenStore.refreshToken

                        // Both tokens must be non-blank, or no pair is loaded.
                        if (!access.isNullOrBlank() && !refresh.isNullOrBlank()) {
                            BearerTokens(access, refresh)
                        } else null
                    }

                    // ✅ Do not add Authorization to auth endpoints
                    sendWithoutRequest { request ->
                        val url = request.url.toString()
                        // Returning false keeps the token off these requests up front. The match
                        // is by substring on the whole URL, query included.
                        !url.contains("/auth/login") &&
                                !url.contains("/auth/register") &&
                                !url.contains("/auth/refresh")
                    }

                    refreshTokens {

                        // Prefers the refresh token of the pair that just failed and falls back to
                        // the stored one.
                        val currentRefresh = oldTokens?.refreshToken?: AuthTokenStore.refreshToken

                        if (currentRefresh.isNullOrBlank()) {
                            AuthTokenStore.clear()
                            return@refreshTokens null
                        }

                        // Callers that got 401 at the same time wait here in turn.
                        refreshMutex.withLock {

                            // ✅ If updated another way (another request refreshed) — take from memory
                            val alreadyAccess = AuthTokenStore.accessToken
                            val alreadyRefresh = AuthTokenStore.refreshToken

                            // If the store holds a refresh token other than the one that failed
                            // (store has B, this caller failed with A), a caller ahead in the lock
                            // already renewed, so that pair is reused without another request.
                            if (!alreadyRefresh.isNullOrBlank() &&
                                alreadyRefresh != currentRefresh &&
                                !alreadyAccess.isNullOrBlank()
                            ) return@refreshTokens BearerTokens(alreadyAccess, alreadyRefresh)

                            try {

                                val response = refreshHttpClient.post("$baseUrl/auth/refresh") {
                                    contentType(ContentType.Application.Json)
                                    // Uses the stored token while one exists, or currentRefresh if
                                    // the store was cleared while this caller waited.
                                    setBody(RefreshRequest(refreshToken = alreadyRefresh ?: currentRefresh))
                                }

                                // A body that fails to parse throws and, like a network error,
                                // ends in the Throwable catch, which clears the store.
                                val apiResponse = response.body<ApiResponse<TokenPairDto>>()
                                val tokens = apiResponse.data

                                // ✅ Save new tokens
                                AuthTokenStore.setTokens(tokens.accessToken, tokens.refreshToken)

                                BearerTokens(
                                    accessToken = tokens.accessToken,
                                    refreshToken = tokens.refreshToken
                                )

                            } catch (e: CancellationException) {
                                // ✅ The caller went away — the tokens stay
                                throw e
                            } catch (e: Throwable) {
                                // ✅ Refresh did not work — log out
                                AuthTokenStore.clear()
                                // Null means no new tokens, so the request is not retried with a
                                // new pair.
                                null
                            }
                        }
                    }
                }
            }

            install(Logging) {
                logger = httpLogger()
                level = LogLevel.HEADERS
                sanitizeHeader { header -> header == HttpHeaders.Authorization }
            }

            install(ContentNegotiation) {
                json(
                    Json {
                        ignoreUnknownKeys = true
                        isLenient = true
                        encodeDefaults = false
                    }
                )
            }

            // Only clients from create() get the WebSockets plugin.
            install(WebSockets)
        }
    }

    /**
     * The property's JVM getter is renamed to baseUrlSetting so this function's signature does not
     * clash with it.
     */
    fun getBaseUrl(): String = baseUrl
}
