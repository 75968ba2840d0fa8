/*
 * Tests that NXToySessionManager keeps the signed-in session across a new instance, and that it
 * reports a token change to observers as an update. restart clears the static instance field by
 * reflection, so getInstance must build a new manager from what was stored.
 */
package com.callalin.core.session

import com.callalin.core_ktx.core.android.NXPApplicationManager
import com.callalin.platform.auth.NXPUpdatedUser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class NXToySessionManagerTest {

    /**
     * The application manager receives the Robolectric application before each test and before any
     * session manager is created.
     */
    @Before
    fun setUp() = NXPApplicationManager.onCreate(RuntimeEnvironment.getApplication())

    /** A new process: the manager is made again from what was saved. */
    private fun restart(): NXToySessionManager {
        // The reflection depends on a static field named instance; renaming that field breaks
        // every test here.
        NXToySessionManager::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        return NXToySessionManager.getInstance()
    }

    @Test
    fun signedInUserOutlivesARestartAndSignOutToo() {
        NXToySessionManager.getInstance().onUpdateUser(NXToySession("1001", "token-1", 1))
        assertEquals("token-1", restart().validSession?.nptoken)

        // Sign-out runs on one restarted instance and is checked on another, so the discard must
        // also reach storage.
        restart().onDiscardCredential()
        assertNull(restart().validSession)
    }

    @Test
    fun aNewTokenOfTheSignedInUserIsAnUpdateAndNoChangeOfUser() {
        val manager = NXToySessionManager.getInstance()
        manager.onUpdateUser(NXToySession("1001", "token-1", 1))
        val told = mutableListOf<String>()
        val observer = object : NXPToySessionObserver {
            override fun onChange(session: NXToySession?) { told += "change" }
            override fun onUpdate(session: NXToySession) { told += "update ${session.userId} ${session.nptoken}" }
        }
        manager.addToySessionObserver(observer)
        // The update carries only a new token, so the observer must see the old userId 1001 with
        // token-2 and get no change call.
        manager.onUpdateUser(NXPUpdatedUser.Builder().setNpToken("token-2").build())
        manager.removeToySessionObserver(observer)

        assertEquals(listOf("update 1001 token-2"), told)
    }
}
