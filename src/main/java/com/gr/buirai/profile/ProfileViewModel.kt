/*
 * Holds the profile screen's state in three flows: the current profile, a loading flag, and a flat
 * list of specializations. Construction starts loading the profile and the catalog. Each public
 * action launches a coroutine that calls the matching repository method. On success it either
 * replaces the profile with the returned object or patches the cached copy. Patching happens only
 * when a profile is already loaded, failures are ignored so the flows keep their last value, and
 * cancelling the scope in onCleared stops any call still running.
 */
package com.gr.buirai.profile

import androidx.lifecycle.ViewModel
import com.gr.buirai.models.dto.SpecializationDto
import com.gr.buirai.models.request.UploadChatAttachment
import com.gr.buirai.models.ui.FreelancerDetailsUi
import com.gr.buirai.models.ui.PortfolioWorkUI
import com.gr.buirai.repository.CatalogRepository
import com.gr.buirai.repository.ProfileRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

class ProfileViewModel(
    private val profileRepository: ProfileRepository,
    private val catalogRepository: CatalogRepository
) : ViewModel() {
    /**
     * SupervisorJob keeps one failed launch from cancelling the others. Because this scope is
     * created here rather than taken from the ViewModel, it must be cancelled by hand in
     * onCleared.
     */
    private val viewModelScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    private val _profile = MutableStateFlow<FreelancerDetailsUi?>(null)
    val profile: StateFlow<FreelancerDetailsUi?> = _profile

    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading

    private val _specializations = MutableStateFlow<List<SpecializationDto>>(emptyList())
    val specializations: StateFlow<List<SpecializationDto>> = _specializations

    /**
     * Both loads run at the same time. loadProfile is called without an argument, so getProfile
     * receives a null userId.
     */
    init {
        loadProfile()
        loadSpecializations()
    }

    override fun onCleared() {
        viewModelScope.cancel()
    }

    private fun loadSpecializations() {
        viewModelScope.launch {
            // Categories are flattened into one list of every specialization.
            // updateSpecializations resolves selected ids against this list, so selections made
            // before it loads resolve to nothing.
            catalogRepository.getSpecializations().onSuccess { categories ->
                _specializations.value = categories.flatMap { it.specializations }
            }
        }
    }

    fun loadProfile(userId: Int? = null) {
        viewModelScope.launch {
            // The flag stays true until the repository call returns and its result has been
            // applied.
            _isLoading.value = true
            profileRepository
                .getProfile(userId)
                .onSuccess { _profile.value = it }
                .onFailure { }
            _isLoading.value = false
        }
    }

    fun updateProfile(profile: FreelancerDetailsUi) {
        viewModelScope.launch {
            profileRepository
                .updateProfile(profile)
                .onSuccess { _profile.value = it }
                .onFailure { }
        }
    }

    fun updateSkills(newSkills: List<String>) {
        viewModelScope.launch {
            profileRepository
                .updateSkills(newSkills)
                .onSuccess {
                    val current = _profile.value
                    if (current != null) {
                        // The cached profile takes the submitted list rather than anything
                        // returned by the server.
                        _profile.value = current.copy(skills = newSkills)
                    }
                }
                .onFailure { }
        }
    }

    fun updateSpecializations(ids: List<Int>) {
        viewModelScope.launch {
            profileRepository
                .updateSpecializations(ids)
                .onSuccess {
                    val current = _profile.value
                    if (current != null) {
                        // Ids missing from the loaded catalog are dropped. For example, ids [1, 5]
                        // against a catalog holding only id 1 leave a profile with one
                        // specialization.
                        val selectedSpecs = _specializations.value.filter { it.id in ids }
                        _profile.value = current.copy(specializations = selectedSpecs)
                    }
                }
        }
    }

    fun deleteWork(workId: Int) {
        viewModelScope.launch {
            profileRepository
                .deletePortfolioWork(workId)
                .onSuccess {
                    val current = _profile.value
                    if (current != null) {
                        _profile.value =
                            current.copy(
                                portfolioWorks =
                                    current.portfolioWorks.filter {
                                        // Every work with this id is removed, and the list is
                                        // unchanged if none match.
                                        it.id != workId
                                    }
                            )
                    }
                }.onFailure { }
        }
    }

    fun addWork(work: PortfolioWorkUI, localImages: List<UploadChatAttachment> = emptyList()) {
        viewModelScope.launch {
            profileRepository
                .addPortfolioWork(work, localImages)
                .onSuccess { created ->
                    val current = _profile.value
                    // The work returned by the repository goes to the front of the list, ahead of
                    // the existing works.
                    if (current != null) {
                        _profile.value =
                            current.copy(
                                portfolioWorks =
                                    listOf(created) +
                                        current.portfolioWorks
                            )
                    }
                }.onFailure { }
        }
    }

    fun updateWork(work: PortfolioWorkUI, localImages: List<UploadChatAttachment> = emptyList()) {
        viewModelScope.launch {
            profileRepository
                .updatePortfolioWork(work, localImages)
                .onSuccess { updated ->
                    val current = _profile.value
                    if (current != null) {
                        _profile.value =
                            current.copy(
                                portfolioWorks =
                                    current.portfolioWorks.map {
                                        // Works are matched on the submitted work's id, not the
                                        // returned one. If nothing matches, the list stays the
                                        // same and the returned work is not added.
                                        if (it.id == work.id) {
                                            updated
                                        } else {
                                            it
                                        }
                                    }
                            )
                    }
                }.onFailure { }
        }
    }

    /**
     * Returns one more than the largest cached work id, or 1 when no profile is loaded or it has
     * no works. For example, ids 3 and 7 give 8. Only the local list is consulted.
     */
    fun nextWorkId(): Int {
        val current = _profile.value
        val maxId = current?.portfolioWorks?.maxOfOrNull { it.id } ?: 0
        return maxId + 1
    }

    fun updateAbout(newAbout: String) {
        viewModelScope.launch {
            profileRepository
                .updateAbout(newAbout)
                .onSuccess {
                    val current = _profile.value
                    // Only the about text changes, and the rest of the cached profile is kept.
                    if (current != null) _profile.value = current.copy(about = newAbout)
                }.onFailure { }
        }
    }

    fun updateContacts(
        telegram: String,
        email: String,
        phone: String
    ) {
        viewModelScope.launch {
            profileRepository
                .updateContacts(telegram, email, phone)
                .onSuccess {
                    val current = _profile.value
                    if (current != null) {
                        // Only telegram, email and phone are replaced, and the other fields of
                        // contacts keep their values.
                        _profile.value =
                            current.copy(
                                contacts =
                                    current.contacts.copy(
                                        telegram = telegram,
                                        email = email,
                                        phone = phone
                                    )
                            )
                    }
                }.onFailure { }
        }
    }

    fun updateBasicInfo(
        name: String,
        location: String
    ) {
        viewModelScope.launch {
            profileRepository
                .updateBasicInfo(name, location)
                .onSuccess { _profile.value = it }
                .onFailure { }
        }
    }

    /** Удалить фото профиля ([attachmentId] из API) и обновить [profile]. */
    fun deleteProfilePhoto(attachmentId: Long) {
        // The user id comes from the loaded profile, so with none loaded the method returns
        // without calling the repository.
        val uid = _profile.value?.id ?: return
        viewModelScope.launch {
            // The loading flag wraps the photo deletion the same way it wraps loadProfile.
            _isLoading.value = true
            profileRepository
                .deleteProfilePhoto(uid, attachmentId)
                .onSuccess { _profile.value = it }
                .onFailure {
                }
            _isLoading.value = false
        }
    }

    /**
     * Загрузить фото профиля на сервер и подставить данные из ответа.
     */
    fun uploadProfilePhoto(
        fileName: String,
        bytes: ByteArray,
        contentType: String
    ) {
        // Without a loaded profile there is no user id, so nothing is uploaded and the flag is not
        // touched.
        val uid = _profile.value?.id ?: return
        viewModelScope.launch {
            _isLoading.value = true
            profileRepository
                .uploadProfilePhoto(uid, fileName, bytes, contentType)
                .onSuccess { _profile.value = it }
                .onFailure {
                }
            _isLoading.value = false
        }
    }
}
