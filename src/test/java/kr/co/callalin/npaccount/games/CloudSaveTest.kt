/*
 * Checks cloud saves and game meta info through the account. It covers putting, listing, reading
 * and deleting saves, keeping them per user, and refusing them when no user is signed in. The put,
 * get and list helpers each await the callback and cast its result to the concrete result type.
 * signIn puts a session straight into the session manager with a token the server issued, so the
 * requests carry a user the server knows.
 */
package kr.co.callalin.npaccount.games

import com.callalin.core.requestpostman.constants.NXToyErrorCode
import com.callalin.core.requestpostman.constants.NXToyLoginType
import com.callalin.core.requestpostman.result.NXToyResult
import com.callalin.core.session.NXToySession
import com.callalin.core.session.NXToySessionManager
import com.callalin.core_ktx.core.networking.rpcs.inface.sdkapi.NXPSdkApiErrorCode
import example.ExampleHost
import kr.co.callalin.npaccount.games.result.NPCloudSaveResult
import kr.co.callalin.npaccount.games.result.NPGetCloudSaveListResult
import kr.co.callalin.npaccount.games.result.NXPGameMetaInfoResult
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CloudSaveTest {
    private lateinit var host: ExampleHost
    /**
     * Getters, so host is read only after setUp has assigned it.
     */
    private val account get() = host.account
    private val context get() = host.activity.applicationContext

    @Before
    fun setUp() {
        host = ExampleHost()
    }

    @After
    fun tearDown() = host.close()

    /**
     * Replacing the session switches the user without any login request.
     */
    private fun signIn(npsn: String) = NXToySessionManager.getInstance()
        .onUpdateUser(NXToySession(npsn, host.server.issueToken(npsn), NXToyLoginType.LoginTypeNXCom.value))

    /**
     * The cast fails the test if the callback hands back a different result type or nothing.
     */
    private fun put(key: String, data: String) = host.await<NXToyResult> { done -> account.putCloudSave(context, key, data) { done(it) } } as NPCloudSaveResult

    private fun get(key: String) = host.await<NXToyResult> { done -> account.getCloudSave(context, key) { done(it) } } as NPCloudSaveResult

    private fun list() = host.await<NXToyResult> { done -> account.getCloudSaveList(context) { done(it) } } as NPGetCloudSaveListResult

    @Test
    fun savesArePutListedReadAndDeletedAndGameMetaIsKept() {
        signIn("1001")
        assertEquals(0, put("slot1", """{"hp":10}""").errorCode)
        assertEquals(0, put("slot2", """{"hp":20}""").errorCode)

        // Compared as sets, so the order of the list does not matter.
        assertEquals(setOf("slot1", "slot2"), list().result.saveList.map { it.fileKey }.toSet())
        assertEquals("""{"hp":10}""", get("slot1").result.data)
        assertEquals(0, host.await<NXToyResult> { done -> account.deleteCloudSave(context, "slot1") { done(it) } }!!.errorCode)
        // A deleted key reads back as NotFound.
        assertEquals(NXPSdkApiErrorCode.NotFound.code, get("slot1").errorCode)

        val activity = host.activity
        // Meta info is set and then read for the same world and character pair.
        host.await<NXToyResult> { done -> account.setGameMetaInfo(activity, "world-1", "hero-7", mapOf("level" to "3")) { done(it) } }
        val meta = host.await<NXToyResult> { done -> account.getGameMetaInfo(activity, "world-1", "hero-7") { done(it) } } as NXPGameMetaInfoResult
        assertEquals(mapOf("level" to "3"), meta.result.meta)
    }

    @Test
    fun savesAreListedPerUserOnly() {
        signIn("1001")
        put("slot1", "mine")
        // The second user signs in while the first user's slot1 is still stored.
        signIn("1002")

        assertEquals(emptyList<Any>(), list().result.saveList)
        assertEquals(NXPSdkApiErrorCode.NotFound.code, get("slot1").errorCode)
    }

    @Test
    fun cloudSaveNeedsASignedInUser() {
        NXToySessionManager.getInstance().onUpdateUser(null)

        assertEquals(NXToyErrorCode.TOYSERVER_AUTH_NOT_VALID.value, put("slot1", "data").errorCode)
        // The server holds no saves at all after the refused put.
        assertEquals(0, host.server.games.saves.size)
    }
}
