/*
 * Wires the app's network layer once, as a Kotlin object created on first access. One HTTP client
 * feeds every API wrapper; each wrapper is kept private and handed to its repository, and only the
 * repositories are public. clearTokenCache works on that same client, so it affects requests from
 * every repository.
 */
package com.gr.buirai.di

import com.gr.buirai.api.AuthApi
import com.gr.buirai.api.CatalogApi
import com.gr.buirai.api.ChatApi
import com.gr.buirai.api.HttpClientFactory
import com.gr.buirai.api.ProfileApi
import com.gr.buirai.repository.AuthRepository
import com.gr.buirai.repository.CatalogRepository
import com.gr.buirai.repository.ChatRepository
import com.gr.buirai.repository.PhoneRepositoryImpl
import com.gr.buirai.repository.ProfileRepository
import io.ktor.client.HttpClient
import io.ktor.client.plugins.auth.Auth
import io.ktor.client.plugins.auth.providers.BearerAuthProvider
import io.ktor.client.plugins.plugin

object AppContainer {
    /**
     * Shared by all APIs and the phone repository, so they all share one Auth plugin and its
     * cached tokens.
     */
    private val httpClient = HttpClientFactory.create()

    private val catalogApi = CatalogApi(httpClient)
    val catalogRepository = CatalogRepository(catalogApi)

    private val profileApi = ProfileApi(httpClient)
    val profileRepository = ProfileRepository(profileApi)

    private val chatApi = ChatApi(httpClient)
    val chatRepository = ChatRepository(chatApi)

    private val authApi = AuthApi(httpClient)
    val authRepository = AuthRepository(authApi)

    val phoneRepository = PhoneRepositoryImpl(httpClient)

    fun clearTokenCache() {
        // plugin(Auth) throws if the client has no Auth plugin installed. Clearing makes each
        // bearer provider load its tokens again on the next request.
        httpClient.plugin(Auth).providers
            .filterIsInstance<BearerAuthProvider>()
            .forEach { it.clearToken() }
    }
}
