package kr.co.callalin.npaccount.games.result

import com.callalin.core.requestpostman.result.NXToyResult

/**
 * A Play Games answer: the player's achievements, a leaderboard score or the player's stats
 * (null where there is none yet), or an error.
 */
class NPGamePlatformResult(errorCode: Int, errorText: String, val result: Any?) : NXToyResult(errorCode, errorText, "")
