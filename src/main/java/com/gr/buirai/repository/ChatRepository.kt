/*
 * Wraps ChatApi calls for chats, members, messages, attachments, project status, reviews and tasks
 * in Kotlin Result values. Each suspend method catches any Exception from the API, or from
 * mapping, and returns Result.failure. Most methods that get a null or false from the API turn it
 * into a failure with a fixed message. observeRealtimeEvents is the one exception: it hands back
 * the API Flow directly. The class keeps no state besides the ChatApi reference, and the avatar
 * upload and delete methods chain several API calls in a fixed order.
 */
package com.gr.buirai.repository

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Group
import androidx.compose.material.icons.filled.Person

import com.gr.buirai.api.ChatApi
import com.gr.buirai.models.dto.ChatMemberRole
import com.gr.buirai.models.dto.ChatMessageDto
import com.gr.buirai.models.dto.CreateTaskRequest
import com.gr.buirai.models.dto.toUi
import com.gr.buirai.models.dto.UpdateCheckListItemRequest
import com.gr.buirai.models.dto.UpdateTaskStatusRequest
import com.gr.buirai.models.request.ProjectStatusActionDto
import com.gr.buirai.models.request.UploadChatAttachment
import com.gr.buirai.models.ui.ChatInfoUi
import com.gr.buirai.models.ui.ChatMemberUi
import com.gr.buirai.models.ui.ChatMessageUi
import com.gr.buirai.models.ui.ChatRealtimeEventUi
import com.gr.buirai.models.ui.ChatUi
import com.gr.buirai.models.ui.ChatUserUi
import com.gr.buirai.models.ui.TaskUI

import kotlinx.coroutines.flow.Flow

/**
 * Has no mutable fields, so every method's outcome depends only on its arguments and on what
 * chatApi returns.
 */
class ChatRepository(
    private val chatApi: ChatApi,
) {
    /**
     * Returns the UI chats in API order, together with a map from chat id to that chat's recent
     * message DTOs. For example, chats 1 with [m1, m2] and 2 with an empty list give the map
     * {1=[m1, m2]}. If two chats share an id, associate keeps the later one's messages.
     */
    suspend fun getChats(): Result<Pair<List<ChatUi>, Map<Int, List<ChatMessageDto>>>> {
        return try {
            val chatsDto = chatApi.getChats()
            val chats = chatsDto.map {
                it.toUi(
                    personIcon = Icons.Default.Person,
                    groupIcon = Icons.Default.Group,
                )
            }
            // Chats whose recentMessages is null or empty are left out of the map, so callers must
            // read a missing key as "no recent messages".
            val recentMessages = chatsDto
                .filter { !it.recentMessages.isNullOrEmpty() }
                .associate { it.id to it.recentMessages!! }
            Result.success(chats to recentMessages)
        } catch (e: Exception) {
            // A failure while fetching or while mapping any single chat fails the whole call, so a
            // partial list is never returned.
            Result.failure(e)
        }
    }


    suspend fun getChatInfo(chatId: Int) : Result<ChatInfoUi> {
        return try {
            val info = chatApi.getChatInfo(chatId)
            // A null from the API becomes a failure, so a success here always carries a non-null
            // ChatInfoUi.
            if (info != null) Result.success(info) else Result.failure(Exception("Chat info not found"))
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    suspend fun getChatMembers(chatId: Int): Result<List<ChatMemberUi>> {
        return try {
            Result.success(chatApi.getChatMembers(chatId))
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    suspend fun removeMember(chatId: Int, userId: Int): Result<Boolean> {
        return try {
            // The API's Boolean is wrapped as is, so false still arrives as Result.success(false).
            // Callers must check both the Result and the value. removeMember, deleteMessage,
            // deleteChat, updateMemberRole and addMembers all follow this pattern.
            Result.success(chatApi.removeMember(chatId, userId))
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    suspend fun deleteMessage(chatId: Int, messageId: Long): Result<Boolean> {
        return try {
            Result.success(chatApi.deleteMessage(chatId, messageId))
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    suspend fun searchUsers(query: String): Result<List<ChatUserUi>> {
        return try {
            Result.success(chatApi.searchUsers(query))
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    suspend fun getMessages(
        chatId: Int,
        myUserId: String,
        before: String? = null,
    ): Result<List<ChatMessageUi>> {
        return try {
            // before is forwarded unchanged, including null.
            Result.success(chatApi.getMessages(chatId = chatId, myUserId = myUserId, before = before))
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Unlike the other methods, there is no try or Result wrapper here, so any error the API flow
     * emits reaches the collector.
     */
    fun observeRealtimeEvents(
        chatId: Int,
        myUserId: String,
    ): Flow<ChatRealtimeEventUi> {
        return chatApi.observeRealtimeEvents(chatId = chatId, myUserId = myUserId)
    }

    suspend fun getChatMedia(chatId: Int): Result<List<String>> {
        return try {
            Result.success(chatApi.getChatMedia(chatId))
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    suspend fun getChatFiles(chatId: Int): Result<List<String>> {
        return try {
            Result.success(chatApi.getChatFiles(chatId))
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    suspend fun getChatLinks(chatId: Int): Result<List<String>> {
        return try {
            Result.success(chatApi.getChatLinks(chatId))
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    suspend fun sendMessage(
        chatId: Int,
        text: String?,
        myUserId: String,
        attachment: UploadChatAttachment? = null,
    ): Result<ChatMessageUi> {
        return try {
            // text may be null. Text and attachment are both forwarded as given, and only a null
            // message from the API counts as failure.
            val message = chatApi.sendMessage(chatId = chatId, text = text, myUserId = myUserId, attachment = attachment)
            if (message != null) Result.success(message) else Result.failure(Exception("Failed to send message"))
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    suspend fun sendSystemMessage(
        chatId: Int,
        text: String,
        myUserId: String,
    ): Result<ChatMessageUi> {
        return try {
            val message = chatApi.sendSystemMessage(chatId = chatId, text = text, myUserId = myUserId)
            if (message != null) Result.success(message) else Result.failure(Exception("Failed to send system message"))
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    suspend fun updateChatAvatar(
        chatId: Int,
        uploadChatAttachment: UploadChatAttachment,
    ): Result<ChatInfoUi> {
        // Steps must run in this order because attachToChat needs the id that only the upload
        // returns.
        return try {
            // 1) загружаем файл -> получаем attachment object
            val uploadedAttachment = chatApi.uploadAttachment(uploadChatAttachment)

            // 2) линкуем к чату (нужен uploadedAttachment.id)
            val ok = chatApi.attachToChat(chatId, uploadedAttachment.id)
            // This return leaves the whole function from inside try and skips the info refresh.
            // The uploaded attachment is not touched by this method.
            if (!ok) return Result.failure(Exception("Failed to attach photo to chat"))

            // 3) актуальная инфа чата
            val info = chatApi.getChatInfo(chatId)
            // A null refresh yields failure even though the upload and attach have already taken
            // effect on the API side.
            if (info == null) Result.failure(Exception("Failed to refresh chat after upload")) else Result.success(info)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }


    suspend fun deleteChat(chatId: Int): Result<Boolean> {
        return try {
            Result.success(chatApi.deleteChat(chatId))
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    suspend fun openOrCreateDirectChat(userId: Int): Result<ChatInfoUi> {
        return try {
            val info = chatApi.openOrCreateDirectChat(userId)
            if (info != null) Result.success(info) else Result.failure(Exception("Failed to open direct chat"))
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    suspend fun createGroupChat(
        name: String,
        userIds: List<Int>,
        orderId: Int? = null,
    ): Result<ChatInfoUi> {
        return try {
            // orderId is optional and is forwarded even when null.
            val info = chatApi.createGroupChat(
                name,
                userIds,
                orderId,
            )
            if (info != null) Result.success(info) else Result.failure(Exception("Failed to create group chat"))
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    suspend fun updateProjectStatus(
        chatId: Int,
        action: ProjectStatusActionDto,
    ): Result<ChatInfoUi> {
        return try {
            val info = chatApi.updateProjectStatus(chatId, action)
            if (info != null) Result.success(info) else Result.failure(Exception("Failed to update project status"))
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    suspend fun submitReview(
        chatId: Int,
        rating: Int,
        text: String,
        revieweeId: Int? = null,
    ): Result<Unit> {
        return try {
            val success = chatApi.submitReview(
                chatId,
                rating,
                text,
                revieweeId,
            )
            // Unlike removeMember and similar calls, a false from the API becomes a failure here,
            // and success carries only Unit.
            if (success) Result.success(Unit) else Result.failure(Exception("Failed to submit review"))
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    suspend fun createProjectFromResponseChat(chatId: Int): Result<ChatInfoUi> {
        return try {
            val info = chatApi.createProjectFromResponseChat(chatId)
            if (info != null) Result.success(info) else Result.failure(Exception("Failed to create project from response chat"))
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    suspend fun updateMemberRole(
        chatId: Int,
        userId: Int,
        role: ChatMemberRole,
    ): Result<Boolean> {
        return try {
            // role is passed straight to the API, and any Boolean outcome is returned as a
            // success.
            Result.success(chatApi.updateMemberRole(chatId, userId, role))
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    suspend fun addMembers(
        chatId: Int,
        userIds: List<Int>,
    ): Result<Boolean> = try {
        // Same pattern as removeMember, written as an expression body.
        Result.success(chatApi.addMembers(chatId, userIds))
    } catch (e: Exception) {
        Result.failure(e)
    }

    suspend fun getTasks(chatId: Int, myUserId: String): Result<List<TaskUI>> {
        return try {
            // Every task DTO is converted with the caller's myUserId. One failed conversion fails
            // the whole list.
            Result.success(chatApi.getTasks(chatId).map { it.toUi(myUserId) })
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    suspend fun createTask(
        chatId: Int,
        request: CreateTaskRequest,
        myUserId: String,
    ): Result<TaskUI> {
        return try {
            val task = chatApi.createTask(chatId, request)
            // A null task becomes a failure; otherwise the returned DTO is mapped with myUserId.
            if (task == null) Result.failure(Exception("Failed to create task")) else Result.success(task.toUi(myUserId))
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    suspend fun updateTaskStatus(
        chatId: Int,
        taskId: String,
        request: UpdateTaskStatusRequest,
        myUserId: String,
    ): Result<TaskUI> {
        return try {
            val task = chatApi.updateTaskStatus(chatId, taskId, request)
            // Returns the task as the API sends it back after the status change, not the request
            // applied locally.
            if (task == null) Result.failure(Exception("Failed to update task")) else Result.success(task.toUi(myUserId))
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    suspend fun updateCheckListItem(
        chatId: Int,
        taskId: String,
        itemId: String,
        request: UpdateCheckListItemRequest,
        myUserId: String,
    ): Result<TaskUI> {
        return try {
            val task = chatApi.updateCheckListItem(chatId, taskId, itemId, request)
            // The result is the whole updated task, not just the checklist item, mapped with
            // myUserId.
            if (task == null) Result.failure(Exception("Failed to update checklist item")) else Result.success(task.toUi(myUserId))
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    suspend fun deleteChatAvatarPhoto(
        chatId: Int,
        attachmentId: Long,
    ): Result<ChatInfoUi> {
        return try {
            // This mirrors updateChatAvatar: delete first, then fetch fresh chat info so the
            // caller gets the state after deletion.
            val deleted = chatApi.deleteChatAvatarPhoto(chatId, attachmentId)
            // If the delete reports false, the method returns at once and does not fetch the chat
            // info.
            if (!deleted) return Result.failure(Exception("Failed to delete photo"))
            val info = chatApi.getChatInfo(chatId)
            // A null refresh yields failure even though the photo has already been deleted.
            if (info == null) Result.failure(Exception("Failed to refresh chat after delete")) else Result.success(info)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
}
