package com.gr.buirai.models.ui

import kotlinx.serialization.Serializable

/**
 * Роль автора сообщения:
 *
 * CLIENT — сообщение отправлено заказчиком
 *
 * FREELANCER — сообщение отправлено фрилансером
 */
@Serializable
enum class MessageAuthorRole {
    /**
     * Serialized by name, so renaming a constant changes its serialized value.
     */
    CLIENT,
    FREELANCER
}
