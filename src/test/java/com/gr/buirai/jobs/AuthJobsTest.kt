/*
 * End-to-end tests of sign-in, registration, token refresh and logout, driven through the real
 * view models and repositories against a local backend. The stub-backed tests create users, then
 * drive AuthViewModel and poll its state flows until each asynchronous step settles. The refresh
 * tests use a backend rule with a one-second access lifetime, or a tiny Ktor server that rejects
 * every profile request and stalls refresh. They check that an expired token is swapped for a new
 * one and that logout clears the session. They also check that cancelling a request during refresh
 * leaves the stored refresh token in place.
 */
package com.gr.buirai.jobs

import com.gr.buirai.api.AuthTokenStore
import com.gr.buirai.auth.AuthMode
import com.gr.buirai.auth.AuthViewModel
import com.gr.buirai.auth.PhoneVerifyStep
import com.gr.buirai.auth.UsernameStatus
import com.gr.buirai.di.AppContainer
import com.gr.buirai.di.ViewModelFactory
import com.gr.buirai.profile.ProfileViewModel
import io.ktor.http.HttpStatusCode
import io.ktor.server.application.call
import io.ktor.server.cio.CIO
import io.ktor.server.engine.embeddedServer
import io.ktor.server.response.respond
import io.ktor.server.routing.get
import io.ktor.server.routing.post
import io.ktor.server.routing.routing
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * Each test starts from the user created by signUp and then signs out, so AuthViewModel begins
 * unauthorized.
 */
class AuthJobsTest : StubBackedTest() {

    @Test
    fun signInWithLoginAndPassword() {
        signUp("anna")
        signOut()
        val vm = vm<AuthViewModel>()

        // Submitting with empty fields fails at once with a validation message, without waiting
        // for the backend.
        vm.submit()
        assertEquals("Заполните логин и пароль", vm.uiState.value.error)

        // The padded, capitalised login still reaches the account created as "anna", as the later
        // successful sign-in shows.
        vm.setUsername(" Anna ")
        vm.setPassword("wrong")
        vm.submit()
        await("the refusal") { !vm.uiState.value.isLoading && vm.uiState.value.error != null }
        assertFalse(vm.uiState.value.isAuthorized)

        vm.setPassword("secret1")
        vm.submit()
        await("sign-in") { vm.uiState.value.isAuthorized }
        assertFalse(AuthTokenStore.accessToken.isNullOrBlank())
        assertEquals(AuthMode.LOGIN, vm.uiState.value.mode)
    }

    @Test
    fun registerWithLiveLoginCheckAndPhoneCode() {
        signUp("taken")
        signOut()
        val vm = vm<AuthViewModel>()
        val phone = "+79001112233"
        vm.setMode(AuthMode.REGISTER)
        await("specializations") { vm.specializations.value.isNotEmpty() }
        vm.setName("Вера")
        vm.setSpecialization(vm.specializations.value.first().name)
        vm.setPassword("secret1")
        vm.setPhone(phone)

        // "Taken" is reported as taken although the account was created as "taken", so the live
        // check ignores case.
        vm.setUsername("Taken")
        await("the login check") { vm.uiState.value.usernameStatus == UsernameStatus.TAKEN }
        // A taken login blocks submission immediately, before any phone step.
        vm.submit()
        assertEquals("Логин уже занят", vm.uiState.value.error)

        vm.setUsername("vera")
        await("the login check") { vm.uiState.value.usernameStatus == UsernameStatus.AVAILABLE }
        vm.sendPhoneCode()
        await("the code step") { vm.uiState.value.phoneVerifyStep == PhoneVerifyStep.ENTER_CODE }
        // Chooses a code that is guaranteed to differ from the one the stub last sent to this
        // phone.
        vm.setSmsCode(if (stub.lastCode(phone) == "000000") "111111" else "000000")
        vm.submit()
        await("the refusal") { !vm.uiState.value.isPhoneLoading && vm.uiState.value.error != null }
        // A refused code keeps the user on the code step rather than resetting the flow.
        assertEquals(PhoneVerifyStep.ENTER_CODE, vm.uiState.value.phoneVerifyStep)

        vm.backToPhone()
        assertEquals(PhoneVerifyStep.ENTER_PHONE, vm.uiState.value.phoneVerifyStep)
        // Submitting from the phone step sends a new code, so the correct code is read from the
        // stub again afterwards.
        vm.submit()
        await("the code step") { vm.uiState.value.phoneVerifyStep == PhoneVerifyStep.ENTER_CODE }
        vm.setSmsCode(stub.lastCode(phone)!!)
        vm.submit()
        await("registration") { vm.uiState.value.isAuthorized }
        // Reading the profile confirms that the registration carried the entered name.
        assertEquals("Вера", runBlocking { AppContainer.profileRepository.getProfile() }.getOrThrow().name)
    }
}

/**
 * Uses a backend rule whose access tokens expire after one second, so refresh can be triggered by
 * waiting.
 */
@RunWith(RobolectricTestRunner::class)
class TokenRefreshAndLogoutTest {
    @get:Rule
    val backend = BackendRule(accessTtlSeconds = 1)

    @Test
    fun expiredAccessTokenIsRefreshedAndLogoutEndsTheSession() {
        backend.signUp("olga")
        val stale = AuthTokenStore.accessToken
        // 1200 ms outlasts the one-second lifetime, so the stored access token is expired before
        // the profile loads.
        Thread.sleep(1200)
        val vm = ViewModelFactory().create(ProfileViewModel::class.java)
        await("the profile") { vm.profile.value != null }
        assertEquals("Olga", vm.profile.value!!.name)
        // The profile still loads and the stored access token has changed, which shows that a
        // refresh happened.
        assertNotEquals(stale, AuthTokenStore.accessToken)

        // As RootScreen's onLogout does.
        AppContainer.clearTokenCache()
        AuthTokenStore.clear()
        // With the cache and both tokens cleared, the next profile request fails.
        assertTrue(runBlocking { AppContainer.profileRepository.getProfile() }.isFailure)
    }

    @Test
    fun leavingARequestWhileItsTokenIsRefreshedKeepsTheSession() {
        // A backend that refuses the access token and is slow to refresh it.
        val refreshing = CountDownLatch(1)
        // Port 0 makes the server bind to any free port, which is read back from the resolved
        // connector.
        val server = embeddedServer(CIO, port = 0, host = "127.0.0.1") {
            routing {
                get("/profile") { call.respond(HttpStatusCode.Unauthorized) }
                // The latch is released as soon as refresh starts, then the handler stalls for 30
                // s so that refresh stays in flight.
                post("/auth/refresh") { refreshing.countDown(); delay(30_000) }
            }
        }.start(wait = false)
        try {
            System.setProperty("buirai.baseUrl", "http://127.0.0.1:${runBlocking { server.resolvedConnectors().first().port }}")
            backend.useTokens("access", "refresh")
            // The request runs on its own scope so that it can be cancelled while the refresh is
            // still pending.
            val request = CoroutineScope(Dispatchers.IO).launch { AppContainer.profileRepository.getProfile() }
            // The test fails if refresh has not begun within 10 s.
            assertTrue(refreshing.await(10, TimeUnit.SECONDS))
            runBlocking { request.cancelAndJoin() }
            // Cancelling the caller must leave the stored refresh token unchanged.
            assertEquals("refresh", AuthTokenStore.refreshToken)
        } finally {
            // Stops with zero grace and timeout so that the stalled handler does not hold up the
            // test.
            server.stop(0, 0)
        }
    }
}
