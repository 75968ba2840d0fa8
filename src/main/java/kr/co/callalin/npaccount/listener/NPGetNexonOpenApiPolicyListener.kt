package kr.co.callalin.npaccount.listener

import com.callalin.platform.ui.policy.openapi.NPNexonOpenApiPolicy

/**
 * Told whether the open API policy is on, or the error that kept it from being read.
 */
fun interface NPGetNexonOpenApiPolicyListener : NPNexonOpenApiPolicy.GetNexonOpenApiPolicyListener
