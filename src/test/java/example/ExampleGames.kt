package example

import com.callalin.core.requestpostman.result.NXToyResult
import com.google.android.gms.games.PlayGames

/**
 * The example's cloud save and game meta jobs, for the user the example signed in.
 */
class ExampleGames(private val host: ExampleHost, private val print: (String, Any?) -> Unit) {
    private val account = host.account
    private val context = host.activity.applicationContext

    /**
     * Puts each "key data" pair of [pairs], lists the saves, then reads, deletes and reads again the
     * first.
     */
    fun cloudSave(pairs: List<String>) {
        pairs.chunked(2).forEach { (key, data) ->
            print("putCloudSave", host.await<NXToyResult> { done -> account.putCloudSave(context, key, data) { done(it) } })
        }
        print("getCloudSaveList", host.await<NXToyResult> { done -> account.getCloudSaveList(context) { done(it) } })
        val key = pairs.first()
        print("getCloudSave", host.await<NXToyResult> { done -> account.getCloudSave(context, key) { done(it) } })
        print("deleteCloudSave", host.await<NXToyResult> { done -> account.deleteCloudSave(context, key) { done(it) } })
        print("getCloudSave", host.await<NXToyResult> { done -> account.getCloudSave(context, key) { done(it) } })
    }

    /**
     * Sets [meta] for the character [characterId] of [worldId], reads it, deletes it and reads it again.
     */
    fun gameMeta(worldId: String, characterId: String, meta: Map<String, String>?) {
        val activity = host.activity
        print("setGameMetaInfo", host.await<NXToyResult> { done -> account.setGameMetaInfo(activity, worldId, characterId, meta) { done(it) } })
        print("getGameMetaInfo", host.await<NXToyResult> { done -> account.getGameMetaInfo(activity, worldId, characterId) { done(it) } })
        print("deleteGameMetaInfo", host.await<NXToyResult> { done -> account.deleteGameMetaInfo(activity, worldId, characterId) { done(it) } })
        print("getGameMetaInfo", host.await<NXToyResult> { done -> account.getGameMetaInfo(activity, worldId, characterId) { done(it) } })
    }

    /**
     * Play Games: signs the player in, unlocks [achievementId] (defined as the game's Play
     * Console would), submits [score] to [leaderboardId] and reads them back with the player's stats.
     */
    fun gamePlatform(achievementId: String, leaderboardId: String, score: Long) {
        val activity = host.activity
        PlayGames.defineAchievement(activity, achievementId, achievementId)
        print("isEnableGamePlatform", account.isEnableGamePlatform())
        print("connectGamePlatform", host.await<NXToyResult> { done -> account.connectGamePlatform(activity) { done(it) } })
        print("unlockAchievementImmediate", host.await<NXToyResult> { done -> account.unlockAchievementImmediate(activity, achievementId) { done(it) } })
        print("submitScoreImmediate", host.await<NXToyResult> { done -> account.submitScoreImmediate(activity, leaderboardId, score) { done(it) } })
        print("loadAchievementData", host.await<NXToyResult> { done -> account.loadAchievementData(activity, false) { done(it) } })
        print("loadCurrentPlayerLeaderboardScore", host.await<NXToyResult> { done -> account.loadCurrentPlayerLeaderboardScore(activity, leaderboardId, 2, 0) { done(it) } })
        print("getPlayerStats", host.await<NXToyResult> { done -> account.getPlayerStats(true) { done(it) } })
    }
}
