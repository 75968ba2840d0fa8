/*
 * Tests requestPermissions for the camera: an explanation dialog comes first, then the system
 * request, which ExamplePolicy answers. request() starts a request with code 7 and returns a
 * getter for the grant array, because the callback fills it only after the test has driven the
 * dialogs. The callback also checks that the code and the names come back unchanged. Agreeing to
 * the explanation leads to a pending system request; disagreeing, or asking again after a denial
 * with no rationale, answers DENIED with no system request.
 */
package com.callalin.platform.ui.policy

import android.content.pm.PackageManager
import com.callalin.core_ktx.core.utils.preference.NXPCommonPreferenceController
import com.callalin.platform.ui.R
import example.ExampleHost
import example.ExamplePolicy
import java.io.File
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PermissionTest {
    /**
     * JUnit builds a new instance for each test, so each test gets its own host and policy.
     */
    private val host = ExampleHost()
    private val policy = ExamplePolicy(host)
    private val camera = arrayOf("android.permission.CAMERA")

    @After
    fun tearDown() = host.close()

    private fun request(): () -> IntArray? {
        var grants: IntArray? = null
        host.account.requestPermissions(host.activity, camera, 7, "To scan codes") { code, names, results ->
            assertEquals(7, code)
            assertArrayEquals(camera, names)
            grants = results
        }
        // Stops as soon as the request is answered at once or the explanation dialog is up.
        host.waitUntil(2) { grants != null || policy.explanationDialog() != null }
        return { grants }
    }

    @Test
    fun requestedPermissionIsExplainedThenGrantedBySystem() {
        val grants = request()
        val dialog = policy.explanationDialog()!!
        assertTrue(policy.text(dialog, R.id.permissionConfirmMessage).contains("Camera: To scan codes"))
        policy.click(dialog, R.id.permissionAgreeButton)
        // Agreeing to the explanation leads to a system request that the test then answers.
        host.waitUntil(2) { policy.pendingRequest() != null }

        // answerSystemRequest returns true here, since a system request was pending to answer.
        assertTrue(policy.answerSystemRequest(grant = true))
        host.waitUntil(2) { grants() != null }
        assertArrayEquals(intArrayOf(PackageManager.PERMISSION_GRANTED), grants())
    }

    @Test
    fun eachAskedPermissionIsSavedForTheNextStart() {
        NXPCommonPreferenceController.getInstance().saveRequestedPermissions(camera)
        NXPCommonPreferenceController.getInstance().saveRequestedPermissions(arrayOf("android.permission.RECORD_AUDIO"))
        // Reads the one preferences file whose name starts with that prefix.
        val saved = File(host.activity.dataDir, "shared_prefs").listFiles()!!.single { it.name.startsWith("{NPACommon}") }.readText()
        // Both names are in the file, so the second save kept the first permission.
        assertTrue(saved.contains("android.permission.CAMERA") && saved.contains("android.permission.RECORD_AUDIO"))
    }

    @Test
    fun refusingTheExplanationAsksNothingOfTheSystem() {
        val grants = request()
        policy.click(policy.explanationDialog()!!, R.id.permissionDisagreeButton)
        host.waitUntil(2) { grants() != null }

        assertArrayEquals(intArrayOf(PackageManager.PERMISSION_DENIED), grants())
        // Disagreeing answers the callback with no system request left pending.
        assertNull(policy.pendingRequest())
    }

    @Test
    fun permissionDeniedWithDontAskAgainIsAnsweredDeniedWithoutDialog() {
        val first = request()
        policy.click(policy.explanationDialog()!!, R.id.permissionAgreeButton)
        host.waitUntil(2) { policy.pendingRequest() != null }
        policy.answerSystemRequest(grant = false)
        host.waitUntil(2) { first() != null }
        // Closes any dialog left over so that it cannot be mistaken for the second request's
        // dialog.
        policy.explanationDialog()?.dismiss()

        // Asked before and no rationale from the system: the user chose not to be asked again.
        val second = request()
        assertNull(policy.explanationDialog())
        // The second request is answered at once, with no explanation dialog and no system
        // request.
        assertNotNull(second())
        assertArrayEquals(intArrayOf(PackageManager.PERMISSION_DENIED), second())
        assertNull(policy.pendingRequest())
    }
}
