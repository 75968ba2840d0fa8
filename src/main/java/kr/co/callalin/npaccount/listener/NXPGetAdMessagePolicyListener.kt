package kr.co.callalin.npaccount.listener

import com.callalin.platform.ui.policy.NXPPolicyManager

/**
 * Told the ad message policy, in an NXPGetAdMessagePolicyResult: its name and whether it is on.
 */
fun interface NXPGetAdMessagePolicyListener : NXPPolicyManager.GetAdMessagePolicyListener
