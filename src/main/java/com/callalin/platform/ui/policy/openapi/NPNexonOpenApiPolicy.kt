/*
 * Bridges the coroutine-based NUINexonOpenApiPolicy use case to callback listeners for reading and
 * setting whether Nexon Open API is used. Each public method launches a coroutine on the main
 * dispatcher, awaits a Result from the use case and reports it once to the listener. Failures that
 * are NUIError pass through unchanged. Any other failure is logged and replaced by the
 * policy-not-eligible code with a localized message.
 */
package com.callalin.platform.ui.policy.openapi

import android.app.Activity
import android.content.Context

import com.callalin.core.requestpostman.constants.NXToyErrorCode
import com.callalin.core.requestpostman.result.NXToyResult
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.log.model.Policy
import com.callalin.core_ktx.core.utils.ExcludeFromDocs
import com.callalin.platform.ui.R
import com.callalin.platform.ui.legacy.compatible.NUILegacyListener
import com.callalin.platform.ui.model.NUIError
import com.callalin.platform.ui.policy.NXPPolicyManager
import com.callalin.platform.ui.policy.nexonopenapi.NUINexonOpenApiPolicy
import com.callalin.platform.ui.policy.nexonopenapi.model.NUINexonOpenApiEnable
import com.callalin.platform.ui.util.NUILocaleManager

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

@ExcludeFromDocs
class NPNexonOpenApiPolicy {

    /**
     * Shared by all three public methods. getPolicy and setPolicy also hand it the
     * NXPPolicyManager instance, but the direct variants do not.
     */
    private val useCase = NUINexonOpenApiPolicy()

    /**
     * Nexon OpenApi 사용 여부를 받아오는 정책\n
     *
     * context \n
     * 컨텍스트\n
     *
     *
     * listener \n
     * 결과 리스너\n
     *
     */
    fun getPolicy(context: Context, listener: GetNexonOpenApiPolicyListener) {
        // The listener is called from inside this Dispatchers.Main coroutine, so it runs on the
        // main thread.
        CoroutineScope(Dispatchers.Main).launch {
            val result = useCase.getPolicy(context, NXPPolicyManager.getInstance())
            // On success, error is null and enable carries the fetched state. On failure, enable
            // is null.
            result.fold(
                onSuccess = {
                    listener.onResult(null, it.state)
                },
                onFailure = { throwable ->
                    val error = if (throwable is NUIError) {
                        throwable
                    } else {
                        // A failure of any other type is logged and then mapped to the
                        // not-eligible code, the localized not-using message and an empty detail.
                        ToyLog.e(Policy.OPEN_API, "Unknown Error $throwable")
                        NUIError(
                            code = NXToyErrorCode.CODE_POLICY_SETTING_NOT_ELIGIBLE_FOR_FEATURE.code,
                            message = NUILocaleManager.localizedContext(context)
                                .getString(R.string.npres_policy_terms_not_using_msg),
                            detail = ""
                        )
                    }
                    listener.onResult(error, null)
                }
            )
        }
    }

    /**
     * Nexon Open API 사용 여부를 설정하는 정책\n
     *
     * activity \n
     * 액티비티\n
     *
     *
     * enable \n
     * 사용 여부\n
     *
     *
     * listener \n
     * 결과 리스너\n
     *
     */
    fun setPolicy(activity: Activity, enable: Boolean, listener: NUILegacyListener) {
        CoroutineScope(Dispatchers.Main).launch {
            // The enable flag only selects which use-case call runs. Both results are converted
            // the same way.
            val result = if (enable) {
                useCase.enablePolicy(activity, NXPPolicyManager.getInstance())
            } else {
                useCase.disablePolicy(activity, NXPPolicyManager.getInstance())
            }
            listener.onResult(result.toNXToyResult(activity))
        }
    }

    /**
     * Same flow as setPolicy, but it needs only a Context, calls the direct use-case variants and
     * never passes the policy manager.
     */
    fun setPolicyDirectly(
        context: Context,
        enable: Boolean,
        listener: NUILegacyListener
    ) {
        CoroutineScope(Dispatchers.Main).launch {
            val result = if (enable) {
                useCase.enablePolicyDirectly(context)
            } else {
                useCase.disablePolicyDirectly(context)
            }
            listener.onResult(result.toNXToyResult(context))
        }
    }

    /**
     * A success maps to code 0 with an empty message and detail, and its payload is ignored. An
     * NUIError keeps its code, message and detail. Any other throwable is logged and becomes the
     * not-eligible code with the localized message, with no detail argument.
     */
    private fun Result<NUINexonOpenApiEnable?>.toNXToyResult(context: Context): NXToyResult {
        val throwable = exceptionOrNull()
        if (throwable == null) {
            getOrNull()
            return NXToyResult(0, "", "")
        } else {
            return if (throwable is NUIError) {
                NXToyResult(
                    throwable.code,
                    throwable.message,
                    throwable.detail
                )
            } else {
                ToyLog.e(Policy.OPEN_API, "Unknown Error $throwable")
                NXToyResult(
                    NXToyErrorCode.CODE_POLICY_SETTING_NOT_ELIGIBLE_FOR_FEATURE.code,
                    NUILocaleManager.localizedContext(context)
                        .getString(R.string.npres_policy_terms_not_using_msg)
                )
            }
        }
    }

    /**
     * Callback for getPolicy, receiving either an error or the enable state.
     */
    interface GetNexonOpenApiPolicyListener {
        /**
         * 결과 여부\n
         * \nerror
         * 에러\n
         * \nenable
         * 사용 여부\n
         */
        fun onResult(error: NUIError?, enable: Boolean?)
    }
}
