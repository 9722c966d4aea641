/*
 * Declares sending a code to a phone and then verifying it, as Results.
 */
package com.gr.buirai.repository

interface PhoneRepository {
    suspend fun sendCode(phone: String): Result<Unit>

    suspend fun verifyCode(phone: String, code: String): Result<Unit>
}
