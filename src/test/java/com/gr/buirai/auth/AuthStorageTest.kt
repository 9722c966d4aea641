/*
 * Checks that AuthStorage reports a stored session only when it holds both a usable access value
 * and a refresh value, and that replacing or clearing the access value changes what is reported.
 */
package com.gr.buirai.auth

import androidx.test.core.app.ApplicationProvider
import android.content.Context
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AuthStorageTest {
    private val context: Context = ApplicationProvider.getApplicationContext()

    @Test
    fun onlyFullPairsCountAsASession() {
        assertNull(AuthStorage.getStoredAuth(context))
        // A key alone never creates a session.
        AuthStorage.saveKey(context, "lonely")
        assertNull(AuthStorage.getStoredAuth(context))

        AuthStorage.saveAuth(context, "a1", "r1")
        assertEquals(StoredAuth("a1", "r1"), AuthStorage.getStoredAuth(context))
        // saveKey replaces only the first value of the pair, so the stored "r1" refresh value
        // survives and the session becomes ("a2", "r1").
        AuthStorage.saveKey(context, "a2")
        assertEquals(StoredAuth("a2", "r1"), AuthStorage.getStoredAuth(context))

        // A whitespace-only access value counts as no session, even though the refresh value is
        // present.
        AuthStorage.saveAuth(context, " ", "r1")
        assertNull(AuthStorage.getStoredAuth(context))

        AuthStorage.saveAuth(context, "a3", "r3")
        // Clearing the key alone is enough to end the session.
        AuthStorage.clearKey(context)
        assertNull(AuthStorage.getStoredAuth(context))
    }
}
