package com.google.android.gms.games

import android.content.Context
import android.content.Intent
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.WeakHashMap
import java.util.concurrent.TimeUnit

/**
 * Stand-in for Google Play Games Services, which no registry here serves, with only the members
 * the SDK calls. It keeps, per app, the player's sign-in and play sessions, the achievements the
 * game defined (the Play Console's part, here [defineAchievement]) with their progress, and the
 * scores submitted to each leaderboard, so that they can be read back. Signing in always succeeds,
 * as for a player who signs in to the Play Games app.
 */
object PlayGames {
    internal class Player {
        var signedIn = false
        val sessions = mutableListOf<Long>()
        val achievements = linkedMapOf<String, Achievement>()
        val scores = mutableMapOf<String, MutableList<Pair<Long, Long>>>()

        fun <T> signedIn(answer: () -> T): Task<T> = when {
            !signedIn -> Tasks.forException(ApiException(Status(CommonStatusCodes.SIGN_IN_REQUIRED, "sign in required")))
            else -> try {
                Tasks.forResult(answer())
            } catch (e: ApiException) {
                Tasks.forException(e)
            }
        }

        fun achievement(id: String) = achievements[id] ?: throw ApiException(Status(CommonStatusCodes.DEVELOPER_ERROR, "no achievement $id"))
    }

    private val players = WeakHashMap<Context, Player>()

    internal fun player(context: Context) = synchronized(players) { players.getOrPut(context.applicationContext) { Player() } }

    /**
     * Defines an achievement of the game, incremental when it has [totalSteps].
     */
    @JvmStatic
    fun defineAchievement(context: Context, id: String, name: String, totalSteps: Int = 0) {
        player(context).achievements[id] = Achievement(id, name, totalSteps)
    }

    @JvmStatic
    fun getGamesSignInClient(context: Context) = GamesSignInClient(player(context))

    @JvmStatic
    fun getAchievementsClient(context: Context) = AchievementsClient(player(context))

    @JvmStatic
    fun getLeaderboardsClient(context: Context) = LeaderboardsClient(player(context))

    @JvmStatic
    fun getPlayerStatsClient(context: Context) = PlayerStatsClient(player(context))
}

class AuthenticationResult(val isAuthenticated: Boolean)

class AnnotatedData<T>(private val data: T?) {
    fun get(): T? = data

    val isStale = false
}

class GamesSignInClient internal constructor(private val player: PlayGames.Player) {
    fun isAuthenticated(): Task<AuthenticationResult> = Tasks.forResult(AuthenticationResult(player.signedIn))

    /** a new play session */
    fun signIn(): Task<AuthenticationResult> {
        player.signedIn = true
        player.sessions.add(System.currentTimeMillis())
        return isAuthenticated()
    }

    /** the player signs out in the Play Games app */
    fun signOut(): Task<Void?> {
        player.signedIn = false
        return Tasks.forResult(null)
    }
}

class Achievement(val achievementId: String, val name: String, val totalSteps: Int) {
    var currentSteps = 0
        internal set
    var state = STATE_REVEALED
        internal set
    val type get() = if (totalSteps > 0) TYPE_INCREMENTAL else TYPE_STANDARD

    /** sets the steps, never fewer than before nor more than the total; true when this unlocks it */
    internal fun steps(steps: Int): Boolean {
        if (type != TYPE_INCREMENTAL) throw ApiException(Status(CommonStatusCodes.DEVELOPER_ERROR, "$achievementId is not incremental"))
        currentSteps = maxOf(currentSteps, minOf(steps, totalSteps))
        return (currentSteps == totalSteps && state != STATE_UNLOCKED).also { if (it) state = STATE_UNLOCKED }
    }

    companion object {
        const val STATE_UNLOCKED = 0
        const val STATE_REVEALED = 1
        const val TYPE_STANDARD = 0
        const val TYPE_INCREMENTAL = 1
    }
}

class AchievementsClient internal constructor(private val player: PlayGames.Player) {
    fun unlock(id: String) {
        unlockImmediate(id)
    }

    fun unlockImmediate(id: String): Task<Void?> = player.signedIn { player.achievement(id).state = Achievement.STATE_UNLOCKED; null }

    fun increment(id: String, steps: Int) {
        incrementImmediate(id, steps)
    }

    fun incrementImmediate(id: String, steps: Int): Task<Boolean> = player.signedIn { player.achievement(id).run { steps(currentSteps + steps) } }

    fun setSteps(id: String, steps: Int) {
        setStepsImmediate(id, steps)
    }

    fun setStepsImmediate(id: String, steps: Int): Task<Boolean> = player.signedIn { player.achievement(id).steps(steps) }

    fun load(forceReload: Boolean): Task<AnnotatedData<List<Achievement>>> = player.signedIn { AnnotatedData(player.achievements.values.toList()) }

    fun getAchievementsIntent(): Task<Intent> = player.signedIn { Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS") }
}

class LeaderboardScore(val rank: Long, val rawScore: Long) {
    val displayScore = rawScore.toString()
}

class LeaderboardsClient internal constructor(private val player: PlayGames.Player) {
    fun submitScore(id: String, score: Long) {
        submitScoreImmediate(id, score)
    }

    fun submitScoreImmediate(id: String, score: Long): Task<LeaderboardScore> = player.signedIn {
        player.scores.getOrPut(id) { mutableListOf() }.add(System.currentTimeMillis() to score)
        best(id, TIME_SPAN_ALL_TIME)!!
    }

    /** the player's best score of the time span; the stand-in knows one player, ranked first */
    private fun best(id: String, timeSpan: Int): LeaderboardScore? {
        val since = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(if (timeSpan == TIME_SPAN_DAILY) 1 else 7)
        return player.scores[id].orEmpty().filter { timeSpan == TIME_SPAN_ALL_TIME || it.first >= since }.maxOfOrNull { it.second }?.let { LeaderboardScore(1, it) }
    }

    fun loadCurrentPlayerLeaderboardScore(id: String, timeSpan: Int, collection: Int): Task<AnnotatedData<LeaderboardScore>> =
        player.signedIn { AnnotatedData(best(id, timeSpan)) }

    fun getLeaderboardIntent(id: String): Task<Intent> =
        player.signedIn { Intent("com.google.android.gms.games.VIEW_LEADERBOARD_SCORES").putExtra("com.google.android.gms.games.LEADERBOARD_ID", id) }

    fun getAllLeaderboardsIntent(): Task<Intent> = player.signedIn { Intent("com.google.android.gms.games.VIEW_LEADERBOARDS") }

    companion object {
        const val TIME_SPAN_DAILY = 0
        const val TIME_SPAN_ALL_TIME = 2
    }
}

class PlayerStats(val numberOfSessions: Int, val daysSinceLastPlayed: Int)

class PlayerStatsClient internal constructor(private val player: PlayGames.Player) {
    /** the play sessions so far, and the days since the one before the current */
    fun loadPlayerStats(forceReload: Boolean): Task<AnnotatedData<PlayerStats>> = player.signedIn {
        val last = player.sessions.dropLast(1).lastOrNull() ?: player.sessions.last()
        AnnotatedData(PlayerStats(player.sessions.size, TimeUnit.MILLISECONDS.toDays(System.currentTimeMillis() - last).toInt()))
    }
}
