package com.callalin.platform.ui.push

import kr.co.callalin.npaccount.push.NPPushPolicies
import kr.co.callalin.npaccount.push.NPPushPolicy

/**
 * The push layer's names for the game's push policies: one class under two names.
 */
typealias NUIPushPolicies = NPPushPolicies

typealias NUIPushPolicy = NPPushPolicy
