/*
 * Checks how ApiResponse<Boolean> decodes the server's envelope: a present data field, and an
 * error given as an object with a message, as a plain string, or as an object without a message.
 * When data is missing, reading it throws, with the error's text or with a fixed message if there
 * is no error.
 */
package com.gr.buirai.models

import com.gr.buirai.models.response.ApiResponse
import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class ApiResponseTest {
    /**
     * ignoreUnknownKeys keeps an unexpected field in a reply from failing the decode.
     */
    private val json = Json { ignoreUnknownKeys = true }

    private fun decode(text: String) = json.decodeFromString<ApiResponse<Boolean>>(text)

    @Test
    fun dataAndErrorMessages() {
        val ok = decode("""{"data":true}""")
        assertEquals(true, ok.data)
        assertNull(ok.errorMessage)

        assertEquals("Логин уже занят", decode("""{"error":{"message":"Логин уже занят"}}""").errorMessage)
        assertEquals("boom", decode("""{"error":"boom"}""").errorMessage)
        // An error object without a message is kept as its raw JSON text.
        assertEquals("""{"code":7}""", decode("""{"error":{"code":7}}""").errorMessage)

        // Missing data throws with the error's text.
        val failure = runCatching { decode("""{"error":{"message":"Нет доступа"}}""").data }
        assertEquals("Нет доступа", failure.exceptionOrNull()?.message)
        // With neither data nor error, reading data throws this fixed message.
        assertEquals("Response does not contain data", runCatching { decode("{}").data }.exceptionOrNull()?.message)
    }
}
