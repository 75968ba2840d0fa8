/*
 * Shows plates through host.account.showPlate and checks four things: the recipes each group
 * renders, the screens their taps open, how a server error is answered, and how connecting an
 * account changes the recipe list. setUp initializes the account before each test. show resets the
 * shared result before each call, so the waits that follow see only that call's answer.
 */
package kr.co.callalin.npaccount.plate

import android.view.View
import com.callalin.core.requestpostman.result.NXToyResult
import com.callalin.platform.ui.R
import com.callalin.platform.ui.common.NUIAlertDialog
import example.ExampleHost
import example.ExampleKakao
import example.ExampleOperate
import example.ExamplePlate
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import standin.AuthStandIn

@RunWith(RobolectricTestRunner::class)
class PlateTest {
    private lateinit var host: ExampleHost
    private lateinit var plate: ExamplePlate
    /**
     * The last answer of showPlate's callback, or null while the plate is still open.
     */
    private var result: NXToyResult? = null

    @Before
    fun setUp() {
        host = ExampleHost()
        plate = ExamplePlate(host) { _, _ -> }
        host.await<Any> { done -> host.account.initialize(host.activity) { done(it) } }
    }

    @After
    fun tearDown() = host.close()

    /** shows [group]'s plate through NPAccount; its recipes once loaded */
    private fun show(group: Int): List<String> {
        result = null
        host.account.showPlate(host.activity, group, emptyMap()) { result = it }
        // Stops waiting as soon as recipes render or the call answers without any, for example
        // with an error, or after 3 at most.
        host.waitUntil(3) { result != null || plate.recipes().isNotEmpty() }
        return plate.recipes()
    }

    @Test
    fun aPlateShowsItsRecipesOpensTheTappedOnesScreenAndAnswersTheUsersClose() {
        ExampleOperate(host) { _, _ -> }.signIn()
        // The first TextView is the plate's title and the rest are its recipes. The Kakao test
        // shows the same layout, with "Settings" as the title of group 2.
        assertEquals(listOf("TextView(Menu)", "TextView(Notices)", "TextView(Guide)", "TextView(Consents)"), show(1))
        plate.tap("Guide")
        // Tapping Guide adds a fragment tagged NUIWebDialog.
        assertEquals(true, host.activity.fragmentManager.findFragmentByTag("NUIWebDialog") != null)
        // Backing out of the plate ends showPlate with errorCode 0.
        plate.plate()!!.dialog.onBackPressed()
        host.waitUntil(3) { result != null }
        assertEquals(0, result!!.errorCode)
    }

    @Test
    fun theGameInfoAccountAndTermsRecipesOpenTheirScreens() {
        ExampleOperate(host) { _, _ -> }.signIn()
        show(2)
        // Taps each recipe in turn and waits for its screen by tag. It then collects the screen's
        // views and dismisses the screen, so the next tap starts again from the plate.
        val opened = listOf("Game info" to "NPGameInfoDialog", "My account" to "NPUserInfoDialog", "Terms" to "NPTermsListDialog").associate { (recipe, tag) ->
            plate.tap(recipe)
            host.waitUntil(3) { host.activity.fragmentManager.findFragmentByTag(tag) != null }
            val screen = host.activity.fragmentManager.findFragmentByTag(tag) as android.app.DialogFragment
            ExampleOperate(host) { _, _ -> }.views(screen.view).also { screen.dismiss() }.let { tag to it }
        }
        assertEquals(true, "TextView(name: Example Game)" in opened.getValue("NPGameInfoDialog"))
        // The account screen ends with the npaCode that host.server assigned to the signed-in
        // account.
        assertEquals(listOf("TextView(My account)", "TextView(11)", "TextView()", "TextView(${host.server.auth.accounts.getValue("${AuthStandIn.NXCOM}:player@example.com").npaCode})"), opened.getValue("NPUserInfoDialog"))
        assertEquals(listOf("TextView(Terms)", "TextView(Terms of service)", "TextView(Privacy policy)", "TextView(Push notices)"), opened.getValue("NPTermsListDialog"))
    }

    @Test
    fun anUnknownPlateGroupAnswersTheServersErrorOnceItsAlertIsConfirmed() {
        ExampleOperate(host) { _, _ -> }.signIn()
        show(9)
        // back from the background before the alert is confirmed: the same alert, not a second one
        plate.plate()!!.run { onStop(); onStart() }
        // Counts the NUIAlertDialogs still showing after the stop and the start. There must be
        // exactly one.
        val alerts = ShadowDialog.getShownDialogs().filter { it is NUIAlertDialog && it.isShowing }
        assertEquals(1, alerts.size)
        // Only this confirmation lets showPlate answer, and it answers with the server's error
        // code.
        alerts.single().findViewById<View>(R.id.btnPositive)!!.performClick()
        host.waitUntil(3) { result != null }
        assertEquals(404001, result!!.errorCode)
    }

    @Test
    fun theKakaoRecipeShowsOnlyWhileKakaoIsConnected() {
        // Redefines group 2 on the server so it holds only the KAKAO_ACCOUNT_SETTINGS recipe,
        // titled "Kakao account".
        host.server.operate.plates["2"] = "Settings" to listOf(mapOf("type" to "KAKAO_ACCOUNT_SETTINGS", "title" to "Kakao account", "meta" to emptyMap<String, Any>()))
        val kakao = ExampleKakao(host) { _, _ -> }
        kakao.prepare("me", "buddy")
        // Before the connect, only the title renders, so the recipe stays hidden.
        assertEquals(listOf("TextView(Settings)"), show(2))
        // The plate is closed so that the next show opens a new plate and loads the recipes again.
        plate.plate()!!.dialog.onBackPressed()
        kakao.confirming<NXToyResult> { done -> host.account.connectKakao(host.activity, null, null, null, null) { done(it) } }
        assertEquals(listOf("TextView(Settings)", "TextView(Kakao account)"), show(2))
    }
}
