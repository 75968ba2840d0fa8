/*
 * Holds the login state and the survey queues that decide which in-app survey shows next.
 * initWithLoginResult builds the LogInData and stamps the session start that time-based triggers
 * count minutes from, and reset clears both. Packs added at runtime go to the front of the session
 * or time queue, or replace the single event pack. currentSurveyPackToShow picks the event pack
 * first, then the first due session pack, then the first due time pack, and removes a chosen
 * queued pack.
 */
package app.cloud

import auth.AuthMethod
import kotlinx.datetime.Clock
import kotlinx.serialization.json.JsonObject
import model.KmmJanusRoomInfo
import model.KmmSurveyPack
import model.LogInData

object SurveyManager {
    var loginData: LogInData? = null
        private set
    var currentEventBasedPack: KmmSurveyPack? = null
    var campaignId: String? = null

    private var sessionStartTime: Long = 0

    var janusRoomInfo: KmmJanusRoomInfo? = null

    var mobileUXId: String? = null

    var currentBuildNumber: Int = 0
    var forceStream: Boolean? = null
    var forceHideHover: Boolean? = null

    var authMethod = AuthMethod.USER_CODE


    // Method to add InAppSurveyPack to the queue
    fun addInAppSurveyPackToQueue(segmentBasedPack: KmmSurveyPack?) {
        segmentBasedPack?.let { pack ->
            pack.triggerRule?.let { rule ->
                rule.type?.let {
                    // A null pack, rule or type, or any other type string, changes nothing.
                    when (it) {
                        "session" -> {
                            val newQueue =
                                loginData?.sessionBasedSurveyPacks?.toMutableList() ?: mutableListOf()
                            // distinct() keeps the first occurrence, so an equal pack already
                            // queued moves to the head instead of appearing twice; nothing is
                            // stored while loginData is null.
                            newQueue.add(0, pack)
                            loginData?.sessionBasedSurveyPacks = newQueue.distinct().toList()
                        }

                        "time" -> {
                            val newQueue =
                                loginData?.timeBasedSurveyPacks?.toMutableList() ?: mutableListOf()
                            newQueue.add(0, pack)
                            loginData?.timeBasedSurveyPacks = newQueue.distinct().toList()
                        }

                        "event" -> {
                            currentEventBasedPack = pack
                        }
                    }
                }
            }

        }
    }

    // Method to remove InAppSurveyPack to the queue
    fun removeInAppSurveyPackFromQueue(segmentBasedPack: KmmSurveyPack?) {
        segmentBasedPack?.let { pack ->
            if (pack.objectId == currentEventBasedPack?.objectId) {
                currentEventBasedPack = null
                return
            }
            loginData?.timeBasedSurveyPacks =
                loginData?.timeBasedSurveyPacks?.filter { it.objectId != pack.objectId }
            loginData?.sessionBasedSurveyPacks =
                loginData?.sessionBasedSurveyPacks?.filter { it.objectId != pack.objectId }
        }
    }

    // Returns the next survey pack to show and removes it from its queue
    val currentSurveyPackToShow: KmmSurveyPack?
        get() {
            var surveyToShow: KmmSurveyPack?
            currentEventBasedPack?.let {
                // The event pack is returned but not cleared, so it keeps winning until
                // removeInAppSurveyPackFromQueue drops it.
                return it
            }
            surveyToShow = loginData?.sessionBasedSurveyPacks?.firstOrNull {
                val rule = it.triggerRule
                // Due once activationSession is at most sessionCount, with 1 assumed when the
                // count is null.
                rule?.type == "session" && rule.activationSession <= (loginData?.sessionCount ?: 1)
            }
            // Removes the chosen pack so the next read moves on to the following one.
            loginData?.sessionBasedSurveyPacks =
                loginData?.sessionBasedSurveyPacks?.filter { it.objectId != surveyToShow?.objectId }
            surveyToShow?.let {
                return it
            }
            surveyToShow = loginData?.timeBasedSurveyPacks
                ?.firstOrNull {
                    val rule = it.triggerRule
                    // Stored totalSessionTime plus whole minutes since login; for example, 10
                    // stored and 150 seconds elapsed give 10 + 2 = 12, so activationTime 12 is
                    // due.
                    val sessionTime =
                        (loginData?.totalSessionTime ?: 0) + (Clock.System.now().epochSeconds - sessionStartTime).div(
                            60
                        ).toInt()
                    rule?.type == "time" && rule.activationTime <= sessionTime
                }
            loginData?.timeBasedSurveyPacks =
                loginData?.timeBasedSurveyPacks?.filter { it.objectId != surveyToShow?.objectId }
            return surveyToShow
        }


    /**
     * True only when hideHoverButton is explicitly false; a null loginData or flag gives false.
     */
    val showFunctionButton: Boolean get() = loginData?.hideHoverButton == false

    /**
     * Shown only while the function button is hidden and the quick-feedback flag is true.
     */
    val showQuickFeedbackButton: Boolean
        get() = !showFunctionButton && loginData?.isShowQuickFeedback == true

    // Method to initialize login data
    fun initWithLoginResult(loginDataJson: JsonObject?) {
        loginData = LogInData(loginDataJson)
        sessionStartTime = Clock.System.now().epochSeconds
    }

    // Method to clear login data
    fun reset() {
        loginData = null
        sessionStartTime = 0L
    }

    fun showMobileTouchPoint(): Boolean {
        return loginData?.isTouchpointAllowed ?: false
    }

    val isLoggedIn: Boolean get() = loginData != null

}
