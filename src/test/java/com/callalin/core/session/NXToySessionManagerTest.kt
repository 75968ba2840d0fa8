package com.callalin.core.session

import com.callalin.core_ktx.core.android.NXPApplicationManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class NXToySessionManagerTest {

    @Before
    fun setUp() = NXPApplicationManager.onCreate(RuntimeEnvironment.getApplication())

    /** A new process: the manager is made again from what was saved. */
    private fun restart(): NXToySessionManager {
        NXToySessionManager::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        return NXToySessionManager.getInstance()
    }

    @Test
    fun signedInUserOutlivesARestartAndSignOutToo() {
        NXToySessionManager.getInstance().onUpdateUser(NXToySession("1001", "token-1", 1))
        assertEquals("token-1", restart().validSession?.nptoken)

        restart().onDiscardCredential()
        assertNull(restart().validSession)
    }
}
