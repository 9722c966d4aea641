/*
 * Runs login and phone-verified registration for one auth screen by keeping a single AuthUiState
 * in a state flow, which every setter and coroutine replaces through copy. In registration mode,
 * submit follows phoneVerifyStep. From ENTER_PHONE it validates the fields and sends an SMS code.
 * From ENTER_CODE it checks the code and then registers. A successful login or register stores the
 * tokens and raises isAuthorized until consumeAuthorized clears it. Two tracked jobs, a debounced
 * username check and a resend countdown, are cancelled on a mode change and when the view model is
 * cleared, and the specialization list is loaded once at construction.
 */
package com.gr.buirai.auth

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.gr.buirai.api.AuthTokenStore
import com.gr.buirai.models.dto.SpecializationDto
import com.gr.buirai.repository.AuthRepository
import com.gr.buirai.repository.CatalogRepository
import com.gr.buirai.repository.PhoneRepository

import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class AuthViewModel(
    private val authRepository: AuthRepository,
    private val phoneRepository: PhoneRepository,
    private val catalogRepository: CatalogRepository
) : ViewModel() {

    /**
     * Every update reads the current value and writes a copy, so fields set by other calls survive
     * each change.
     */
    private val _uiState = MutableStateFlow(AuthUiState())
    val uiState: StateFlow<AuthUiState> = _uiState.asStateFlow()

    /**
     * This list starts empty and stays empty if the catalog request in init fails.
     */
    private val _specializations = MutableStateFlow<List<SpecializationDto>>(emptyList())
    val specializations: StateFlow<List<SpecializationDto>> = _specializations.asStateFlow()

    /**
     * These two jobs are held so that a new countdown or username check can cancel the previous
     * one; the send, verify, login and register coroutines are not tracked.
     */
    private var countdownJob: Job? = null
    private var usernameCheckJob: Job? = null

    companion object {
        private const val RESEND_COOLDOWN_SEC = 60
    }

    init {
        // The catalog returns groups, and they are flattened into one list, so two groups with 3
        // and 2 specializations give 5 entries; a failure is ignored and sets no error.
        viewModelScope.launch {
            val result = catalogRepository.getSpecializations()
            if (result.isSuccess) {
                _specializations.value = result.getOrThrow().flatMap { it.specializations }
            }
        }
    }

    fun setMode(mode: AuthMode) {
        countdownJob?.cancel()
        usernameCheckJob?.cancel()
        // This builds a fresh state with only the mode carried over, so switching modes discards
        // typed input, the verify step and the cooldown.
        _uiState.value = AuthUiState(mode = mode)
    }

    fun setName(v: String)          { _uiState.value = _uiState.value.copy(name = v) }
    fun setSpecialization(v: String) { _uiState.value = _uiState.value.copy(specialization = v) }
    /**
     * Password, phone and SMS code edits clear the shown error, while name and specialization
     * edits leave it in place.
     */
    fun setPassword(v: String)      { _uiState.value = _uiState.value.copy(password = v, error = null) }
    fun setPhone(v: String)         { _uiState.value = _uiState.value.copy(phone = v, error = null) }
    fun setSmsCode(v: String)       { _uiState.value = _uiState.value.copy(smsCode = v, error = null) }

    fun setUsername(v: String) {
        // Only letters, digits and underscores are kept, so "a-b c_1" becomes "abc_1"; the status
        // is reset to IDLE before any new check.
        val clean = v.filter { it.isLetterOrDigit() || it == '_' }
        _uiState.value = _uiState.value.copy(
            username = clean,
            usernameStatus = UsernameStatus.IDLE,
            error = null
        )
        // The pending check is cancelled so that only the latest text's result lands; a job
        // cancelled during its delay never reaches the repository.
        usernameCheckJob?.cancel()
        when {
            // Names under 3 characters make no request: an empty name stays IDLE, and 1 or 2
            // characters mark it INVALID.
            clean.length < 3 -> {
                if (clean.isNotEmpty())
                    _uiState.value = _uiState.value.copy(usernameStatus = UsernameStatus.INVALID)
            }
            else -> {
                usernameCheckJob = viewModelScope.launch {
                    _uiState.value = _uiState.value.copy(usernameStatus = UsernameStatus.CHECKING)
                    // This is a 500 ms debounce; another keystroke within that time cancels the
                    // job before the request goes out.
                    delay(500)
                    val r = authRepository.checkUsername(clean)
                    when {
                        r.isSuccess -> {
                            // A repository result of true means AVAILABLE and false means TAKEN.
                            _uiState.value = _uiState.value.copy(
                                usernameStatus = if (r.getOrThrow()) UsernameStatus.AVAILABLE
                                                 else UsernameStatus.TAKEN
                            )
                        }
                        r.isFailure -> {
                            // Проверка не удалась — не блокируем, оставляем IDLE
                            _uiState.value = _uiState.value.copy(usernameStatus = UsernameStatus.IDLE)
                        }
                    }
                }
            }
        }
    }

    // ── SMS flow ──────────────────────────────────────────────────────────────

    fun sendPhoneCode() {
        // The trimmed phone is what gets sent, and a blank phone returns before any coroutine or
        // loading flag.
        val phone = _uiState.value.phone.trim()
        if (phone.isBlank()) {
            _uiState.value = _uiState.value.copy(error = "Введите номер телефона")
            return
        }
        viewModelScope.launch {
            // This uses isPhoneLoading, separate from the isLoading flag used by login and
            // register.
            _uiState.value = _uiState.value.copy(isPhoneLoading = true, error = null)
            val r = phoneRepository.sendCode(phone)
            when {
                r.isSuccess -> {
                    // On success the flow moves to ENTER_CODE, clears any earlier code and starts
                    // the 60-second countdown.
                    _uiState.value = _uiState.value.copy(
                        phoneVerifyStep = PhoneVerifyStep.ENTER_CODE,
                        smsCode = "",
                        isPhoneLoading = false
                    )
                    startCooldown(RESEND_COOLDOWN_SEC)
                }
                r.isFailure -> _uiState.value = _uiState.value.copy(
                    isPhoneLoading = false,
                    error = r.exceptionOrNull()?.message ?: "Не удалось отправить код"
                )
            }
        }
    }

    /**
     * Resending reuses the whole send path, so a success restarts the countdown from 60.
     */
    fun resendPhoneCode() = sendPhoneCode()

    fun backToPhone() {
        // The countdown is cancelled first because a running loop would otherwise overwrite the
        // reset resendCooldown of 0.
        countdownJob?.cancel()
        _uiState.value = _uiState.value.copy(
            phoneVerifyStep = PhoneVerifyStep.ENTER_PHONE,
            smsCode = "",
            resendCooldown = 0,
            error = null
        )
    }

    // ── Submit ────────────────────────────────────────────────────────────────

    fun submit() {
        val state = _uiState.value
        // In login mode the verify step is ignored; in registration mode the step alone picks the
        // action.
        when {
            state.mode == AuthMode.LOGIN -> doLogin()
            state.phoneVerifyStep == PhoneVerifyStep.ENTER_PHONE -> validateAndProceed()
            state.phoneVerifyStep == PhoneVerifyStep.ENTER_CODE  -> verifyCode()
            state.phoneVerifyStep == PhoneVerifyStep.VERIFIED    -> doRegister()
        }
    }

    private fun validateAndProceed() {
        val s = _uiState.value
        when {
            // The checks run in order and only the first match sets an error: empty fields, then a
            // taken name, then length, then a missing phone.
            s.name.isBlank() || s.username.isBlank() || s.specialization.isBlank() || s.password.isBlank() ->
                _uiState.value = s.copy(error = "Заполните все поля")
            s.usernameStatus == UsernameStatus.TAKEN ->
                _uiState.value = s.copy(error = "Логин уже занят")
            s.usernameStatus == UsernameStatus.INVALID || s.username.length < 3 ->
                _uiState.value = s.copy(error = "Логин должен содержать минимум 3 символа")
            s.phone.isBlank() ->
                _uiState.value = s.copy(error = "Введите номер телефона и нажмите «Код»")
            else ->
                sendPhoneCode()
        }
    }

    private fun verifyCode() {
        val s = _uiState.value
        // Exactly six characters are required; their content is not checked here.
        if (s.smsCode.length != 6) {
            _uiState.value = s.copy(error = "Введите 6-значный код")
            return
        }
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isPhoneLoading = true, error = null)
            // The phone and code come from the snapshot s taken before the launch.
            val r = phoneRepository.verifyCode(s.phone.trim(), s.smsCode)
            when {
                r.isSuccess -> {
                    _uiState.value = _uiState.value.copy(
                        phoneVerifyStep = PhoneVerifyStep.VERIFIED,
                        isPhoneLoading = false,
                        error = null
                    )
                    // Registration starts right after verification, and if it fails, submit in the
                    // VERIFIED step runs it again.
                    doRegister()
                }
                r.isFailure -> _uiState.value = _uiState.value.copy(
                    isPhoneLoading = false,
                    error = r.exceptionOrNull()?.message ?: "Неверный или устаревший код"
                )
            }
        }
    }

    private fun doRegister() {
        // The snapshot is read before launching, and every field except the password is trimmed
        // when sent.
        val s = _uiState.value
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isLoading = true, error = null)
            val r = authRepository.register(
                s.name.trim(), s.username.trim(), s.password,
                s.specialization.trim(), s.phone.trim()
            )
            when {
                r.isSuccess -> {
                    val tokens = r.getOrThrow()
                    // The tokens are saved to the shared AuthTokenStore before isAuthorized is
                    // raised, and the password is blanked in state.
                    AuthTokenStore.setTokens(tokens.accessToken, tokens.refreshToken)
                    _uiState.value = _uiState.value.copy(
                        password = "", isLoading = false, isAuthorized = true
                    )
                }
                r.isFailure -> _uiState.value = _uiState.value.copy(
                    isLoading = false,
                    error = r.exceptionOrNull()?.message ?: "Ошибка регистрации"
                )
            }
        }
    }

    private fun doLogin() {
        val s = _uiState.value
        if (s.username.isBlank() || s.password.isBlank()) {
            _uiState.value = s.copy(error = "Заполните логин и пароль")
            return
        }
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isLoading = true, error = null)
            // Login sends the trimmed username and the untrimmed password, matching registration.
            val r = authRepository.login(s.username.trim(), s.password)
            when {
                r.isSuccess -> {
                    val tokens = r.getOrThrow()
                    AuthTokenStore.setTokens(tokens.accessToken, tokens.refreshToken)
                    _uiState.value = _uiState.value.copy(
                        password = "", isLoading = false, isAuthorized = true
                    )
                }
                r.isFailure -> _uiState.value = _uiState.value.copy(
                    isLoading = false,
                    error = r.exceptionOrNull()?.message ?: "Неверный логин или пароль"
                )
            }
        }
    }

    /**
     * isAuthorized works as a one-shot signal; clearing it after handling keeps a re-observed
     * state from acting twice.
     */
    fun consumeAuthorized() {
        _uiState.value = _uiState.value.copy(isAuthorized = false)
    }

    // ── Countdown ─────────────────────────────────────────────────────────────

    private fun startCooldown(seconds: Int) {
        countdownJob?.cancel()
        countdownJob = viewModelScope.launch {
            // The loop counts down to 0 inclusive, so 60 gives 61 emissions and 60 one-second
            // waits, with no wait after 0.
            for (i in seconds downTo 0) {
                _uiState.value = _uiState.value.copy(resendCooldown = i)
                if (i > 0) delay(1000)
            }
        }
    }

    /**
     * The tracked jobs are cancelled here in addition to the cancellation of viewModelScope when
     * the view model is cleared.
     */
    override fun onCleared() {
        super.onCleared()
        countdownJob?.cancel()
        usernameCheckJob?.cancel()
    }
}
