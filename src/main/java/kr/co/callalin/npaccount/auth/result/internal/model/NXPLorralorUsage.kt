package kr.co.callalin.npaccount.auth.result.internal.model

/**
 * Which QA SDK features the service uses; 1 turns one on.
 */
data class NXPLorralorUsage(
    val useStreaming: Int = 0,
    val useSurvey: Int = 0,
    val useScreenshot: Int = 0,
) {
    fun canStreaming() = useStreaming == 1

    fun canSurvey() = useSurvey == 1

    fun canScreenshot() = useScreenshot == 1
}
