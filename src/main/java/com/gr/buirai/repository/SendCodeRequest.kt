/*
 * JSON body for the send-code request, holding only the phone number.
 */
package com.gr.buirai.repository

import kotlinx.serialization.Serializable

@Serializable
internal data class SendCodeRequest(
    val phone: String
)
