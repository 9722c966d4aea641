/*
 * Keeps an access and refresh token pair in one private SharedPreferences file, and reads, writes
 * and clears both keys together. getStoredAuth returns a pair only when both strings are present
 * and not blank, so a lone or blank token reads the same as no login. The single-key helpers treat
 * the access token as the key and work through the pair methods.
 */
package com.gr.buirai.auth

import android.content.Context
import android.content.SharedPreferences

object AuthStorage {
    private const val PREFS_NAME = "auth_prefs"
    private const val KEY_ACCESS_TOKEN = "access_token"
    private const val KEY_REFRESH_TOKEN = "refresh_token"

    fun getStoredAuth(context: Context): StoredAuth? {
        val prefs: SharedPreferences =
            context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        val access = prefs.getString(KEY_ACCESS_TOKEN, null)?.takeIf { it.isNotBlank() }
        val refresh = prefs.getString(KEY_REFRESH_TOKEN, null)?.takeIf { it.isNotBlank() }
        return if (access != null && refresh != null) {
            StoredAuth(access, refresh)
        } else {
            null
        }
    }

    fun saveAuth(context: Context, accessToken: String, refreshToken: String) {
        val prefs: SharedPreferences =
            context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        // Both puts share one editor, so in memory the two tokens change together; apply() writes
        // to disk in the background.
        prefs.edit()
            .putString(KEY_ACCESS_TOKEN, accessToken)
            .putString(KEY_REFRESH_TOKEN, refreshToken)
            .apply()
    }

    fun clearAuth(context: Context) {
        val prefs: SharedPreferences =
            context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        prefs.edit()
            .remove(KEY_ACCESS_TOKEN)
            .remove(KEY_REFRESH_TOKEN)
            .apply()
    }

    // Single-token helpers built on the access/refresh token pair.
    fun getStoredKey(context: Context): String? = getStoredAuth(context)?.accessToken

    fun saveKey(context: Context, key: String) {
        // A stored pair is needed to supply the refresh token, so with nothing stored this call
        // saves nothing.
        val existing = getStoredAuth(context)
        if (existing != null) {
            saveAuth(context, accessToken = key, refreshToken = existing.refreshToken ?: return)
        }
    }

    /**
     * Removes both tokens, not only the access token.
     */
    fun clearKey(context: Context) {
        clearAuth(context)
    }
}
