/*
 * Wraps the AuthApi login, registration and username-check calls so that each returns a Result
 * instead of throwing, because any Exception is caught and returned as Result.failure. Every
 * method trims and lowercases the username first, so " Alice " and "alice" reach the server as the
 * same value. Login and registration both yield the server's TokenPairDto on success.
 */
package com.gr.buirai.repository

import com.gr.buirai.api.AuthApi
import com.gr.buirai.models.dto.TokenPairDto
import com.gr.buirai.models.request.LoginRequest
import com.gr.buirai.models.request.RegisterRequest

class AuthRepository(
    private val authApi: AuthApi
) {
    suspend fun login(username: String, password: String): Result<TokenPairDto> {
        return try {
            val response = authApi.login(
                LoginRequest(
                    username.trim().lowercase(),
                    password
                )
            )
            Result.success(response)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    suspend fun register(
        name: String,
        username: String,
        password: String,
        specialization: String,
        phone: String
    ): Result<TokenPairDto> {
        return try {
            // The other text fields are only trimmed and keep their case, while the password is
            // passed exactly as typed.
            val response = authApi.register(
                RegisterRequest(
                    username.trim().lowercase(),
                    password,
                    name.trim(),
                    specialization.trim(),
                    phone.trim()
                )
            )
            Result.success(response)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    suspend fun checkUsername(username: String): Result<Boolean> {
        return try {
            val response = authApi.checkUsername(username.trim().lowercase())
            // Only the availability flag is kept from the response.
            Result.success(response.available)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
}
