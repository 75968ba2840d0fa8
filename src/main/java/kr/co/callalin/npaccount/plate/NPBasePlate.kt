/*
 * Shows the base plate dialog for a menu group and routes its events back to the game through an
 * optional NPPlateListener. showPlate builds an NUIBasePlateDialog and gives it a logger, a
 * suspending recipe filter and dismiss, error and click handlers before showing it. The filter
 * lets the two account-deletion recipes through only for a main-provider session that NUIService
 * allows to delete, and the Kakao recipe only while Kakao reports a live connection. A click opens
 * the matching NPAccount screen or a helper from NPBasePlateStandAlone.kt. That file shares the
 * NPBasePlate JVM class through JvmMultifileClass.
 */
@file:JvmName("NPBasePlate")
@file:JvmMultifileClass

package kr.co.callalin.npaccount.plate

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.callalin.core.requestpostman.constants.NXToyErrorCode
import com.callalin.core.requestpostman.constants.NXToyLoginType
import com.callalin.core.requestpostman.result.NXToyResult
import com.callalin.core.session.NXToySessionManager
import com.callalin.core_ktx.core.extensions.safeResume
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.log.constant.NXPIntegrationTestCode
import com.callalin.core_ktx.core.log.model.Operate
import com.callalin.platform.ui.model.NUIError
import com.callalin.platform.ui.plate.model.NUIRecipe
import com.callalin.platform.ui.plate.view.NUIBasePlateDialog
import com.callalin.platform.ui.service.NUIService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kr.co.callalin.npaccount.NPAccount
import kr.co.callalin.npaccount.listener.NPPlateListener
import kr.co.callalin.npaccount.listener.NXPKakaoConnectionStatusListener
import kr.co.callalin.npaccount.sns.NXPKakaoSocialManager
import kr.co.callalin.npaccount.sns.result.NXPKakaoConnectionStatusResult

private suspend fun isKakaoConnected(context: Context): Boolean {
    // The Kakao status query runs on the IO dispatcher, and the caller stays suspended until the
    // listener answers; the wait can be cancelled.
    return withContext(Dispatchers.IO) {
        suspendCancellableCoroutine { cont ->
            NXPKakaoSocialManager.getInstance().getConnectionStatus(context, object :
                NXPKakaoConnectionStatusListener {
                override fun onResult(connectionStatusResult: NXPKakaoConnectionStatusResult) {
                    // Any non-success error code yields false even if the result reports a
                    // connection, so a failed status check hides nothing from the game but counts
                    // as not connected.
                    cont.safeResume(connectionStatusResult.errorCode == NXToyErrorCode.SUCCESS.code && connectionStatusResult.result.isConnected)
                }
            })
        }
    }
}

private suspend fun recipeFilter(recipe: NUIRecipe, context: Context): Boolean {
    return when (recipe) {
        is NUIRecipe.KRPCAccountDeletion -> {
            // Both deletion recipes apply the same rule: the current session type must pass
            // isMainProviderType, and NUIService must allow that particular kind of deletion.
            val isGameProviderType = NXToyLoginType.isMainProviderType(NXToySessionManager.getInstance().session.type)

            isGameProviderType && NUIService.getInstance().canDeleteKRPCAccount()
        }
        is NUIRecipe.GlobalAccountDeletion -> {
            val isGameProviderType = NXToyLoginType.isMainProviderType(NXToySessionManager.getInstance().session.type)

            isGameProviderType && NUIService.getInstance().canDeleteGlobalAccount()
        }
        is NUIRecipe.KakaoAccount -> {
            isKakaoConnected(context)
        }
        else -> {
            // Every other recipe type passes the filter unconditionally.
            true
        }
    }
}

fun showPlate(activity: Activity, group: Int, params: Map<String, Any>, listener: NPPlateListener?) {
    ToyLog.dd("<Base Plate> showPlate (group: $group, params: $params)")
    ToyLog.it(Operate.BASE_PLATE, NXPIntegrationTestCode.ShowBasePlate, "showPlate, group:$group")
    // A single logger is shared by the dialog and by onClick, so click logs and the dialog's own
    // logs go out through the same NPBasePlateLogger.
    val logger = NPBasePlateLogger()
    NUIBasePlateDialog.newInstance(activity, group).apply {
        this.logger = logger
        // The filter receives the activity as its Context, which the Kakao check needs.
        this.recipeFilter = { recipe -> recipeFilter(recipe, activity) }
        onUserDismissListener = { onUserDismiss(listener) }
        onErrorListener = { error -> onError(error, listener) }
        // this@apply hands the dialog itself to onClick, along with the group, params and shared
        // logger.
        onClickListener = { recipe -> onClick(activity, this@apply, recipe, group, params, listener, logger) }
        showDialog(activity, "BasePlateDialog")
    }
}

/**
 * The user closed the plate: the game hears a success.
 */
private fun onUserDismiss(listener: NPPlateListener?) {
    // Dismissal is reported with the success code, so the game cannot tell a plain close apart
    // from other successful outcomes by code alone.
    listener?.onResult(NXToyResult(NXToyErrorCode.SUCCESS.code, ""))
}

/**
 * The plate could not be loaded: the game hears the error once the user confirmed its alert.
 */
private fun onError(error: NUIError, listener: NPPlateListener?) {
    // The error's code, message and detail are passed through unchanged.
    listener?.onResult(NXToyResult(error.code, error.message, error.detail))
}

/**
 * A recipe was tapped: it is logged, and its screen opens over the plate through NPAccount's own
 * members; a meta recipe hands its meta to the game.
 */
private fun onClick(activity: Activity, dialog: NUIBasePlateDialog, recipe: NUIRecipe, group: Int, params: Map<String, Any>, listener: NPPlateListener?, logger: NPBasePlateLogger) {
    ToyLog.dd("<Base Plate> onClick (group: $group, recipe: ${recipe.id}, params: $params)")
    logger.onRecipeClick(recipe)
    val account = NPAccount.getInstance(activity)
    // Only the Meta branch calls the listener. The push, backup, restore and deletion screens get
    // empty callbacks, so their outcomes never reach the game. Url and UrlBypass are handled
    // identically, while UrlExternal leaves the app through an ACTION_VIEW intent.
    when (recipe) {
        is NUIRecipe.GameInfo -> showGameInfo(activity)
        is NUIRecipe.Account -> showMyAccount(activity, recipe.title)
        is NUIRecipe.Terms -> showTermsList(activity, recipe.title)
        is NUIRecipe.Notice -> account.showNotice(activity)
        is NUIRecipe.BatchNotice -> account.showBatchNotice(activity, null)
        is NUIRecipe.FAQ -> account.showFAQ(activity)
        is NUIRecipe.CustomerCenter -> account.showHelpCenter(activity, null, null)
        is NUIRecipe.NexonCustomerCenter -> account.showNexonCustomerCenter(activity, null, null)
        is NUIRecipe.Url -> account.showWeb(activity, recipe.url, null, recipe.title)
        is NUIRecipe.UrlBypass -> account.showWeb(activity, recipe.url, null, recipe.title)
        is NUIRecipe.UrlExternal -> activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(recipe.url)))
        is NUIRecipe.Today -> account.showToday(activity, 0)
        is NUIRecipe.Probability -> account.showItemProbability(activity)
        is NUIRecipe.PushSetting -> account.showPushMenu(activity) { }
        is NUIRecipe.KakaoAccount -> account.showKakaoMessageSettings(activity, null)
        is NUIRecipe.Community -> account.showCommunity(activity, recipe.params, null, null, null)
        is NUIRecipe.DataBackup -> account.showDataBackup(activity) { }
        is NUIRecipe.DataRestore -> account.showDataRestore(activity) { }
        is NUIRecipe.KRPCAccountDeletion, is NUIRecipe.GlobalAccountDeletion -> account.deleteAccount(activity) { }
        is NUIRecipe.Meta -> listener?.onResult(NXToyResult(NXToyErrorCode.SUCCESS.code, "", recipe.meta))
        else -> ToyLog.dd("<Base Plate> no screen for ${recipe.code}")
    }
}
