/*
 * Converts a UI chat model to its DTO, filling in fields the UI model lacks: the project id comes
 * from the subtitle and the timestamps from the current clock.
 */
package com.gr.buirai.models.ui

import com.gr.buirai.models.dto.ChatIconType
import com.gr.buirai.models.dto.ChatInfoDto

import kotlinx.datetime.Clock
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime

fun ChatInfoUi.toDto(): ChatInfoDto {
    // The project number is taken from the digits in the subtitle
    val projectId = supTitle.filter { it.isDigit() }.toIntOrNull() ?: 0
    // The time is read once, so both timestamp arguments below carry the same local time string.
    val now = Clock.System.now().toLocalDateTime(TimeZone.currentSystemDefault())
    return ChatInfoDto(
        chatId.toString(),
        title,
        "",
        ChatIconType.PERSON,
        now.toString(),
        projectId,
        type,
        projectStatus,
        order?.toDto(),
        now.toString(),
        members.map { it.toDto() },
        avatarsAttachment,
    )
}
