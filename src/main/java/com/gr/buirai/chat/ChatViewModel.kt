/*
 * Holds the chats list and the one opened chat as StateFlows. It fills them from ChatRepository
 * and ProfileRepository in coroutines on viewModelScope, and exposes read-only views of most of
 * them. Construction loads the profile and the chat list. The profile id becomes currentProfileId,
 * which is passed to most repository calls as myUserId. Opening a chat cancels the previous chat's
 * jobs, shows cached list data and preview messages at once, then fetches info, members, tasks and
 * messages in turn and finally starts a realtime event collection. Late results for a chat that is
 * no longer open are dropped by checking currentChatId against the id each request was made for.
 * Permission checks such as canDeleteMessage and canCurrentUserRemoveMember read the chat type and
 * member roles already held in state.
 */
package com.gr.buirai.chat

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Group
import androidx.compose.material.icons.filled.Person
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.gr.buirai.logger.Logger
import com.gr.buirai.models.dto.AttachmentDto
import com.gr.buirai.models.dto.ChatMemberRole
import com.gr.buirai.models.dto.ChatMessageDto
import com.gr.buirai.models.dto.ChatMessageTypeDto
import com.gr.buirai.models.dto.CreateTaskRequest
import com.gr.buirai.models.dto.TaskStatusDto
import com.gr.buirai.models.dto.UpdateCheckListItemRequest
import com.gr.buirai.models.dto.UpdateTaskStatusRequest
import com.gr.buirai.models.dto.toUi
import com.gr.buirai.models.request.ProjectStatusActionDto
import com.gr.buirai.models.request.UploadChatAttachment
import com.gr.buirai.models.ui.ChatInfoUi
import com.gr.buirai.models.ui.ChatMemberUi
import com.gr.buirai.models.ui.ChatMessageUi
import com.gr.buirai.models.ui.ChatRealtimeEventUi
import com.gr.buirai.models.ui.ChatUi
import com.gr.buirai.models.ui.ChatUserUi
import com.gr.buirai.models.ui.OrderStatusUi
import com.gr.buirai.models.ui.TaskUI
import com.gr.buirai.repository.ChatRepository
import com.gr.buirai.repository.ProfileRepository
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class ChatViewModel(
    private val chatRepository: ChatRepository,
    private val profileRepository: ProfileRepository
) : ViewModel() {
    companion object {
        /**
         * A page of messages counts as full when its size reaches this value, and only a full page
         * sets hasMoreMessages. For example, 50 messages give true and 49 give false, which stops
         * loadMoreMessages.
         */
        const val PAGE_SIZE = 50

        // Id of the locally injected review prompt message
        const val REVIEW_MESSAGE_ID = Long.MIN_VALUE
    }

    /**
     * Id of the chat whose data the per-chat flows hold, or null after clearOpenedChatState. Every
     * async callback compares it with its own chatId before writing, so results for a chat the
     * user has left are discarded. It is internal, so other code in the module can read and set
     * it.
     */
    internal var currentChatId: Int? = null
    /**
     * String form of the profile id, set only when loadProfile succeeds. While it is null,
     * sending, paging, reviews and the permission checks return early or log, and openChat stops
     * before loading messages.
     */
    private var currentProfileId: String? = null
    /**
     * Job that loads the opened chat; cancelOpenedChatJobs cancels it whenever another chat is
     * opened or the chat is closed.
     */
    private var loadChatJob: Job? = null
    /**
     * Job collecting realtime events for the opened chat. It starts only after that chat's first
     * message page loads.
     */
    private var realtimeMessagesJob: Job? = null
    private val _chats = MutableStateFlow<List<ChatUi>>(emptyList())
    val chats: StateFlow<List<ChatUi>> = _chats.asStateFlow()

    private val _members = MutableStateFlow<List<ChatMemberUi>>(emptyList())
    val members: StateFlow<List<ChatMemberUi>> = _members.asStateFlow()

    private val _chatInfo = MutableStateFlow<ChatInfoUi?>(null)
    val chatInfo: StateFlow<ChatInfoUi?> = _chatInfo.asStateFlow()

    private val _messages = MutableStateFlow<List<ChatMessageUi>>(emptyList())
    val messages: StateFlow<List<ChatMessageUi>> = _messages.asStateFlow()

    private val _currentUserId = MutableStateFlow<String?>(null)
    val currentUserId: StateFlow<String?> = _currentUserId.asStateFlow()

    private val _mediaUrls = MutableStateFlow<List<String>>(emptyList())
    val mediaUrls: StateFlow<List<String>> = _mediaUrls.asStateFlow()

    private val _fileUrls = MutableStateFlow<List<String>>(emptyList())
    val fileUrls: StateFlow<List<String>> = _fileUrls.asStateFlow()

    private val _linkUrls = MutableStateFlow<List<String>>(emptyList())
    val linkUrls: StateFlow<List<String>> = _linkUrls.asStateFlow()

    private val _isLoading = MutableStateFlow(false)
    /**
     * Exposed without asStateFlow. loadChats, openChat and deleteAvatarPhoto all switch this one
     * flag, so a finished load can clear it while another load still runs.
     */
    val isLoading: StateFlow<Boolean> = _isLoading

    private val _isLoadingMoreMessages = MutableStateFlow(false)
    val isLoadingMoreMessages: StateFlow<Boolean> = _isLoadingMoreMessages.asStateFlow()

    private val _hasMoreMessages = MutableStateFlow(false)
    val hasMoreMessages: StateFlow<Boolean> = _hasMoreMessages.asStateFlow()

    private val _isAvatarUpdating = MutableStateFlow(false)
    val isAvatarUpdating: StateFlow<Boolean> = _isAvatarUpdating.asStateFlow()

    private val _isProjectStatusUpdating = MutableStateFlow(false)
    val isProjectStatusUpdating: StateFlow<Boolean> = _isProjectStatusUpdating.asStateFlow()

    private val _isProjectCreating = MutableStateFlow(false)
    val isProjectCreating: StateFlow<Boolean> = _isProjectCreating.asStateFlow()

    private val _userSearchResults = MutableStateFlow<List<ChatUserUi>>(emptyList())
    val userSearchResults: StateFlow<List<ChatUserUi>> = _userSearchResults.asStateFlow()

    private val _isUserSearchLoading = MutableStateFlow(false)
    val isUserSearchLoading: StateFlow<Boolean> = _isUserSearchLoading.asStateFlow()

    private val _userSearchError = MutableStateFlow<String?>(null)
    val userSearchError: StateFlow<String?> = _userSearchError.asStateFlow()

    /**
     * Starts on the first of the three labels accepted by setSelectedChatsTab.
     */
    private val _selectedChatsTab = MutableStateFlow("Личные")
    val selectedChatsTab: StateFlow<String> = _selectedChatsTab.asStateFlow()

    private val _selectedChatIds = MutableStateFlow<Set<Int>>(emptySet())
    val selectedChatIds: StateFlow<Set<Int>> = _selectedChatIds.asStateFlow()

    private val _isDeletingChats = MutableStateFlow(false)
    val isDeletingChats: StateFlow<Boolean> = _isDeletingChats.asStateFlow()

    /**
     * Member ids reviewed during this opened chat. submitReview adds to it, and
     * resetOpenedChatUiState empties it when a different chat is opened.
     */
    private val _reviewedMemberIds = MutableStateFlow<Set<Int>>(emptySet())
    val reviewedMemberIds: StateFlow<Set<Int>> = _reviewedMemberIds.asStateFlow()

    /**
     * Public and mutable. loadContacts only ever merges into it and never removes entries.
     */
    val contacts = MutableStateFlow<List<ChatUserUi>>(emptyList())

    private val _tasks = MutableStateFlow<List<TaskUI>>(emptyList())
    val tasks: StateFlow<List<TaskUI>> = _tasks.asStateFlow()

    private val _isTasksLoading = MutableStateFlow(false)
    val isTasksLoading: StateFlow<Boolean> = _isTasksLoading.asStateFlow()

    private val _selectedTaskId = MutableStateFlow<String?>(null)
    val selectedTaskId: StateFlow<String?> = _selectedTaskId.asStateFlow()
    /**
     * Preview messages per chat id, filled by loadChats with putAll. A later load replaces a
     * chat's entry, but entries for chats that have since disappeared stay. openChat reads it to
     * show messages before the live ones arrive.
     */
    private val preloadedMessages = mutableMapOf<Int, List<ChatMessageDto>>()

    /**
     * Both calls launch their own coroutines, so the chat list may arrive before the profile id is
     * known.
     */
    init {
        loadProfile()
        loadChats()
    }

    fun openTaskDetails(taskId: String) {
        _selectedTaskId.value = taskId
    }

    fun closeTaskDetails() {
        _selectedTaskId.value = null
    }

    /**
     * Fetches members for every chat in the current list, one request after another, and merges
     * them into contacts. Members whose id does not parse as an Int are skipped through the
     * labelled null return. Failed requests are ignored, so contacts can be partial.
     */
    fun loadContacts() {
        viewModelScope.launch {
            chats.value.forEach { chat ->
                chatRepository.getChatMembers(chat.id)
                    .onSuccess { members ->
                        val newContacts = members.mapNotNull { member ->
                            ChatUserUi(
                                id = member.id.toIntOrNull() ?: return@mapNotNull null,
                                name = member.name,
                                specialization = null,
                                avatarUrl = member.avatarUrl,
                                lastSeen = member.lastSeenText
                            )
                        }
                        // distinctBy keeps the first occurrence of an id. For example, an existing
                        // contact 7 stays even if a later chat returns member 7 with a new name or
                        // avatar.
                        contacts.value = (contacts.value + newContacts).distinctBy { it.id }
                    }
            }
        }
    }

    /**
     * On failure the ids stay null, so anything that needs currentProfileId keeps skipping until a
     * later successful load. Nothing here retries automatically.
     */
    private fun loadProfile() {
        viewModelScope.launch {
            profileRepository.getProfile()
                .onSuccess { profile ->
                    currentProfileId = profile.id.toString()
                    _currentUserId.value = currentProfileId
                }
                .onFailure { }
        }
    }

    /**
     * Loads the chat list and the preview messages per chat. The list flow is reassigned only when
     * the result is unequal to the current value, so equal reloads do not re-emit. The selection
     * is then trimmed to ids that still exist: selected {1, 4} with loaded {1, 2, 3} becomes {1}.
     * A failure leaves everything as it was, apart from clearing isLoading.
     */
    fun loadChats() {
        viewModelScope.launch {
            _isLoading.value = true
            chatRepository.getChats()
                .onSuccess { (loadedChats, previewMessagesByChatId) ->
                    if (loadedChats != _chats.value) {
                        _chats.value = loadedChats
                        val loadedChatIds = loadedChats.map { it.id }.toSet()
                        _selectedChatIds.update { selectedChatIds ->
                            selectedChatIds.intersect(loadedChatIds)
                        }
                    }

                    // Merged even when the list itself is unchanged, so previews refresh on every
                    // successful load.
                    preloadedMessages.putAll(previewMessagesByChatId)
                }
                .onFailure { }
            _isLoading.value = false
        }
    }

    fun onChatsScreenVisible() {
        loadChats()
    }

    fun getChats(): List<ChatUi> = _chats.value

    /**
     * Reopening the chat that is already open, with its info loaded, keeps the shown messages and
     * members while they reload. Any other chat starts from a cleared state.
     */
    fun loadChat(chatId: Int) {
        val shouldReloadOpenedChat = currentChatId == chatId && _chatInfo.value != null
        openChat(chatId = chatId, preserveUiState = shouldReloadOpenedChat)
    }

    /**
     * Always reloads over the current UI state, without blanking it first.
     */
    fun refreshOpenedChat(chatId: Int) {
        openChat(chatId = chatId, preserveUiState = true)
    }

    /**
     * Cancels the per-chat jobs before clearing currentChatId, so no running load can write into
     * the reset state afterwards.
     */
    fun clearOpenedChatState() {
        cancelOpenedChatJobs()
        currentChatId = null
        resetOpenedChatUiState()
    }

    /**
     * Switches the per-chat flows to chatId. Unless state is preserved, it first clears the old
     * chat's data and fills in a placeholder ChatInfoUi from the list entry plus any cached
     * preview messages. It then launches one job that fetches info, members, tasks (type 2 only)
     * and messages in that order. Every write is guarded by currentChatId == chatId. The realtime
     * collection starts only after messages load successfully.
     */
    private fun openChat(chatId: Int, preserveUiState: Boolean) {
        // Also preserves state when the same chat is already open with info loaded, even if the
        // caller passed false.
        val shouldPreserveOpenedState = preserveUiState || (currentChatId == chatId && _chatInfo.value != null)
        // Stops the previous chat's loading and realtime jobs before currentChatId changes, so
        // their remaining work stops instead of racing the new chat.
        cancelOpenedChatJobs()
        currentChatId = chatId
        if (shouldPreserveOpenedState.not()) {
            resetOpenedChatUiState()
            currentChatId = chatId
        }
        val fallbackChat = _chats.value.firstOrNull { it.id == chatId }
        if (shouldPreserveOpenedState.not()) {
            if (fallbackChat != null) {
                // supTitle stays empty, and members are not filled in, until getChatInfo returns.
                _chatInfo.value = ChatInfoUi(
                    chatId = fallbackChat.id,
                    title = fallbackChat.name,
                    supTitle = "",
                    type = fallbackChat.type,
                    projectStatus = fallbackChat.projectStatus,
                    order = fallbackChat.order,
                    avatarsAttachment = fallbackChat.avatarsAttachment
                )
                // The list entry's tasks are shown only for type 2 chats that carry a non-empty
                // list. Otherwise tasks stay empty until getTasks answers.
                if (fallbackChat.type == 2 && !fallbackChat.tasks.isNullOrEmpty()) {
                    _tasks.value = fallbackChat.tasks
                }
            }

            // Show cached preview messages until the live ones arrive
            preloadedMessages[chatId]?.let { preloaded ->
                if (preloaded.isNotEmpty()) {
                    // If the profile has not loaded yet, previews are mapped with an empty id.
                    val profileId = currentProfileId.orEmpty()
                    _messages.value = preloaded.map { it.toUi(profileId) }
                }
            }
        }

        loadChatJob = viewModelScope.launch {
            _isLoading.value = true
            try {
                chatRepository.getChatInfo(chatId).onSuccess { info ->
                    if (currentChatId == chatId) {
                        _chatInfo.value = info
                        // Members from the info response are used only when non-empty.
                        // getChatMembers below overwrites them anyway when it succeeds.
                        if (info.members.isNotEmpty()) _members.value = info.members
                        applyChatAvatar(info.chatId, info.avatarsAttachment)
                        updateChatMeta(info)
                    }
                }.onFailure {}

                chatRepository.getChatMembers(chatId).onSuccess { members ->
                    if (currentChatId == chatId) {
                        _members.value = members
                    }
                }.onFailure { }

                // Prefers the freshly loaded type and falls back to the list entry. When neither
                // is known, no tasks are requested.
                val chatType = _chatInfo.value?.type ?: fallbackChat?.type
                if (chatType == 2) {
                    chatRepository.getTasks(chatId, currentProfileId.orEmpty()).onSuccess { tasks ->
                        if (currentChatId == chatId) {
                            _tasks.value = tasks
                        }
                    }.onFailure { e ->
                        Logger.e("loadTasks failed: ${e.message}")
                    }
                }

                // Without a profile id the job ends here with no messages and no realtime
                // collection. The finally block still runs.
                val profileId = currentProfileId ?: return@launch
                if (currentChatId != chatId) return@launch
                chatRepository.getMessages(
                    chatId = chatId,
                    myUserId = profileId
                ).onSuccess { liveMessages ->
                    if (currentChatId == chatId) {
                        _messages.value = liveMessages
                        // Same page-full rule as PAGE_SIZE: exactly 50 live messages mark more
                        // history as available.
                        _hasMoreMessages.value = liveMessages.size >= PAGE_SIZE
                        startRealtimeMessages(chatId, profileId)
                    }
                }.onFailure { }
            } finally {
                // Clears the spinner only if this chat is still current or the chat was closed. A
                // job cancelled because another chat opened leaves the newer chat's loading flag
                // alone.
                if (currentChatId == chatId || currentChatId == null) {
                    _isLoading.value = false
                }
            }
        }
    }

    private fun cancelOpenedChatJobs() {
        loadChatJob?.cancel()
        loadChatJob = null
        realtimeMessagesJob?.cancel()
        realtimeMessagesJob = null
    }

    /**
     * Clears only the per-chat flows. The chat list, selection, search results and currentChatId
     * are left untouched.
     */
    private fun resetOpenedChatUiState() {
        _chatInfo.value = null
        _members.value = emptyList()
        _messages.value = emptyList()
        _mediaUrls.value = emptyList()
        _fileUrls.value = emptyList()
        _linkUrls.value = emptyList()
        _reviewedMemberIds.value = emptySet()
        _tasks.value = emptyList()
        _selectedTaskId.value = null
        _isLoading.value = false
        _isLoadingMoreMessages.value = false
        _hasMoreMessages.value = false
    }

    /**
     * Tasks are written only if chatId is still open. isTasksLoading is cleared whether the
     * request succeeds or fails.
     */
    fun loadTasks(chatId: Int) {
        viewModelScope.launch {
            _isTasksLoading.value = true
            chatRepository.getTasks(
                chatId = chatId,
                myUserId = currentProfileId.orEmpty()
            ).onSuccess { tasks ->
                if (currentChatId == chatId) {
                    _tasks.value = tasks
                }
            }.onFailure { e ->
                Logger.e("loadTasks failed: ${e.message}")
            }
            _isTasksLoading.value = false
        }
    }

    /**
     * On success the created task is appended to the end of the current tasks list, and onDone is
     * called only then. A failure is just logged.
     */
    fun createTask(
        chatId: Int,
        name: String,
        desc: String,
        date: String?,
        checkList: List<String>,
        assignedUserId: Long? = null,
        onDone: () -> Unit = {}
    ) {
        viewModelScope.launch {
            val request = CreateTaskRequest(
                name = name,
                desc = desc,
                date = date,
                assignedUserId = assignedUserId,
                checkList = checkList
            )
            chatRepository.createTask(chatId, request, currentProfileId.orEmpty())
                .onSuccess { newTask ->
                    _tasks.value = _tasks.value + newTask
                    onDone()
                }
                .onFailure { e ->
                    Logger.e("createTask failed: ${e.message}")
                }
        }
    }

    /**
     * Replaces the task with the matching id by the server's updated copy. If no task has that id,
     * the list stays as it is.
     */
    fun updateTaskStatus(chatId: Int, taskId: String, status: TaskStatusDto) {
        viewModelScope.launch {
            val request = UpdateTaskStatusRequest(status = status)
            chatRepository.updateTaskStatus(
                chatId = chatId,
                taskId = taskId,
                request = request,
                myUserId = currentProfileId.orEmpty()
            ).onSuccess { updatedTask ->
                _tasks.value = _tasks.value.map { if (it.id == taskId) updatedTask else it }
            }.onFailure { e ->
                Logger.e("updateTaskStatus failed: ${e.message}")
            }
        }
    }

    /**
     * Same replace-by-id update as updateTaskStatus, using the task returned after the checklist
     * change.
     */
    fun toggleCheckListItem(chatId: Int, taskId: String, itemId: String, checked: Boolean) {
        viewModelScope.launch {
            val request = UpdateCheckListItemRequest(checked = checked)
            chatRepository.updateCheckListItem(
                chatId = chatId,
                taskId = taskId,
                itemId = itemId,
                request = request,
                myUserId = currentProfileId.orEmpty()
            ).onSuccess { updatedTask ->
                _tasks.value = _tasks.value.map { if (it.id == taskId) updatedTask else it }
            }.onFailure { e ->
                Logger.e("toggleCheckListItem failed: ${e.message}")
            }
        }
    }

    /**
     * Sets currentChatId without cancelling the running jobs, and writes the result without
     * checking which chat is open. It then syncs the avatar and metadata into the chat list.
     */
    fun loadChatInfo(chatId: Int) {
        currentChatId = chatId
        viewModelScope.launch {
            chatRepository.getChatInfo(chatId)
                .onSuccess { info ->
                    _chatInfo.value = info
                    if (info.members.isNotEmpty()) {
                        _members.value = info.members
                    }
                    applyChatAvatar(info.chatId, info.avatarsAttachment)
                    updateChatMeta(info)
                }
                .onFailure { }
        }
    }

    /**
     * Marks chatId as current and replaces the member list on success. addMembers calls this to
     * refresh after adding people.
     */
    fun loadChatMembers(chatId: Int) {
        currentChatId = chatId
        viewModelScope.launch {
            chatRepository.getChatMembers(chatId)
                .onSuccess { members ->
                    _members.value = members
                }
                .onFailure { }
        }
    }

    /**
     * Runs the three requests one after another. Each failure empties only its own list, so for
     * example media can show while files are empty.
     */
    fun loadChatAttachments(chatId: Int) {
        currentChatId = chatId
        viewModelScope.launch {
            chatRepository.getChatMedia(chatId)
                .onSuccess { _mediaUrls.value = it }
                .onFailure { _mediaUrls.value = emptyList() }

            chatRepository.getChatFiles(chatId)
                .onSuccess { _fileUrls.value = it }
                .onFailure { _fileUrls.value = emptyList() }

            chatRepository.getChatLinks(chatId)
                .onSuccess { _linkUrls.value = it }
                .onFailure { _linkUrls.value = emptyList() }
        }
    }

    /**
     * Whitespace-only text becomes null. A message is sent only when text or an attachment remains
     * and a chat is open: "  " with no attachment sends nothing. The returned message goes through
     * appendMessageIfMissing, so a copy already added under the same id is not duplicated.
     */
    fun sendMessage(text: String, attachment: UploadChatAttachment? = null) {
        val normalizedText = text.trim().takeIf { it.isNotEmpty() }
        if ((normalizedText != null || attachment != null) && currentChatId != null) {
            viewModelScope.launch {
                currentProfileId?.let { profileId ->
                    chatRepository.sendMessage(
                        chatId = currentChatId!!,
                        text = normalizedText,
                        myUserId = profileId,
                        attachment = attachment
                    ).onSuccess(::appendMessageIfMissing)
                        .onFailure { e ->
                            Logger.e("sendMessage failed: ${e.message}", e)
                        }
                }
                // Logs the skip separately, because the let block above silently does nothing when
                // the profile id is null.
                if (currentProfileId == null) {
                    Logger.e("sendMessage skipped: currentProfileId is null")
                }
            }
        }
    }

    /**
     * Like sendMessage but text-only. Blank text is never sent, and the created message is
     * appended only if its id is new.
     */
    fun sendSystemMessage(text: String) {
        val normalizedText = text.trim()
        if (normalizedText.isNotEmpty() && currentChatId != null) {
            viewModelScope.launch {
                currentProfileId?.let { profileId ->
                    chatRepository.sendSystemMessage(
                        chatId = currentChatId!!,
                        text = normalizedText,
                        myUserId = profileId
                    ).onSuccess(::appendMessageIfMissing)
                        .onFailure { e ->
                            Logger.e("sendSystemMessage failed: ${e.message}", e)
                        }
                }
                if (currentProfileId == null) {
                    Logger.e("sendSystemMessage skipped: currentProfileId is null")
                }
            }
        }
    }

    /**
     * The chat type comes from the opened info when it matches chatId, otherwise from the list. An
     * unknown chat returns before any upload starts.
     */
    fun updateChatAvatar(
        chatId: Int,
        fileName: String,
        bytes: ByteArray,
        contentType: String
    ) {
        val chatType = _chatInfo.value?.takeIf { it.chatId == chatId }?.type
            ?: _chats.value.firstOrNull { it.id == chatId }?.type
            ?: return
        // Direct chats have no editable avatar
        if (chatType == 1) return
        viewModelScope.launch {
            _isAvatarUpdating.value = true
            chatRepository.updateChatAvatar(
                chatId = chatId,
                uploadChatAttachment = UploadChatAttachment(
                    fileName = fileName,
                    bytes = bytes,
                    contentType = contentType
                )
            ).onSuccess { updatedChat ->
                _chatInfo.value = updatedChat
                applyChatAvatar(updatedChat.chatId, updatedChat.avatarsAttachment)
                updateChatMeta(updatedChat)
                // Reloads the list after the local avatar and metadata updates.
                loadChats()
            }.onFailure { e ->
                Logger.e("updateChatAvatar failed: ${e.message}", e)
            }
            _isAvatarUpdating.value = false
        }
    }

    /**
     * Writes the given avatars, including null, onto the list entry with the matching id. Other
     * chats are copied unchanged.
     */
    private fun applyChatAvatar(chatId: Int, avatarsAttachment: List<AttachmentDto>?) {
        _chats.value = _chats.value.map { chat ->
            if (chat.id == chatId) chat.copy(avatarsAttachment = avatarsAttachment) else chat
        }
    }

    /**
     * Copies project status, order and avatars from the info onto the matching list entry. A null
     * avatar list keeps the entry's existing avatars.
     */
    private fun updateChatMeta(info: ChatInfoUi) {
        _chats.value = _chats.value.map { chat ->
            if (chat.id == info.chatId) {
                chat.copy(
                    projectStatus = info.projectStatus,
                    order = info.order,
                    avatarsAttachment = info.avatarsAttachment ?: chat.avatarsAttachment
                )
            } else chat
        }
    }

    /**
     * The trimmed query is sent even when it is empty. Users who are already members of the opened
     * chat are filtered out by numeric id. Members whose id does not parse cannot exclude anyone.
     */
    fun searchUsers(query: String) {
        val normalizedQuery = query.trim()
        viewModelScope.launch {
            _isUserSearchLoading.value = true
            _userSearchError.value = null
            chatRepository.searchUsers(normalizedQuery)
                .onSuccess { users ->
                    val memberIds = _members.value.mapNotNull { it.id.toIntOrNull() }.toSet()
                    _userSearchResults.value = users.filter { it.id !in memberIds }
                    _userSearchError.value = null
                }
                .onFailure {
                    _userSearchResults.value = emptyList()
                    _userSearchError.value = "Не удалось загрузить пользователей"
                }
            _isUserSearchLoading.value = false
        }
    }

    /**
     * On success the chat becomes the opened info and moves to the front of the list, and then
     * onChatReady receives its id.
     */
    fun openOrCreateDirectChat(userId: Int, onChatReady: (Int) -> Unit) {
        viewModelScope.launch {
            chatRepository.openOrCreateDirectChat(userId)
                .onSuccess { chatInfo ->
                    _chatInfo.value = chatInfo
                    upsertChat(chatInfo)
                    onChatReady(chatInfo.chatId)
                }
                .onFailure { e ->
                    Logger.e("openOrCreateDirectChat failed: ${e.message}", e)
                }
        }
    }

    /**
     * Any value other than the three accepted labels is ignored and the current tab stays.
     */
    fun setSelectedChatsTab(tab: String) {
        if (tab == "Личные" || tab == "Отклики" || tab == "Проекты") {
            _selectedChatsTab.value = tab
        }
    }

    /**
     * Replaces any existing selection with this single chat.
     */
    fun startChatSelection(chatId: Int) {
        _selectedChatIds.value = setOf(chatId)
    }

    fun toggleChatSelection(chatId: Int) {
        _selectedChatIds.update { selectedChatIds ->
            if (chatId in selectedChatIds) {
                selectedChatIds - chatId
            } else {
                selectedChatIds + chatId
            }
        }
    }

    fun clearChatSelection() {
        _selectedChatIds.value = emptySet()
    }

    /**
     * Works from a snapshot of the selection and refuses to start while a delete is running or
     * nothing is selected. Chats are deleted one at a time. Only those the server reports as
     * deleted are removed locally, and failures are logged without stopping the rest. The
     * selection is cleared in finally, so chats that failed to delete are also deselected.
     */
    fun deleteSelectedChats() {
        val selectedIds = _selectedChatIds.value.toList()
        if (selectedIds.isEmpty() || _isDeletingChats.value) return

        viewModelScope.launch {
            _isDeletingChats.value = true
            try {
                val deletedChatIds = mutableSetOf<Int>()
                selectedIds.forEach { chatId ->
                    chatRepository.deleteChat(chatId)
                        .onSuccess { deleted ->
                            if (deleted) deletedChatIds.add(chatId)
                        }
                        .onFailure { e ->
                            Logger.e("deleteChat failed for id=$chatId: ${e.message}", e)
                        }
                }

                if (deletedChatIds.isNotEmpty()) {
                    _chats.update { chats -> chats.filterNot { it.id in deletedChatIds } }
                    // A null currentChatId is never in the set, so the opened state is cleared
                    // only when the open chat itself was deleted.
                    if (currentChatId in deletedChatIds) {
                        clearOpenedChatState()
                    }
                    // The list is filtered locally first and then reloaded from the server.
                    loadChats()
                }
            } finally {
                _selectedChatIds.value = emptySet()
                _isDeletingChats.value = false
            }
        }
    }

    /**
     * A failure is ignored silently. onChatReady runs only after the new chat has been placed at
     * the top of the list.
     */
    fun createGroupChat(userIds: List<Int>, name: String, onChatReady: (Int) -> Unit) {
        viewModelScope.launch {
            chatRepository.createGroupChat(name, userIds)
                .onSuccess { chatInfo ->
                    upsertChat(chatInfo)
                    onChatReady(chatInfo.chatId)
                }
        }
    }

    /**
     * Builds a list entry from chat info, with an empty last message and zero unread, and puts it
     * first, dropping any older entry with the same id. Type 1 gets the person icon and every
     * other type the group icon. loadChats later replaces these placeholders.
     */
    private fun upsertChat(chatInfo: ChatInfoUi) {
        val chat = ChatUi(
            id = chatInfo.chatId,
            name = chatInfo.title,
            lastMessage = "",
            lastMessageTime = "",
            unreadMessagesCount = 0,
            icon = if (chatInfo.type == 1) Icons.Default.Person else Icons.Default.Group,
            type = chatInfo.type,
            projectStatus = chatInfo.projectStatus,
            order = chatInfo.order,
            avatarsAttachment = chatInfo.avatarsAttachment
        )
        _chats.value = listOf(chat) + _chats.value.filterNot { it.id == chatInfo.chatId }
    }

    /**
     * True only in type 2 chats, for someone other than yourself, when your role is OWNER or ADMIN
     * or you are the first entry in the member list. That last rule depends on the order the
     * server returns members in.
     */
    fun canCurrentUserRemoveMember(member: ChatMemberUi): Boolean {
        val chatInfo = _chatInfo.value ?: return false
        if (chatInfo.type != 2) return false

        val myId = currentProfileId ?: return false
        if (member.id == myId) return false

        val me = _members.value.find { it.id == myId }
        val isAdmin = me?.role == ChatMemberRole.OWNER || me?.role == ChatMemberRole.ADMIN
        val isCreator = _members.value.firstOrNull()?.id == myId

        return isAdmin || isCreator
    }

    /**
     * Needs an opened chat, a member id that parses as an Int, and the permission check. Nothing
     * happens otherwise.
     */
    fun removeMemberFromGroup(member: ChatMemberUi) {
        val chatId = _chatInfo.value?.chatId ?: return
        val numericId = member.id.toIntOrNull() ?: return

        if (!canCurrentUserRemoveMember(member)) return

        viewModelScope.launch {
            chatRepository.removeMember(chatId, numericId)
                .onSuccess { success ->
                    if (success) {
                        // Members are removed by their string id, and the local list is updated
                        // before the chat info copy is built from it.
                        _members.update { members -> members.filter { it.id != member.id } }

                        _chatInfo.update { current ->
                            current?.let { info ->
                                val count = _members.value.size.coerceAtLeast(0)
                                info.copy(
                                    supTitle = if (info.type == 1) info.supTitle else "$count участников",
                                    members = _members.value
                                )
                            }
                        }

                        // Posts the notice through sendSystemMessage, which targets currentChatId
                        // and needs the profile id.
                        sendSystemMessage("${member.name} исключен(а) из группы")

                        loadChats()
                    }
                }
                .onFailure { e ->
                    Logger.e("removeMemberFromGroup failed: ${e.message}", e)
                }
        }
    }

    /**
     * Your own messages are always deletable once the profile is known. Other people's messages
     * are deletable only in type 2 chats where your member role is OWNER or ADMIN.
     */
    fun canDeleteMessage(message: ChatMessageUi): Boolean {
        val myId = currentProfileId ?: return false
        if (message.isMine) return true

        val chatInfo = _chatInfo.value ?: return false
        if (chatInfo.type != 2) return false

        val me = _members.value.firstOrNull { it.id == myId } ?: return false
        return me.role == ChatMemberRole.OWNER || me.role == ChatMemberRole.ADMIN
    }

    /**
     * Fills gaps in chat info from the list entry. The list's type wins when present. The list's
     * projectStatus is used only when the info's is 0: info 0 with list 2 gives 2, info 1 gives 1.
     * The info's order wins unless it is null.
     */
    private fun resolvedChatInfo(chatInfo: ChatInfoUi?): ChatInfoUi? {
        val base = chatInfo ?: return null
        val listChat = _chats.value.firstOrNull { it.id == base.chatId }
        return base.copy(
            type = listChat?.type ?: base.type,
            projectStatus = if (base.projectStatus != 0) base.projectStatus else listChat?.projectStatus ?: base.projectStatus,
            order = base.order ?: listChat?.order
        )
    }

    /**
     * Status 0 or 2 offers START and 1 offers PAUSE. Other statuses and non-type-2 chats get no
     * action.
     */
    fun availableProjectStatusAction(chatInfo: ChatInfoUi?): ProjectStatusActionDto? {
        val info = resolvedChatInfo(chatInfo) ?: return null
        if (info.type != 2) return null
        return when (info.projectStatus) {
            0 -> ProjectStatusActionDto.START
            1 -> ProjectStatusActionDto.PAUSE
            2 -> ProjectStatusActionDto.START
            else -> null
        }
    }

    /**
     * REJECT is offered for statuses 0, 1 and 2 in type 2 chats only.
     */
    fun secondaryProjectStatusAction(chatInfo: ChatInfoUi?): ProjectStatusActionDto? {
        val info = resolvedChatInfo(chatInfo) ?: return null
        if (info.type != 2) return null
        return if (info.projectStatus == 0 || info.projectStatus == 1 || info.projectStatus == 2) {
            ProjectStatusActionDto.REJECT
        } else null
    }

    /**
     * COMPLETE is offered only for statuses 1 and 2 in type 2 chats.
     */
    fun finishProjectStatusAction(chatInfo: ChatInfoUi?): ProjectStatusActionDto? {
        val info = resolvedChatInfo(chatInfo) ?: return null
        if (info.type != 2) return null
        return if (info.projectStatus == 1 || info.projectStatus == 2) {
            ProjectStatusActionDto.COMPLETE
        } else null
    }

    /**
     * Uses the opened chat and ignores calls while an update is already running. On success the
     * returned info replaces the opened info and the list entry's metadata, the list reloads, and
     * COMPLETE additionally appends the local review prompt.
     */
    fun updateProjectStatus(action: ProjectStatusActionDto) {
        val chatId = currentChatId ?: return
        if (_isProjectStatusUpdating.value) return

        viewModelScope.launch {
            _isProjectStatusUpdating.value = true
            chatRepository.updateProjectStatus(chatId, action)
                .onSuccess { updated ->
                    _chatInfo.value = updated
                    updateChatMeta(updated)
                    loadChats()
                    if (action == ProjectStatusActionDto.COMPLETE) {
                        injectReviewPrompt()
                    }
                }
                .onFailure { e ->
                    Logger.e("updateProjectStatus failed: ${e.message}", e)
                }
            _isProjectStatusUpdating.value = false
        }
    }

    /**
     * Appends a REVIEW-type message at the end of the local list only. It is never sent to the
     * server, and a second call does nothing while the prompt is present.
     */
    private fun injectReviewPrompt() {
        val current = _messages.value
        if (current.any { it.id == REVIEW_MESSAGE_ID }) return
        val reviewMsg = ChatMessageUi(
            id = REVIEW_MESSAGE_ID,
            isMine = false,
            authorName = "",
            authorRole = null,
            type = ChatMessageTypeDto.REVIEW,
            text = "Заказ завершён! Оставьте отзыв об исполнителе.",
            time = ""
        )
        _messages.update { messages -> messages + reviewMsg }
    }

    /**
     * On success the reviewee is recorded. The prompt is then removed once every other member with
     * a numeric id has been reviewed. For example, with members me, 5 and 9, reviewing 5 keeps the
     * prompt, and reviewing 9 as well removes it. A null revieweeId never adds to the set.
     */
    fun submitReview(rating: Int, text: String, revieweeId: Int? = null) {
        val chatId = currentChatId ?: return
        viewModelScope.launch {
            chatRepository.submitReview(chatId, rating, text, revieweeId)
                .onSuccess {
                    if (revieweeId != null) {
                        _reviewedMemberIds.update { reviewed -> reviewed + revieweeId }
                    }
                    val myId = currentProfileId
                    val allIds = _members.value
                        .filter { it.id != myId }
                        .mapNotNull { it.id.toIntOrNull() }
                        .toSet()
                    // Drop the review prompt once every other member has been reviewed
                    if (allIds.isNotEmpty() && _reviewedMemberIds.value.containsAll(allIds)) {
                        _messages.update { messages -> messages.filter { it.id != REVIEW_MESSAGE_ID } }
                    }
                }
                .onFailure { e ->
                    Logger.e("submitReview failed: ${e.message}", e)
                }
        }
    }

    /**
     * Only OWNER or ADMIN can change roles, only in type 2 chats, never their own role and never
     * an OWNER's.
     */
    fun canCurrentUserChangeRole(member: ChatMemberUi): Boolean {
        val chatInfo = _chatInfo.value ?: return false
        if (chatInfo.type != 2) return false

        val myId = currentProfileId ?: return false
        if (member.id == myId) return false

        val me = _members.value.find { it.id == myId } ?: return false

        val canManage = me.role == ChatMemberRole.OWNER || me.role == ChatMemberRole.ADMIN
        if (!canManage) return false

        return member.role != ChatMemberRole.OWNER
    }

    /**
     * Checks permission first, then updates only the local copy of that member after the server
     * confirms. roleColor is set from the new role, so the list shows it without reloading.
     */
    fun updateMemberRole(member: ChatMemberUi, newRole: ChatMemberRole) {
        val chatId = _chatInfo.value?.chatId ?: return
        val serverId = member.id.toIntOrNull() ?: return
        if (!canCurrentUserChangeRole(member)) return

        viewModelScope.launch {
            chatRepository.updateMemberRole(chatId, serverId, newRole)
                .onSuccess { success ->
                    if (success) {
                        _members.update { members ->
                            members.map { m ->
                                if (m.id == member.id) {
                                    m.copy(
                                        role = newRole,
                                        roleColor = when (newRole) {
                                            ChatMemberRole.OWNER -> androidx.compose.ui.graphics.Color(0xFFCF2A2A)
                                            ChatMemberRole.ADMIN -> androidx.compose.ui.graphics.Color(0xFF1565C0)
                                            ChatMemberRole.TEAM_LEAD -> androidx.compose.ui.graphics.Color(0xFF6A1B9A)
                                            ChatMemberRole.EXECUTOR -> androidx.compose.ui.graphics.Color(0xFF2E7D32)
                                            ChatMemberRole.MEMBER -> androidx.compose.ui.graphics.Color(0xFF757575)
                                        }
                                    )
                                } else m
                            }
                        }
                    }
                }
                .onFailure { e ->
                    Logger.e("updateMemberRole failed: ${e.message}", e)
                }
        }
    }

    /**
     * Unlike removal and role changes, TEAM_LEAD may also add members. Only type 2 chats qualify.
     */
    fun canCurrentUserAddMember(): Boolean {
        val chatInfo = _chatInfo.value ?: return false
        if (chatInfo.type != 2) return false
        val myId = currentProfileId ?: return false
        val me = _members.value.find { it.id == myId } ?: return false
        return me.role == ChatMemberRole.OWNER ||
            me.role == ChatMemberRole.ADMIN ||
            me.role == ChatMemberRole.TEAM_LEAD
    }

    /**
     * After a confirmed add, the member list is reloaded from the server rather than built
     * locally.
     */
    fun addMembers(userIds: List<Int>) {
        val chatId = _chatInfo.value?.chatId ?: return
        if (!canCurrentUserAddMember()) return

        viewModelScope.launch {
            chatRepository.addMembers(chatId, userIds)
                .onSuccess { success ->
                    if (success) loadChatMembers(chatId)
                }
                .onFailure { e ->
                    Logger.e("addMember failed: ${e.message}", e)
                }
        }
    }

    /**
     * True only for a type 2 chat where the current user's member role is EXECUTOR. Ids are
     * trimmed before comparing. Members come from the given info, or from the members flow when
     * that list is empty. Every outcome, including true, is written through Logger.e with the
     * reason.
     */
    fun canDuplicateOrder(chatInfo: ChatInfoUi?): Boolean {
        val resolved = resolvedChatInfo(chatInfo) ?: run {
            Logger.e("canDuplicateOrder=false reason=no_chat_info")
            return false
        }
        if (resolved.type != 2) {
            Logger.e("canDuplicateOrder=false chatId=${resolved.chatId} reason=not_project_chat type=${resolved.type}")
            return false
        }

        val myId = currentProfileId?.trim().orEmpty()
        if (myId.isEmpty()) {
            Logger.e("canDuplicateOrder=false chatId=${resolved.chatId} reason=no_current_profile_id")
            return false
        }

        val membersSource = if (resolved.members.isEmpty()) _members.value else resolved.members
        val me = membersSource.firstOrNull { it.id.trim() == myId }
        if (me == null) {
            Logger.e(
                "canDuplicateOrder=false chatId=${resolved.chatId} reason=current_member_not_found " +
                    "myId=$myId memberIds=${membersSource.joinToString { it.id }}"
            )
            return false
        }

        val result = me.role == ChatMemberRole.EXECUTOR
        Logger.e(
            "canDuplicateOrder=$result chatId=${resolved.chatId} myId=$myId role=${me.role} " +
                "membersCount=${membersSource.size} orderId=${resolved.order?.id ?: "null"}"
        )
        return result
    }

    /**
     * True only for a type 3 chat at projectStatus 0, whose order is not in MODERATION, where the
     * current user is OWNER. Unlike canDuplicateOrder, ids are compared without trimming.
     */
    fun canCreateProjectFromResponse(chatInfo: ChatInfoUi?): Boolean {
        val info = resolvedChatInfo(chatInfo) ?: return false
        if (info.type != 3) return false
        if (info.projectStatus != 0) return false
        val myId = currentProfileId ?: return false
        if (info.order?.status == OrderStatusUi.MODERATION) return false
        val membersSource = info.members.ifEmpty { _members.value }
        val me = membersSource.firstOrNull { it.id == myId } ?: return false
        return me.role == ChatMemberRole.OWNER
    }

    /**
     * Guarded against parallel calls by isProjectCreating. The new chat is put at the top of the
     * list before the reload and before onProjectReady gets its id.
     */
    fun createProjectFromResponseChat(onProjectReady: (Int) -> Unit = {}) {
        val chatId = currentChatId ?: return
        if (_isProjectCreating.value) return

        viewModelScope.launch {
            _isProjectCreating.value = true
            chatRepository.createProjectFromResponseChat(chatId)
                .onSuccess { projectChat ->
                    upsertChat(projectChat)
                    loadChats()
                    onProjectReady(projectChat.chatId)
                }
                .onFailure { e ->
                    Logger.e("createProjectFromResponseChat failed: ${e.message}", e)
                }
            _isProjectCreating.value = false
        }
    }

    /**
     * The message must be in the loaded list and pass canDeleteMessage. It is removed locally only
     * when the server confirms, and then the list reloads to refresh previews.
     */
    fun deleteMessage(messageId: Long) {
        val chatId = _chatInfo.value?.chatId ?: currentChatId ?: return
        val message = _messages.value.firstOrNull { it.id == messageId } ?: return
        if (!canDeleteMessage(message)) return

        viewModelScope.launch {
            chatRepository.deleteMessage(chatId, messageId)
                .onSuccess { deleted ->
                    if (deleted) {
                        _messages.update { messages -> messages.filter { it.id != messageId } }
                        loadChats()
                    }
                }
                .onFailure { e ->
                    Logger.e("deleteMessage failed: ${e.message}", e)
                }
        }
    }

    /**
     * Replaces the opened chat info with the server's copy, but leaves the list entry unchanged.
     * This shares isLoading with chat loading.
     */
    fun deleteAvatarPhoto(attachmentId: Long) {
        val chatId = _chatInfo.value?.chatId ?: return

        viewModelScope.launch {
            _isLoading.value = true
            chatRepository.deleteChatAvatarPhoto(chatId, attachmentId)
                .onSuccess { updatedChat ->
                    _chatInfo.value = updatedChat
                }
                .onFailure { }
            _isLoading.value = false
        }
    }

    /**
     * Does nothing while a page is loading, when no more pages are expected, without a profile id,
     * or with no messages. The first message's time is the cursor, with every space turned into
     * 'T'.
     */
    fun loadMoreMessages(chatId: Int) {
        if (_isLoadingMoreMessages.value || !_hasMoreMessages.value) return
        val profileId = currentProfileId ?: return
        val oldest = _messages.value.firstOrNull()?.time ?: return
        val beforeCreated = oldest.replace(' ', 'T')

        viewModelScope.launch {
            _isLoadingMoreMessages.value = true
            chatRepository.getMessages(
                chatId = chatId,
                myUserId = profileId,
                before = beforeCreated
            ).onSuccess { older ->
                if (currentChatId == chatId) {
                    // An empty page ends paging for this chat.
                    if (older.isEmpty()) {
                        _hasMoreMessages.value = false
                    } else {
                        val existingIds = _messages.value.map { it.id }.toSet()
                        // Messages already shown are dropped before prepending. hasMoreMessages
                        // uses the raw page size, so 50 returned with 3 duplicates adds 47 and
                        // keeps paging on.
                        val unique = older.filter { it.id !in existingIds }
                        _messages.update { messages -> unique + messages }
                        _hasMoreMessages.value = older.size >= PAGE_SIZE
                    }
                }
            }.onFailure { e ->
                Logger.e("loadMoreMessages failed: ${e.message}", e)
            }
            _isLoadingMoreMessages.value = false
        }
    }

    /**
     * Replaces any earlier collection, so only one realtime stream runs. The collector gets this
     * view model and the chat id it was started for.
     */
    private fun startRealtimeMessages(chatId: Int, profileId: String) {
        realtimeMessagesJob?.cancel()
        realtimeMessagesJob = viewModelScope.launch {
            chatRepository.observeRealtimeEvents(chatId = chatId, myUserId = profileId)
                .collect(ChatRealtimeCollector(this@ChatViewModel, chatId))
        }
    }

    /**
     * Internal so other code in the module can add messages. Appends at the end unless a message
     * with the same id already exists.
     */
    internal fun appendMessageIfMissing(message: ChatMessageUi) {
        _messages.update { current ->
            if (current.none { it.id == message.id }) current + message else current
        }
    }

    /**
     * Removes every message with this id, or nothing if none matches.
     */
    internal fun removeMessageIfPresent(messageId: Long) {
        _messages.update { current -> current.filterNot { it.id == messageId } }
    }

    /**
     * viewModelScope is cancelled when the ViewModel is cleared anyway. These calls cancel the two
     * tracked jobs explicitly first.
     */
    override fun onCleared() {
        loadChatJob?.cancel()
        realtimeMessagesJob?.cancel()
        super.onCleared()
    }
}
