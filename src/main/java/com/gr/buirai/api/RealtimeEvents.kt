/*
 * Converts text frames from a client WebSocket into UI realtime events and hands them to a flow
 * collector, one frame at a time, until the session's incoming channel closes.
 */
package com.gr.buirai.api

import com.gr.buirai.models.dto.ChatMessageDto
import com.gr.buirai.models.dto.ChatRealtimeEventDto
import com.gr.buirai.models.dto.toUi
import com.gr.buirai.models.ui.ChatRealtimeEventUi
import io.ktor.client.plugins.websocket.DefaultClientWebSocketSession
import io.ktor.websocket.Frame
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.serialization.json.Json

/**
 * Слушает каждый входящий Text-фрейм и разбирает как конверт
 * [ChatRealtimeEventDto], а если не вышло — как одиночное сообщение
 * [ChatMessageDto], оборачивая его в [ChatRealtimeEventUi.MessageCreated].
 */
internal suspend fun DefaultClientWebSocketSession.collectRealtimeEvents(
    myUserId: String,
    collector: FlowCollector<ChatRealtimeEventUi>,
    json: Json,
) {
    // Each emit suspends, so a slow collector holds back reading of the next frame.
    for (frame in incoming) {
        // Binary and control frames are skipped.
        if (frame !is Frame.Text) continue
        val text = frame.data.decodeToString()
        // runCatching turns a decoding exception into null, so a malformed envelope sends the text
        // on to the fallback branch.
        val envelope = runCatching { json.decodeFromString(ChatRealtimeEventDto.serializer(), text) }.getOrNull()?.toUi(myUserId)
        if (envelope != null) {
            collector.emit(envelope)
        } else {
            // Text that fits neither shape is dropped without emitting anything.
            val message = runCatching { json.decodeFromString(ChatMessageDto.serializer(), text) }.getOrNull()
            if (message != null) collector.emit(ChatRealtimeEventUi.MessageCreated(message.toUi(myUserId)))
        }
    }
}
