/*
 * Chooses the app's top-level screen from its authentication state. On first composition it copies
 * saved tokens from AuthStorage into AuthTokenStore and shows a spinner until that finishes. A
 * callback registered on AuthTokenStore keeps stored tokens and the hasAuth flag in step with
 * later changes. A non-blank access token then selects MainScreen, otherwise AuthScreen.
 */
package com.gr.buirai.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.ViewModelProvider
import com.gr.buirai.api.AuthTokenStore
import com.gr.buirai.auth.AuthStorage
import com.gr.buirai.di.AppContainer
import com.gr.buirai.ui.screens.auth.AuthScreen

@Composable
fun RootScreen(viewModelFactory: ViewModelProvider.Factory? = null) {
    // The application context stays the same across recompositions, so the effect keyed on it does
    // not re-run on each one.
    val context = LocalContext.current.applicationContext
    var loading by remember { mutableStateOf(true) }
    var hasAuth by remember { mutableStateOf(false) }
    DisposableEffect(context) {
        // Persist tokens on every change; storage is cleared once either token is missing.
        val callback: (String?, String?) -> Unit = { accessToken, refreshToken ->
            hasAuth = !accessToken.isNullOrBlank()
            if (!accessToken.isNullOrBlank() && !refreshToken.isNullOrBlank()) {
                AuthStorage.saveAuth(context, accessToken, refreshToken)
            } else {
                AuthStorage.clearAuth(context)
            }
        }
        AuthTokenStore.onTokensChanged = callback
        onDispose {
            // The identity check leaves alone any callback that was registered later than this
            // one.
            if (AuthTokenStore.onTokensChanged === callback) {
                AuthTokenStore.onTokensChanged = null
            }
        }
    }

    LaunchedEffect(Unit) {
        val saved = AuthStorage.getStoredAuth(context)
        AuthTokenStore.setTokens(saved?.accessToken, saved?.refreshToken)
        hasAuth = !saved?.accessToken.isNullOrBlank()
        // loading turns false only after hasAuth is set, so no auth screen flashes before the
        // stored tokens are known.
        loading = false
    }

    when {
        loading -> {
            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                CircularProgressIndicator()
            }
        }

        hasAuth -> {
            MainScreen(
                viewModelFactory,
                {
                    AppContainer.clearTokenCache()
                    AuthTokenStore.clear()
                },
            )
        }

        // Reached only after loading ends with no access token.
        viewModelFactory == null -> {
            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Text("ViewModelFactory не передан")
            }
        }

        else -> {
            AuthScreen(
                viewModelFactory,
                {
                    // Re-reads the shared token store rather than taking a value from the
                    // callback.
                    hasAuth = !AuthTokenStore.accessToken.isNullOrBlank()
                },
            )
        }
    }
}
