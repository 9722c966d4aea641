/*
 * Chat member for display; lastSeen defaults to a fixed label.
 */
package com.gr.buirai.models.ui

data class ChatUserUi(
    val id: Int,
    val name: String,
    val specialization: String?,
    val avatarUrl: String?,
    val lastSeen: String? = "был(а) Давно"
)
