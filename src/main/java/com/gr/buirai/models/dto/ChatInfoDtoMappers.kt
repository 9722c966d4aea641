/*
 * Converts a chat DTO into its UI model and builds the caption under the title: type 1 gets a
 * relative last-seen text, and other types get a member count. formatLastSeen reads the timestamp
 * in the device's time zone and measures it against the current clock, so the same input gives
 * different text over time.
 */
package com.gr.buirai.models.dto

import com.gr.buirai.models.ui.ChatInfoUi
import com.gr.buirai.models.ui.Order
import kotlinx.datetime.Clock
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toInstant

fun ChatInfoDto.toUi(): ChatInfoUi = ChatInfoUi(
    chatId = id.toIntOrNull() ?: 0,
    title = name,
    supTitle = if (type == 1) formatLastSeen(lastSeen) else "$membersCount участников",
    type = type,
    projectStatus = projectStatus,
    order = orderDto?.toUi(),
    members = members.map { it.toUi() },
    avatarsAttachment = avatarsAttachment
)

fun formatLastSeen(lastSeen: String?): String {
    if (lastSeen.isNullOrBlank() || lastSeen.equals("null", ignoreCase = true)) return ""

    // "yyyy-MM-dd HH:mm" -> ISO form with seconds
    val clean = lastSeen.trim().replace(' ', 'T').let {
        // Sixteen characters means minutes without seconds, so ":00" is added for the ISO parser.
        if (it.length == 16) "$it:00" else it
    }
    // Unparseable input returns an empty string, the same as null.
    val then = runCatching { LocalDateTime.parse(clean) }.getOrNull() ?: return ""

    val thenMoment = then.toInstant(TimeZone.currentSystemDefault())
    val diff = Clock.System.now() - thenMoment
    val minutes = diff.inWholeSeconds / 60
    val hours = minutes / 60
    val days = hours / 24

    // A timestamp in the future gives negative minutes, which land in the first branch.
    val text = when {
        minutes < 1  -> "только что"
        minutes < 60 -> "$minutes мин назад"
        // From one hour up to 24 hours, the caption shows the clock time instead of the elapsed
        // time.
        hours < 24   -> "в ${then.hour.toString().padStart(2, '0')}:${then.minute.toString().padStart(2, '0')}"
        else         -> "${then.dayOfMonth.toString().padStart(2, '0')}.${then.monthNumber.toString().padStart(2, '0')}.${then.year}"
    }
    return "был(а) $text"
}
