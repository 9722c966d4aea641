/*
 * Holds the current access and refresh tokens in memory and reports each change to one optional
 * listener. Every setter and clear go through setTokens.
 */
package com.gr.buirai.api

object AuthTokenStore {
    private var accessTokenValue: String? = null
    private var refreshTokenValue: String? = null

    /** Called whenever tokens are set or cleared. */
    var onTokensChanged: ((accessToken: String?, refreshToken: String?) -> Unit)? = null

    var accessToken: String?
        get() = accessTokenValue
        set(value) { setTokens(value, refreshTokenValue) }

    var refreshToken: String?
        get() = refreshTokenValue
        set(value) { setTokens(accessTokenValue, value) }

    /** Alias for [accessToken]. */
    var token: String?
        get() = accessToken
        set(value) { accessToken = value }

    fun setTokens(accessToken: String?, refreshToken: String?) {
        accessTokenValue = accessToken
        refreshTokenValue = refreshToken
        // Runs after both fields are assigned, so the listener sees consistent values.
        onTokensChanged?.invoke(accessToken, refreshToken)
    }

    fun clear() {
        setTokens(null, null)
    }
}
