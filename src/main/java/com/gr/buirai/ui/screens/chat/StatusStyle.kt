package com.gr.buirai.ui.screens.chat

import androidx.compose.ui.graphics.Color

/**
 * Badge colours and label of a project chat's status.
 */
internal data class StatusStyle(val bg: Color, val fg: Color, val label: String)

// 0 new, 1 in progress (START), 2 paused (PAUSE), 3 rejected (REJECT), 4 completed (COMPLETE).
internal fun projectStatusStyle(status: Int): StatusStyle = when (status) {
    1 -> StatusStyle(Color(0xFFE8F1FF), Color(0xFF1D6FE0), "В работе")
    2 -> StatusStyle(Color(0xFFFFF4E0), Color(0xFFE08A00), "На паузе")
    3 -> StatusStyle(Color(0xFFFFEBEE), Color(0xFFC62828), "Отклонён")
    4 -> StatusStyle(Color(0xFFE6F6EA), Color(0xFF2BA24C), "Завершён")
    else -> StatusStyle(Color(0xFFF1F2F4), InkSecondary, "Не начат")
}
