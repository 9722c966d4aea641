/*
 * Decodes a response holding either a payload under "data" or an error element, exposing the
 * payload or failing with the error text.
 */
package com.gr.buirai.models.response

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive

@Serializable
data class ApiResponse<out T>(
    @SerialName("data") private val rawData: @UnsafeVariance T? = null,
    val error: JsonElement? = null,
) {
    /**
     * A missing or null payload throws IllegalStateException, preferring errorMessage over a
     * generic text.
     */
    val data: T
        get() = rawData ?: throw IllegalStateException(
            errorMessage ?: "Response does not contain data",
        )

    // Error text from a plain value, or from the "message" field of an error object.
    val errorMessage: String?
        get() {
            val errorValue = error ?: return null
            // Objects whose "message" is absent or JSON null fall back to their whole JSON text,
            // and arrays do the same.
            return when (errorValue) {
                is JsonPrimitive -> errorValue.contentOrNull
                is JsonObject -> errorValue["message"]?.jsonPrimitive?.contentOrNull ?: errorValue.toString()
                else -> errorValue.toString()
            }
        }
}
