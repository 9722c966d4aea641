package com.gr.buirai.jobs

import android.os.Looper
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.test.core.app.ApplicationProvider
import com.gr.buirai.api.AuthTokenStore
import com.gr.buirai.auth.AuthStorage
import com.gr.buirai.di.AppContainer
import com.gr.buirai.di.ViewModelFactory
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.fail
import org.junit.Rule
import org.junit.rules.ExternalResource
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.BackendStub
import java.time.Duration

/**
 * A fresh backend stand-in on a free port for every test, with the app's base-URL setting pointed
 * at it. With [signedInAs], an account is registered and its tokens stored, as a returning user has.
 */
class BackendRule(private val accessTtlSeconds: Long = 900, private val signedInAs: String? = null) : ExternalResource() {
    lateinit var stub: BackendStub

    override fun before() {
        stub = BackendStub.start(port = 0, accessTtlSeconds = accessTtlSeconds)
        System.setProperty("buirai.baseUrl", stub.baseUrl)
        useTokens(null, null)
        if (signedInAs != null) {
            signUp(signedInAs)
            AuthStorage.saveAuth(ApplicationProvider.getApplicationContext(), AuthTokenStore.accessToken!!, AuthTokenStore.refreshToken!!)
            useTokens(null, null)
        }
    }

    override fun after() {
        useTokens(null, null)
        stub.stop()
    }

    /** Registers an account through the app's repositories (phone code from the stand-in) and signs it in; returns its id. */
    fun signUp(login: String, name: String = login.replaceFirstChar { it.uppercase() }, phone: String = "+7900${login.hashCode().mod(10_000_000)}"): Int = runBlocking {
        AppContainer.phoneRepository.sendCode(phone).getOrThrow()
        AppContainer.phoneRepository.verifyCode(phone, stub.lastCode(phone)!!).getOrThrow()
        val tokens = AppContainer.authRepository.register(name, login, "secret1", "Android-разработка", phone).getOrThrow()
        useTokens(tokens.accessToken, tokens.refreshToken)
        AppContainer.profileRepository.getProfile().getOrThrow().id
    }

    /** Signs in as an existing account, as AuthViewModel does after a login. */
    fun signIn(login: String, password: String = "secret1") = runBlocking {
        val tokens = AppContainer.authRepository.login(login, password).getOrThrow()
        useTokens(tokens.accessToken, tokens.refreshToken)
    }

    fun useTokens(access: String?, refresh: String?) {
        AppContainer.clearTokenCache()
        AuthTokenStore.setTokens(access, refresh)
    }
}

/** Runs the main looper until [condition] holds; the app's replies come back on other threads. */
fun await(what: String = "condition", seconds: Long = 10, condition: () -> Boolean) {
    val until = System.currentTimeMillis() + seconds * 1000
    while (System.currentTimeMillis() < until) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        if (condition()) return
        Thread.sleep(20)
    }
    fail("timed out waiting for $what")
}

/** View-model tests: the app reached the way it joins itself, ViewModelFactory / AppContainer. */
@RunWith(RobolectricTestRunner::class)
abstract class StubBackedTest {
    @get:Rule
    val backend = BackendRule()
    protected val stub get() = backend.stub
    protected val factory = ViewModelFactory()

    protected val store = ViewModelStore()

    /** A new view model each call; all are cleared after the test, so none keeps a socket open. */
    protected inline fun <reified T : ViewModel> vm(): T = ViewModelProvider(store, factory)["vm${store.keys().size}", T::class.java]

    @After
    fun clearViewModels() = store.clear()
    protected fun signUp(login: String) = backend.signUp(login)
    protected fun signIn(login: String, password: String = "secret1") = backend.signIn(login, password)
    protected fun signOut() = backend.useTokens(null, null)
}
