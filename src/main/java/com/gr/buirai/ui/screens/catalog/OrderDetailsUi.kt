package com.gr.buirai.ui.screens.catalog

/**
 * Order shown on screen; price, deadline, authorId and authorAvatarUrl may be null.
 */
data class OrderDetailsUi(
    val id: String,
    val title: String,
    val author: String,
    val authorId: Int? = null,
    val authorAvatarUrl: String? = null,
    val description: String,
    val specializations: List<String>,
    val level: String,
    val date: String,
    val responses: String,
    val isMine: Boolean = false,
    val price: String? = null,
    val deadline: String? = null
)
