/*
 * Reads and switches a server-side on/off policy setting for the signed-in user and maps its
 * failures to localized `NUIError` values. The public enable, disable and get calls run inside
 * `runCatching`. They check for a session, fetch the delegate's policy list filtered to type 6,
 * and check the first policy's status. Only then do they call `NXPNexonOpenApiPolicy`. Enabling
 * may first suspend on a terms-agreement screen. The `Directly` variants skip every check and go
 * straight to the repository. `showPolicyDialog` opens a dialog that is handed the same delegate.
 */
package com.callalin.platform.ui.policy.nexonopenapi

import android.app.Activity
import android.content.Context
import com.callalin.core.push.NXPPolicy
import com.callalin.core.requestpostman.constants.NXToyErrorCode
import com.callalin.core.session.NXToySessionManager
import com.callalin.core.session.model.NXToyTerm
import com.callalin.core_ktx.core.extensions.safeResume
import com.callalin.core_ktx.core.networking.NXPError
import com.callalin.core_ktx.core.networking.rpcs.bolt.policy.model.NXPNexonOpenApiEnable
import com.callalin.core_ktx.policy.NXPNexonOpenApiPolicy
import com.callalin.core_ktx.service.NXPService
import com.callalin.platform.ui.R
import com.callalin.platform.ui.auth.terms.NXPTermsManager
import com.callalin.platform.ui.model.NUIError
import com.callalin.platform.ui.policy.nexonopenapi.model.NUINexonOpenApiEnable
import com.callalin.platform.ui.policy.nexonopenapi.view.NUINexonOpenApiPolicyDialog
import com.callalin.platform.ui.push.PolicyManagerDelegate
import com.callalin.platform.ui.util.NUILocaleManager
import kotlinx.coroutines.suspendCancellableCoroutine

class NUINexonOpenApiPolicy {

    private val repository = NXPNexonOpenApiPolicy()

    /**
     * Bridges the callback-based terms screen into a suspend call. Code 0 resumes with success
     * carrying the error object itself. Any other code resumes with that object as the failure.
     */
    private suspend fun acceptTerms(activity: Activity, terms: List<NXToyTerm>, loginTerms: List<NXToyTerm>): Result<NUIError> {
        return suspendCancellableCoroutine { cont ->
            NXPTermsManager.getInstance().showTermsAgreementFromPolicyDialog(activity, terms, loginTerms) { error ->
                if (error.code == 0) cont.safeResume(Result.success(error))
                else cont.safeResume(Result.failure(error))
            }
        }
    }

    /**
     * The application context is passed so the delegate never holds the activity. Only type-6
     * policies are kept, and an empty list still counts as success; callers turn it into a
     * not-eligible error.
     */
    private suspend fun findPolicies(context: Context, delegate: PolicyManagerDelegate): Result<List<NXPPolicy>> {
        return suspendCancellableCoroutine {
            delegate.getPolicyListV2(context.applicationContext) { error, policies ->
                if (error.code == 0) {
                    it.safeResume(Result.success(policies.filter { it.type == 6 }))
                } else {
                    it.safeResume(Result.failure(error))
                }
            }
        }
    }

    /**
     * Signals absence of a session by throwing. Callers invoke it first inside `runCatching`, so
     * it surfaces as a failed `Result` before any network call.
     */
    private fun checkLogin() {
        if (NXToySessionManager.getInstance().validSession == null) {
            throw getInvalidAuthError()
        }
    }

    private fun getInvalidAuthError(): NUIError {
        return NUIError(NXToyErrorCode.TOYSERVER_AUTH_NOT_VALID.code, "not logged in user.")
    }

    private fun invalidNetworkError(context: Context) = NUIError(
        NXToyErrorCode.INVALID_NETWORK.code,
        NUILocaleManager.localizedContext(context).getString(R.string.npres_check_network)
    )

    private fun notEligibleForFeatureError(context: Context): NUIError {
        return NUIError(
            NXToyErrorCode.CODE_POLICY_SETTING_NOT_ELIGIBLE_FOR_FEATURE.code,
            NUILocaleManager.localizedContext(context).getString(R.string.npres_policy_terms_not_using_msg)
        )
    }

    private fun operationFailedError(context: Context) = NUIError(
        NXToyErrorCode.CODE_POLICY_SETTING_OPERATION_FAILED.code,
        NUILocaleManager.localizedContext(context).getString(R.string.npres_push_sms_error)
    )

    /**
     * A success passes through untouched. A failure is rethrown inside `recoverCatching` as a
     * replacement error: the two repository exceptions get localized messages, an `NXPError` is
     * copied field by field, and an `NUIError` is kept as is. Anything else becomes the
     * operation-failed error.
     */
    private fun <T> rethrowError(result: Result<T>, context: Context): Result<T> {
        return result.recoverCatching {
            throw when (it) {
                is NXPNexonOpenApiPolicy.InvalidNetworkException -> invalidNetworkError(context)
                is NXPNexonOpenApiPolicy.OperationFailedException -> operationFailedError(context)
                is NXPError -> NUIError(
                    it.errorCode,
                    it.errorText ?: "",
                    it.errorDetail ?: "",
                    it.cause
                )
                is NUIError -> it
                else -> operationFailedError(context)
            }
        }
    }

    private suspend fun setPolicy(enable: NUINexonOpenApiEnable, context: Context): Result<NUINexonOpenApiEnable> {
        // The repository's reply value is discarded, and a success echoes back the state that was
        // requested.
        return rethrowError(repository.setPolicy(enable.toNXPNexonOpenApiEnable()).map { enable }, context)
    }

    // Server state: 1 = enabled, 2 = disabled
    private fun NUINexonOpenApiEnable.toNXPNexonOpenApiEnable() = NXPNexonOpenApiEnable(
        when (this.state) {
            true -> 1
            false -> 2
        }
    )

    /**
     * Only server state 1 maps to enabled; 2 or any other value yields `false`. No login or
     * eligibility check is made here.
     */
    internal suspend fun checkEnableState(context: Context): Result<NUINexonOpenApiEnable> {
        return rethrowError(
            repository.getPolicy().mapCatching { NUINexonOpenApiEnable(it.state == 1) },
            context
        )
    }

    /**
     * Disabling needs a session, at least one type-6 policy and a non-zero status. Unlike
     * enabling, it never shows the terms screen.
     */
    suspend fun disablePolicy(context: Context, delegate: PolicyManagerDelegate): Result<NUINexonOpenApiEnable> {
        return runCatching {
            checkLogin()
            val policies = findPolicies(context, delegate).getOrThrow()
            if (policies.isEmpty()) {
                throw notEligibleForFeatureError(context)
            }
            val loginTermsList = NXToySessionManager.getInstance().session.loginTermsList
            // Only the first filtered policy's status decides eligibility.
            if (delegate.getPolicyStatus(loginTermsList, policies.first()) == 0) {
                throw notEligibleForFeatureError(context)
            }
            setPolicy(NUINexonOpenApiEnable(false), context).getOrThrow()
        }
    }

    /**
     * Skips the login, policy-list and status checks and writes the disabled state at once.
     */
    suspend fun disablePolicyDirectly(context: Context): Result<NUINexonOpenApiEnable> {
        return setPolicy(NUINexonOpenApiEnable(false), context)
    }

    suspend fun enablePolicy(activity: Activity, delegate: PolicyManagerDelegate): Result<NUINexonOpenApiEnable> {
        return runCatching {
            checkLogin()
            val policies = findPolicies(activity, delegate).getOrThrow()
            if (policies.isEmpty()) {
                throw notEligibleForFeatureError(activity)
            }
            val current = policies.first()
            val loginTermsList = NXToySessionManager.getInstance().session.loginTermsList
            // Status 0 means not eligible, and 2 routes through terms acceptance. Every other
            // value enables immediately.
            when (delegate.getPolicyStatus(loginTermsList, current)) {
                0 -> {
                    throw notEligibleForFeatureError(activity)
                }
                2 -> {
                    // Terms not yet agreed: ask the user to accept them before enabling
                    val terms = mutableListOf<NXToyTerm>().also { list ->
                        policies.forEach {
                            // Terms are gathered from every type-6 policy, not just the first,
                            // before unagreed ones are picked out.
                            list.addAll(delegate.getPolicyTermsListFromLoginTermsList(loginTermsList, it))
                        }
                    }.filter {
                        it.isAgree != 1
                    }
                    // A null login-terms list throws here and fails the whole call. Any failure
                    // from acceptance or from `setPolicy` after it is replaced by the
                    // operation-failed error, so a network error in this branch loses its own
                    // code.
                    acceptTerms(activity, terms, loginTermsList!!)
                        .mapCatching { setPolicy(NUINexonOpenApiEnable(true), activity).getOrThrow() }
                        .recoverCatching { throw operationFailedError(activity) }
                        .getOrThrow()
                }
                else -> setPolicy(NUINexonOpenApiEnable(true), activity).getOrThrow()
            }
        }
    }

    /**
     * Skips the login, policy-list and status checks and writes the enabled state at once.
     */
    suspend fun enablePolicyDirectly(context: Context): Result<NUINexonOpenApiEnable> {
        return setPolicy(NUINexonOpenApiEnable(true), context)
    }

    /**
     * Requires a session and at least one type-6 policy but does not consult the policy status
     * before reading the server state.
     */
    suspend fun getPolicy(context: Context, delegate: PolicyManagerDelegate): Result<NUINexonOpenApiEnable> {
        return runCatching {
            checkLogin()
            val policies = findPolicies(context, delegate).getOrThrow()
            if (policies.isEmpty()) {
                throw notEligibleForFeatureError(context)
            }
            checkEnableState(context).getOrThrow()
        }
    }

    fun showPolicyDialog(activity: Activity, title: String, label: String, manager: PolicyManagerDelegate) {
        val dialog = NUINexonOpenApiPolicyDialog.newInstance(
            activity,
            title,
            label,
            NXPService.authenticationEnvironment
        )

        // The delegate is attached before `showDialog` so the dialog has it from the moment it
        // appears.
        dialog.setPolicyManagerDelegate(manager)
        dialog.showDialog(activity, "NUINexonOpenApiPolicyDialog")
    }
}
