package com.gr.buirai.jobs

import com.gr.buirai.api.AuthTokenStore
import com.gr.buirai.auth.AuthMode
import com.gr.buirai.auth.AuthViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test

class AuthJobsTest : StubBackedTest() {

    @Test
    fun signInWithLoginAndPassword() {
        signUp("anna")
        signOut()
        val vm = vm<AuthViewModel>()

        vm.submit()
        assertEquals("Заполните логин и пароль", vm.uiState.value.error)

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
}
