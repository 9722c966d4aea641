/*
 * Renders the login and registration form and forwards every user action to AuthViewModel, whose
 * uiState drives what is shown. The tab row switches mode; in register mode the phone step decides
 * whether the send-code button or the code input with resend controls appears. Field edits go
 * through small callable objects that are remembered per view model and pass the text on. The
 * specialization picker is a bottom sheet whose visibility is local state, while the chosen value
 * lives in the view model. Once the view model reports authorization, the screen calls
 * onAuthorized and then resets the flag.
 */
package com.gr.buirai.ui.screens.auth

import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.outlined.Person
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.compose.viewModel
import com.gr.buirai.auth.AuthMode
import com.gr.buirai.auth.AuthViewModel
import com.gr.buirai.auth.PhoneVerifyStep
import com.gr.buirai.auth.UsernameStatus

/**
 * Shared colours of this screen: Accent tints the tabs, buttons, focused borders and the picker
 * check mark, and ErrorColor tints the error text.
 */
internal val TextSecondary = Color(0xFF5E6472)
internal val Accent = Color(0xFFE53935)
internal val SuccessColor = Color(0xFF2BA24C)
internal val ErrorColor = Color(0xFFD32F2F)

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AuthScreen(viewModelFactory: ViewModelProvider.Factory, onAuthorized: () -> Unit) {
    // The view model is created through the caller's factory and scoped to the nearest
    // ViewModelStoreOwner, so recompositions keep the same instance.
    val viewModel = viewModel<AuthViewModel>(factory = viewModelFactory)
    val state by viewModel.uiState.collectAsState()
    val specializations by viewModel.specializations.collectAsState()
    // Whether the specialization sheet is open is kept here rather than in the view model; it uses
    // plain remember, so it is not restored after the activity is recreated.
    var showSpecSheet by remember { mutableStateOf(false) }
    val isRegister = state.mode == AuthMode.REGISTER
    // This is true only in register mode once the step has moved past ENTER_PHONE; in login mode
    // it stays false whatever the step is. It locks the phone field, hides the send button and
    // shows the code input.
    val codeStep = isRegister && state.phoneVerifyStep != PhoneVerifyStep.ENTER_PHONE
    // Either request in flight disables the submit button and puts a spinner inside it.
    val busy = state.isLoading || state.isPhoneLoading

    // isAuthorized is a one-shot event: hand it to the caller, then reset it.
    LaunchedEffect(state.isAuthorized) {
        // The effect is keyed on the flag, so resetting it to false starts the effect again, but
        // this branch is then skipped and onAuthorized runs once per authorization.
        if (state.isAuthorized) {
            onAuthorized()
            viewModel.consumeAuthorized()
        }
    }

    Surface(Modifier.fillMaxSize()) {
        Column(
            modifier = Modifier
                .systemBarsPadding()
                .imePadding()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 24.dp, vertical = 32.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // The selected index is the mode's ordinal and the tabs are built from
            // AuthMode.entries in that same order, so tab i always stands for entries[i]. LOGIN
            // gets the login label and every other mode gets the registration label.
            TabRow(selectedTabIndex = state.mode.ordinal, containerColor = Color.Transparent) {
                AuthMode.entries.forEach { mode ->
                    Tab(
                        selected = state.mode == mode,
                        // setMode resets the form, so tapping the current tab does nothing.
                        onClick = { if (state.mode != mode) viewModel.setMode(mode) },
                        text = { Text(if (mode == AuthMode.LOGIN) "Вход" else "Регистрация") },
                        selectedContentColor = Accent,
                        unselectedContentColor = TextSecondary
                    )
                }
            }

            if (!isRegister) {
                // remember(viewModel) keeps one callback instance per view model, so the field
                // receives a stable onValueChange across recompositions.
                AuthField(state.username, remember(viewModel) { SetUsername(viewModel) },
                    AuthScreenSingletons.loginText, AuthScreenSingletons.emailIcon)
                AuthField(state.password, remember(viewModel) { SetPassword(viewModel) },
                    AuthScreenSingletons.passwordDotsText, AuthScreenSingletons.lockIcon, password = true)
            } else {
                AuthField(state.name, remember(viewModel) { SetName(viewModel) },
                    { Text("Имя", color = Color(0xFFBBBBBB), fontSize = 14.sp) },
                    { Icon(Icons.Outlined.Person, null, Modifier.size(20.dp), Color(0xFFAAAAAA)) })
                // Because the when is used as an expression over the status enum, it must cover
                // every status, so adding a status will not compile until a branch is added here.
                // IDLE shows no trailing icon.
                AuthField(
                    state.username, remember(viewModel) { SetRegisterUsername(viewModel) },
                    AuthScreenSingletons.loginText, AuthScreenSingletons.emailIcon,
                    trailingIcon = when (state.usernameStatus) {
                        UsernameStatus.CHECKING -> AuthScreenSingletons.progressIndicator
                        UsernameStatus.AVAILABLE -> AuthScreenSingletons.successIcon
                        UsernameStatus.TAKEN, UsernameStatus.INVALID -> AuthScreenSingletons.errorIcon
                        UsernameStatus.IDLE -> null
                    }
                )
                // The picker is drawn as a bordered row rather than a text field; tapping it only
                // opens the sheet, and the value changes through setSpecialization.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(12.dp))
                        .border(1.dp, MaterialTheme.colorScheme.outline, RoundedCornerShape(12.dp))
                        .clickable { showSpecSheet = true }
                        .padding(horizontal = 16.dp, vertical = 16.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // A blank specialization shows the grey prompt; any other value is shown in
                    // the default text colour.
                    Text(
                        state.specialization.ifBlank { "Выберите специализацию" },
                        modifier = Modifier.weight(1f),
                        color = if (state.specialization.isBlank()) Color(0xFFBBBBBB) else Color.Unspecified,
                        fontSize = 14.sp
                    )
                    Icon(Icons.Filled.ArrowDropDown, null, tint = Color(0xFFAAAAAA))
                }
                AuthField(state.password, remember(viewModel) { SetRegisterPassword(viewModel) },
                    AuthScreenSingletons.passwordDotsText, AuthScreenSingletons.lockIcon, password = true)
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // The phone field is disabled in the code step, so the number cannot be edited
                    // after a code has been requested. Going back through the change-number button
                    // unlocks it. weight(1f) gives the field the width left over beside the
                    // button.
                    AuthField(
                        state.phone, remember(viewModel) { SetPhone(viewModel) },
                        AuthScreenSingletons.phoneNumberText, AuthScreenSingletons.phoneIcon,
                        modifier = Modifier.weight(1f), enabled = !codeStep, keyboardType = KeyboardType.Phone
                    )
                    if (!codeStep) {
                        // While the phone request runs, the send button is replaced by the
                        // spinner, so the code cannot be requested twice at once.
                        if (state.isPhoneLoading) {
                            AuthScreenSingletons.progressIndicator()
                        } else {
                            // A height of 56.dp matches the default minimum height of an
                            // OutlinedTextField, so the button lines up with the phone field.
                            Button(
                                onClick = remember(viewModel) { SendPhoneCode(viewModel) },
                                modifier = Modifier.height(56.dp),
                                shape = RoundedCornerShape(12.dp),
                                colors = ButtonDefaults.buttonColors(containerColor = Accent)
                            ) { Text("Код") }
                        }
                    }
                }
                if (codeStep) {
                    AuthField(state.smsCode, remember(viewModel) { SetSmsCode(viewModel) },
                        AuthScreenSingletons.enterCodeText, null, keyboardType = KeyboardType.Number)
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        TextButton(onClick = remember(viewModel) { BackToPhone(viewModel) },
                            content = AuthScreenSingletons.changeNumberLabel)
                        // A positive cooldown shows the remaining seconds; at zero or below the
                        // resend button appears, disabled while a phone request is running.
                        if (state.resendCooldown > 0) {
                            Text("Повторно через ${state.resendCooldown} с", color = TextSecondary, fontSize = 13.sp)
                        } else {
                            TextButton(onClick = remember(viewModel) { ResendPhoneCode(viewModel) },
                                enabled = !state.isPhoneLoading, content = AuthScreenSingletons.resendCodeText)
                        }
                    }
                }
            }

            // The error from the last operation, if any, sits just above the submit button and is
            // shown in both modes.
            state.error?.let { Text(it, color = ErrorColor, fontSize = 13.sp) }

            // One submit callback serves both modes and is remembered per view model like the
            // field callbacks.
            Button(
                onClick = remember(viewModel) { Submit(viewModel) },
                enabled = !busy,
                modifier = Modifier.fillMaxWidth().height(52.dp),
                shape = RoundedCornerShape(12.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = Accent,
                    disabledContainerColor = Accent.copy(alpha = 0.5f)
                )
            ) {
                if (busy) {
                    CircularProgressIndicator(Modifier.size(20.dp), color = Color.White, strokeWidth = 2.dp)
                } else {
                    Text(if (isRegister) "Зарегистрироваться" else "Войти", fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
                }
            }
        }
    }

    if (showSpecSheet) {
        ModalBottomSheet(
            onDismissRequest = { showSpecSheet = false },
            sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
            dragHandle = AuthScreenSingletons.dragHandle
        ) {
            Text("Специализация", Modifier.padding(horizontal = 24.dp), fontSize = 18.sp, fontWeight = FontWeight.SemiBold)
            // weight(1f, fill = false) lets the list shrink to its content but never grow past the
            // space left, so the Done button below stays on screen with long lists.
            LazyColumn(Modifier.weight(1f, fill = false)) {
                // groupBy keeps categories in their first-appearance order and the items in their
                // original order within each one. For example, [A/x, B/y, A/z] gives a header A
                // with x and z, then a header B with y.
                specializations.groupBy { it.category }.forEach { (category, specs) ->
                    item {
                        Text(category, Modifier.padding(start = 24.dp, top = 12.dp, end = 24.dp), color = TextSecondary, fontSize = 13.sp)
                    }
                    items(specs) { spec ->
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .clickable { viewModel.setSpecialization(spec.name) }
                                .padding(horizontal = 24.dp, vertical = 12.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Text(spec.name, Modifier.weight(1f), fontSize = 15.sp)
                            // The check mark compares names only, so two entries with the same
                            // name in different categories are both marked.
                            if (spec.name == state.specialization) Icon(Icons.Filled.Check, null, tint = Accent)
                        }
                    }
                }
            }
            Button(
                onClick = { showSpecSheet = false },
                modifier = Modifier.fillMaxWidth().padding(24.dp).height(52.dp),
                shape = RoundedCornerShape(12.dp),
                colors = ButtonDefaults.buttonColors(containerColor = Accent),
                content = AuthScreenSingletons.doneButtonText
            )
        }
    }
}

/**
 * A single-line outlined field with this screen's shape and accent colours. With password = true
 * the text is masked and the keyboard type defaults to Password, unless a keyboardType is passed
 * explicitly.
 */
@Composable
private fun AuthField(
    value: String,
    onValueChange: (String) -> Unit,
    placeholder: @Composable () -> Unit,
    leadingIcon: (@Composable () -> Unit)?,
    modifier: Modifier = Modifier.fillMaxWidth(),
    trailingIcon: (@Composable () -> Unit)? = null,
    enabled: Boolean = true,
    password: Boolean = false,
    keyboardType: KeyboardType = if (password) KeyboardType.Password else KeyboardType.Text
) {
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = modifier,
        enabled = enabled,
        placeholder = placeholder,
        leadingIcon = leadingIcon,
        trailingIcon = trailingIcon,
        visualTransformation = if (password) PasswordVisualTransformation() else VisualTransformation.None,
        keyboardOptions = KeyboardOptions(keyboardType = keyboardType),
        singleLine = true,
        shape = RoundedCornerShape(12.dp),
        colors = OutlinedTextFieldDefaults.colors(focusedBorderColor = Accent, cursorColor = Accent)
    )
}
