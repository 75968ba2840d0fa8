/*
 * Keeps an in-memory, process-wide cache of the signed-in user's campaign data: per-participant
 * details (campaign, participant, build settings, surveys, announcements, chatbot tasks), chat
 * sessions and chat users, gig buckets, applied gig ids, profile question packs and a few
 * platform-specific values. Callers fill it with setters and decoders such as
 * addParticipantDetail, updateAllGigs and setProfileQuestionPacks, then read derived views such as
 * unread counts, available surveys and announcements, pinned gigs and completion rates. Several
 * lookups fall back from the participant map to historical lists and then to
 * InvitedUserHolder.currentInvitedUser. The user-fetch helpers ask ApiService only for ids that
 * are neither the current user nor already in chatUsers. resetData clears most of the state
 * together with ToySdkConfig.
 */
package app.cloud

import app.enums.PlatformType
import app.enums.ResponseType
import app.util.LogHelper
import app.util.ScreenNameHelper
import io.lorralor.sharedmodule.Platform
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.datetime.Clock
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import model.ChatUser
import model.InvitedUser
import model.KmmAIChatbotTask
import model.KmmAppTestBuildSetting
import model.KmmCampaign
import model.KmmCampaignGig
import model.KmmCampaignItem
import model.KmmCampaignParticipant
import model.KmmChatSession
import model.KmmConfig
import model.KmmImageAsset
import model.KmmProfilingQuestionPack
import model.KmmProfilingQuestionPackCompletion
import model.KmmSurveyCompletion
import model.KmmSurveyPack
import model.KmmTaskApplication
import model.ParseObject

import app.alwayson.InvitedUserHolder

object ChatStore {
    /**
     * Type keys accepted by the string-based getItems; any other key makes it throw
     * IllegalArgumentException.
     */
    const val BUILD_SETTING_KEY = "buildSetting"
    const val AI_CHATBOT_TASKS_KEY = "aiChatbotTasks"

    private var unHashedScreenNameDic: Map<String, String>? = null
    private var nexonCashTransactions: ApiService.CashTransactions? = null
    private var nexonCashBalance: ApiService.CashBalance? = null

    init {
        LogHelper.printLog("Example DataManager initialized")
    }

    /**
     * Participant id to cached detail; the key type is nullable, so a null id is a valid lookup
     * that normally finds nothing.
     */
    private val participantDetails = mutableMapOf<String?, ParticipantDetail>()
    private var kmmConfig: KmmConfig? = null
    private var chatSessions: MutableList<KmmChatSession>? = null
    private var chatUsers: MutableMap<String, ChatUser>? = null
    private var invitedUser: InvitedUser? = null
    private var myParticipant: KmmCampaignParticipant? = null
    /**
     * Public and never touched by resetData, so it survives a reset unless a caller clears it.
     */
    var currentParticipant: KmmCampaignParticipant? = null

    var forceRefreshHomeFragment = false
    var forceRefreshChatFragment = false
    var forceRefreshGigFragment = false
    var forceRefreshMainActivity = false
    /**
     * Gigs grouped by bucket name; the "applied" bucket is treated specially by updateAllGigs and
     * getPinnedGigList.
     */
    var allGigData: Map<String, List<KmmCampaignGig>>? = null
        private set
    /**
     * Only grows, through updateAllGigs, setHistoricalGigApplications and addToAppliedGigs, until
     * resetData clears it.
     */
    private val appliedGigIds = mutableSetOf<String>()
    private var historicalGigApplications: List<KmmTaskApplication> = listOf()
    private var historicalCampaignParticipants: List<KmmCampaignParticipant> = listOf()
    private var announcementImageAssets: Map<String, List<KmmImageAsset>>? = null

    private var profileQuestionPacks: List<ParseObject>? = null
    private var completedProfilePackIds: List<String>? = null

    /**
     * Gigs without an objectId are skipped; a null list does nothing.
     */
    private fun addAppliedGigIds(gigs: List<KmmCampaignGig>?) {
        gigs?.forEach {
            if (it.objectId != null) appliedGigIds.add(it.objectId!!)
        }
    }

    fun cleareParicipantDetail() {
        participantDetails.clear()
    }

    /**
     * Runs the same comparison as getAnnouncementsNeedsAssets on the Default dispatcher, so
     * callers can await it off the main thread.
     */
    suspend fun announcementsNeedsAssets(announcements: List<KmmCampaignItem>?): List<String> = withContext(Dispatchers.Default) {
        getAnnouncementsNeedsAssets(announcements)
    }

    /**
     * Returns the objectIds of announcements whose attached assets do not match their referenced
     * ids as sets. For example, imageAssetIds [a, b] with attached [a] is returned, while [a, b]
     * with attached [b, a] is not. Announcements with null or empty imageAssetIds are skipped, and
     * a null list gives an empty result.
     */
    fun getAnnouncementsNeedsAssets(announcements: List<KmmCampaignItem>?): List<String> = announcements?.mapNotNull { b ->
        val imageIds = b.imageAssetIds?.takeIf { it.isNotEmpty() } ?: return@mapNotNull null
        val attachedIds = b.attachedImageAssets?.map { it.objectId } ?: listOf()
        // the announcement needs assets when the attached assets differ from the referenced ones
        b.objectId.takeIf { !(attachedIds.containsAll(imageIds) && imageIds.containsAll(attachedIds)) }
    } ?: listOf()

    /**
     * Does nothing when no detail is cached for the participant; otherwise the detail drops every
     * entry whose objectId matches.
     */
    fun <T : ParseObject> removeItem(obj: T, participantId: String) {
        val item = this.getParticipantDetail(participantId) ?: return
        item.removeItem(obj)
    }

    /**
     * A null item or an uncached participant is ignored; otherwise the detail replaces the entry
     * with the same objectId.
     */
    fun <T : ParseObject> updateItem(item: T?, participantId: String?) {
        item ?: return
        participantDetails[participantId]?.updateItem(item)
    }

    fun updateItem(obj: Any, participantId: String?, type: String) {
        updateItem<ParseObject>(null, participantId)
    }

    /**
     * Maps the reified type to the matching detail list through an unchecked cast. Types not
     * listed and missing lists both give an empty list.
     */
    inline fun <reified T : ParseObject> getItems(participantId: String): List<T> {
        val item = this.getParticipantDetail(participantId) ?: return listOf()
        return when (T::class) {
            KmmAppTestBuildSetting::class -> item.buildSetting
            KmmSurveyPack::class -> item.surveys
            KmmCampaignItem::class -> item.announcements
            KmmAIChatbotTask::class -> item.aiChatbotTasks
            else -> null
        } as List<T>? ?: listOf()
    }

    /**
     * Returns null only when no detail is cached; a cached detail with a null list gives an empty
     * list instead.
     */
    fun getItems(participantId: String, type: String): List<ParseObject>? {
        participantDetails[participantId] ?: return null
        when (type) {
            BUILD_SETTING_KEY -> {
                val item = this.getParticipantDetail(participantId) ?: return listOf()
                return item.buildSetting ?: listOf()
            }
            AI_CHATBOT_TASKS_KEY -> {
                val item = this.getParticipantDetail(participantId) ?: return listOf()
                return item.aiChatbotTasks ?: listOf()
            }
            else -> throw IllegalArgumentException("no type matched")
        }
    }

    /**
     * A null participant id, a missing detail or an unsupported type gives null; otherwise returns
     * the first entry with the given objectId.
     */
    inline fun <reified T : ParseObject> getItem(participantId: String?, objectId: String): T? {
        if (participantId == null) return null
        val item = this.getParticipantDetail(participantId)
        val items = when (T::class) {
            KmmAppTestBuildSetting::class -> item?.buildSetting
            KmmSurveyPack::class -> item?.surveys
            KmmCampaignItem::class -> item?.announcements
            KmmAIChatbotTask::class -> item?.aiChatbotTasks
            else -> listOf()
        } ?: listOf()
        return items.firstOrNull {
            it.objectId == objectId
        } as T?
    }

    /**
     * Replaces any session with the same objectId and appends the new one at the end. The order is
     * not kept sorted; call sortChatSessions afterwards for newest-first order.
     */
    fun addChatSession(session: KmmChatSession) {
        val chatSessions = chatSessions?.let { items ->
            items.filter { it.objectId != session.objectId }.toMutableList().apply {
                this.add(session)
            }
        }?: mutableListOf(session)
        this.chatSessions = chatSessions
    }

    fun getChatSession(sessionId: String): KmmChatSession? =
        chatSessions?.firstOrNull { it.objectId == sessionId }

    /**
     * Users without an objectId and the current user are never stored; the map is created on first
     * insert and later inserts overwrite by id.
     */
    fun addChatUser(user: ChatUser) {
        val objectId = user.objectId ?: return
        if (user.objectId != ToySdkConfig.myUserId) chatUsers?.let {
            it[objectId] = user
        } ?: run {
            chatUsers = mutableMapOf(objectId to user)
        }
    }

    fun addChatUsers(users: List<ChatUser>?) {
        users?.forEach {
            addChatUser(it)
        }
    }

    fun setChatUsers(chatUsers: MutableMap<String, ChatUser>?) {
        this.chatUsers = chatUsers
    }

    fun getChatUsers(): MutableMap<String, ChatUser>? =
        chatUsers

    /**
     * The current user is served from ToySdkConfig.myKmmUser, because addChatUser never stores
     * that user in chatUsers.
     */
    fun getChatUser(objectId: String?): ChatUser? =
        if (objectId != null && ToySdkConfig.myUserId == objectId) ToySdkConfig.myKmmUser
        else if (objectId != null && chatUsers != null) chatUsers!![objectId]
        else null

    fun getUnreadChatSessionCount() =
        chatSessions?.run { if (isEmpty()) 0 else count { hasUnreadMessages(it) } } ?: 0

    /**
     * A session with no lastChatCheck map, or no entry for this user, counts as unread if it has
     * any last chat object. Otherwise it compares the user's last check time with lastChatDate;
     * for example, a check at 100 and a last chat at 150 is unread, and a missing lastChatDate
     * counts as 0. A missing current user id gives false.
     */
    fun hasUnreadMessages(session: KmmChatSession): Boolean {
        val lastChatCheck = session.lastChatCheck ?: return session.lastChatObject != null
        val myUserId = ToySdkConfig.myUserId ?: return false
        val lastCheck = lastChatCheck[myUserId] ?: return session.lastChatObject != null
        return lastCheck < (session.lastChatDate?.epoch ?: 0L)
    }

    /**
     * Newest lastChatDate first; sessions without a date sort to the end because the standard
     * comparator ranks null lowest.
     */
    fun sortChatSessions() {
        this.chatSessions?.let { items ->
            if (items.isNotEmpty()) this.chatSessions = items.sortedByDescending { it.lastChatDate?.epoch }.toMutableList()
        }
    }

    fun getChatSessions(): MutableList<KmmChatSession>? =
        chatSessions

    fun setChatSessions(chatSessions: MutableList<KmmChatSession>?) {
        this.chatSessions = chatSessions
    }

    /**
     * Gathers pinned-campaign gigs from every bucket except "applied" and orders them by
     * epochUpdated, newest first.
     */
    fun getPinnedGigList() =
        allGigData?.filter { it.key != "applied" }?.values?.flatMap { it.mapNotNull { gig ->
            gig.takeIf { it.campaign?.isPinned == true }
        }}?.toMutableList()?.apply { sortByDescending { it.epochUpdated } }?.toList() ?: listOf()

    /**
     * Filters the gig out of every bucket; the bucket keys stay even when a list becomes empty.
     */
    fun removeGig(gigObjectId: String?) {
        gigObjectId ?: return
        allGigData = allGigData?.toMutableMap()?.also { map ->
            allGigData?.forEach { (key, value) ->
                map.put(key, value.filter { it.objectId != gigObjectId })
            }
        }?.toMap()
    }

    /**
     * Finds the campaign from the argument, then the participant, then the cache. With no campaign
     * found or no NDAType it returns true; otherwise the participant must have a signature.
     */
    fun hasSignedProjectNDA(campaign: KmmCampaign?, participant: KmmCampaignParticipant?): Boolean {
        val project = campaign ?: participant?.campaign ?: getCampaignObject(participant?.objectId) ?: return true
        if (project.NDAType == null) return true
        return participant?.signature != null
    }

    fun getParticipantDetail(participantId: String?): ParticipantDetail? {
        return participantDetails[participantId]
    }

    /**
     * Decodes with the shared CloudClient.json configuration and replaces any detail already
     * stored under the key; decoding errors propagate to the caller.
     */
    fun addParticipantDetail(key: String, el: JsonElement) {
        val diary = CloudClient.json.decodeFromJsonElement(ParticipantDetail.serializer(), el)
        participantDetails[key] = diary
    }

    /**
     * Updates the participant on an existing detail in place. The put then returns that old,
     * non-null detail, so the fallback runs only when no detail existed and a fresh one is
     * created.
     */
    fun updateParticipant(participant: KmmCampaignParticipant?) {
        participant?.objectId?.let { key ->
            val detail = participantDetails[key]
            if (detail == null || (participantDetails.put(key, detail.apply { this.updateParticipant(participant) }) == null)) {
                participantDetails.put(key, ParticipantDetail(participant = participant))
            }
        }
    }

    /**
     * If the given session lists businesses, only that session's users are considered; otherwise
     * the customers and businesses of every cached session are added too. The callback runs
     * exactly once, after the fetch or at once when nothing is missing, and the fetch result is
     * ignored.
     */
    suspend fun getUnFetchedUsersFromChatSessions(chatSession: KmmChatSession?, callback : VoidCallback) {
        var useChatSessionCustomers = false
        val users = mutableListOf<String>()
        chatSession?.let {
            it.customers?.let { customers -> users.addAll(customers) }
            it.businesses?.let { businesses ->
                users.addAll(businesses)
                useChatSessionCustomers = true
            }
        }
        chatSessions?.takeIf { !useChatSessionCustomers }?.forEach { session ->
            session.customers?.let { customers -> users.addAll(customers) }
            session.businesses?.let { businesses -> users.addAll(businesses) }
        }

        // Duplicates and already-known users are dropped before the request, so an empty list
        // skips the network call.
        users.distinct().filter { !isFetchedChatUser(it) }.takeIf { it.isNotEmpty() }?.also { objectIds ->
            ApiService.getUsersWithObjectIds(mapOf("objectIds" to objectIds)) { _, _ ->
                callback()
            }
        } ?: callback()
    }

    /**
     * A campaign with a creator id limits the lookup to that creator; otherwise the authors of all
     * cached announcements across participants are collected. The callback rules match
     * getUnFetchedUsersFromChatSessions.
     */
    suspend fun getUnFetchedUsersFromProjectsItems(campaign: KmmCampaign?, callback : VoidCallback) {
        var useChatSessionCustomers = false
        val users = mutableListOf<String>()
        campaign?.let {
            it.creator?.objectId?.let { creatorId ->
                users.add(creatorId)
                useChatSessionCustomers = true
            }
        }
        val filteredList: Map<String?, ParticipantDetail>? = participantDetails
        filteredList?.takeIf { !useChatSessionCustomers }?.forEach { particiant ->
            particiant.value.announcements?.forEach { announcement ->
                announcement.user?.objectId?.let { users.add(it) }
            }
        }

        users.distinct().filter { !isFetchedChatUser(it) }.takeIf { it.isNotEmpty() }?.also { objectIds ->
            ApiService.getUsersWithObjectIds(mapOf("objectIds" to objectIds)) { _, _ ->
                callback()
            }
        } ?: callback()
    }

    /**
     * Fetches the completion object for the pack through a cloud function chosen by platform, then
     * returns its epochUpdated plus the constant 2505600. A null pack id, a failed call, a
     * non-object response or a decode error gives null, and the last two are reported through
     * ScreenNameHelper.
     */
    suspend fun nextProfileRedoDateInLong(packId: String?, isQuestionPack: Boolean): Long? {
        packId ?: return null
        val map = mapOf("packId" to packId)
        var responeObject: Any? = null
        try {
            responeObject = CloudClient.parseCloudKMM(
                when (ToySdkConfig.platform) {
                    PlatformType.NEXON -> "getMyProfileSurveyCompletionObject"
                    else -> "getMyProfileCompletionObject"
                },
                map, ResponseType.JSON_OBJECT
            )
        } catch (e: Throwable) {
            e.printStackTrace()
            ScreenNameHelper.invokeFirebaseErrorCallback(e)
            return null
        }
        try {
            // The isQuestionPack flag picks KmmSurveyCompletion when true and
            // KmmProfilingQuestionPackCompletion when false.
            val completion = when (responeObject) {
                is JsonObject -> CloudClient.json.decodeFromJsonElement((if (isQuestionPack) KmmSurveyCompletion.serializer() else KmmProfilingQuestionPackCompletion.serializer()), responeObject)
                else -> null
            }
            return completion?.run { this.epochUpdated + (2505600) }
        } catch (e: Throwable) {
            e.printStackTrace()
            ScreenNameHelper.invokeFirebaseErrorCallback(e)
        }
        return null
    }

    fun setUnHashedScreenNameDic(unHashedScreenNameDic: Map<String, String>?) {
        this.unHashedScreenNameDic = unHashedScreenNameDic
    }

    fun getUnHashedScreenNameDic() =
        unHashedScreenNameDic

    /**
     * Expects a map holding "key" and "value" entries and adds that single pair to the stored
     * dictionary. Input missing either entry is ignored, and the stored map is replaced by a new
     * read-only copy instead of being mutated.
     */
    fun updateUnHashedScreeNames(unHashedScreenNameDic: Map<String, String>?) {
        if (unHashedScreenNameDic.isNullOrEmpty() || unHashedScreenNameDic["key"] == null || unHashedScreenNameDic["value"] == null) return
        val blankDic = this.unHashedScreenNameDic?.toMutableMap() ?: mutableMapOf<String, String>()
        blankDic[unHashedScreenNameDic.get("key")!!] = unHashedScreenNameDic.get("value")!!
        this.unHashedScreenNameDic = blankDic.toMap()
    }

    fun getNexonCashTransactions() =
        nexonCashTransactions

    fun setNexonCashTransactions(value: ApiService.CashTransactions?) {
        nexonCashTransactions = value
    }

    fun getNexonCashBalance() =
        nexonCashBalance

    fun setNexonCashBalance(value: ApiService.CashBalance?) {
        nexonCashBalance = value
    }

    /**
     * Leaves kmmConfig, currentParticipant, unHashedScreenNameDic and announcementImageAssets as
     * they are, and then resets ToySdkConfig as well.
     */
    fun resetData() {
        cleareParicipantDetail()
        chatSessions = null
        chatUsers = null
        invitedUser = null
        myParticipant = null

        forceRefreshHomeFragment = false
        forceRefreshChatFragment = false
        forceRefreshGigFragment = false
        forceRefreshMainActivity = false
        allGigData = null
        appliedGigIds.clear()
        historicalCampaignParticipants = emptyList()
        historicalGigApplications = emptyList()
        profileQuestionPacks = null
        completedProfilePackIds = null

        nexonCashTransactions = null
        nexonCashBalance = null

        ToySdkConfig.resetData()
    }

    /**
     * Lists required task names before optional ones and drops null or blank names.
     */
    fun getLocalizedTaskNamesFrom(context: Any?, campaign: KmmCampaign?) =
        mutableListOf<String>().apply {
            (campaign?.tasks?.required ?: listOf())
                .mapNotNull { it ->
                    it.getLocalizedTaskName(context)?.takeIf { !it.isBlank() }
                }
                .forEach(this::add)
            (campaign?.tasks?.optional ?: listOf())
                .mapNotNull { it ->
                    it.getLocalizedTaskName(context)?.takeIf { !it.isBlank() }
                }
                .forEach(this::add)
        }

    /**
     * Completes with true without a network call for the application fragment, a null campaign id
     * or the NEXON platform. It also completes with true when the precheck passes or throws; only
     * a failed precheck hands the completion to GigRequirementsAlert on the main dispatcher.
     */
    suspend fun checkIfGigIsRecommended(context: Any?, campaignId: String?, isProjectApplicationFragment: Boolean, completion: BooleanCallback) {
        if (isProjectApplicationFragment || campaignId == null || ToySdkConfig.platform == PlatformType.NEXON) {
            completion(true)
        } else {

            /* Get Application Precheck */
            try {
                val result = ApiService.applicationPreCheck(campaignId)
                if (result.validApplication != true) {

                    withContext(Dispatchers.Main) {
                        GigRequirementsAlert(context, completion)
                    }

                } else {

                    completion(true)

                }
            } catch (e: Throwable) {
                ScreenNameHelper.invokeFirebaseErrorCallback(e)
                completion(true)
            }


        }
    }

    fun getMyParticipant() =
        myParticipant

    fun setMyParticipant(participant: KmmCampaignParticipant?) {
        this.myParticipant = participant
    }

    fun updateChatSessionsWithNewObject(session: KmmChatSession) {
        addChatSession(session)
    }

    /**
     * Uses only the given gig's creator when one is present. Otherwise it collects the creators of
     * every cached gig plus the gigs of historical applications, then requests only the users not
     * yet known. The completion runs once either way.
     */
    suspend fun getUnFetchedCreatorsFromGigs(gig: KmmCampaignGig?, completion: VoidCallback) {
        val gigId = gig?.user?.objectId
        val creatorIds = (gigId?.let { listOf(it) } ?: run {
            (allGigData?.values?.flatten()?.toMutableList() ?: mutableListOf()).apply {
                historicalGigApplications.mapNotNull { it.campaignGig }.run {
                    if (isNotEmpty()) addAll(this)
                }
            }.mapNotNull { it.user?.objectId }
        }).distinct().filter { !isFetchedChatUser(it) }.takeIf { it.isNotEmpty() }
        creatorIds?.also { ids ->
            ApiService.getUsersWithObjectIds(mapOf("objectIds" to ids)) { _, _ ->
                completion()
            }
        } ?: completion()
    }

    /**
     * The current user counts as fetched even though it is never stored in chatUsers.
     */
    fun isFetchedChatUser(userId: String) = (userId == ToySdkConfig.myUserId) || chatUsers?.get(userId) != null

    /**
     * Searches cached participant details first, then the invited user's campaign.
     */
    fun getCampaign(campaignId: String?): KmmCampaign? {
        campaignId ?: return null
        return participantDetails.values.firstOrNull { it.campaign?.objectId == campaignId }?.campaign
            ?: InvitedUserHolder.currentInvitedUser?.run { this.campaign?.takeIf { it.objectId == campaignId } }
    }

    /**
     * Lookup order is the detail map, then historical participants that carry a campaign, then the
     * invited user whose participant id matches.
     */
    fun getCampaignObject(participantId: String?): KmmCampaign? {
        participantId ?: return null
        return participantDetails[participantId]?.campaign ?: historicalCampaignParticipants.firstOrNull {
            it.objectId == participantId && it.campaign != null
        }?.campaign ?: InvitedUserHolder.currentInvitedUser?.takeIf { it.participant?.objectId == participantId }?.campaign
    }

    /**
     * When a cached detail matches the campaign its participant is returned, even if null, without
     * falling back to the historical list.
     */
    fun getParticipantWithCampaignId(campaignId: String?): KmmCampaignParticipant? {
        campaignId ?: return null
        participantDetails.values.firstOrNull { it.campaign?.objectId == campaignId }?.let { return it.participant }
        return historicalCampaignParticipants.firstOrNull {
            it.campaign?.objectId == campaignId
        }
    }

    fun getParticipant(participantId: String?) = participantDetails[participantId]?.participant ?: historicalCampaignParticipants.firstOrNull {
        it.objectId == participantId
    }

    fun getAllParticipants() = participantDetails.values.mapNotNull { it.participant }.toMutableList()

    /**
     * Only participants held in the detail map count; historical participants do not.
     */
    fun isActiveParticipant(participant: KmmCampaignParticipant) = getAllParticipants().map { it.objectId }.contains(participant.objectId)

    /**
     * The gig must be internal and must also list the current user as a target.
     */
    fun shouldShowAsInternalGig(gig: KmmCampaignGig) = gig.internalGigTargetUsers?.contains(ToySdkConfig.myUserId) == true && gig.isInternal

    /**
     * Search order is every gig bucket, then historical applications, then the invited user's gig.
     */
    fun getGigWith(objectId: String): KmmCampaignGig? {
        allGigData?.let { cache ->
            cache.values.forEach { gigs ->
                gigs.find { it.objectId == objectId }?.let { foundGig ->
                    return foundGig
                }
            }
        }
        val gig = historicalGigApplications.firstOrNull { it.campaignGig?.objectId == objectId }?.campaignGig
        gig?.let { return it }
        return InvitedUserHolder.currentInvitedUser?.campaignGig?.takeIf { it.objectId == objectId }
    }

    fun getHistoricalGigApplications() = historicalGigApplications

    fun getHistoricalCampaignParticipants() = historicalCampaignParticipants

    fun setHistoricalCampaignParticipants(participants: List<KmmCampaignParticipant>?) {
        historicalCampaignParticipants = participants ?: listOf()
    }

    /**
     * Also marks each applied gig as applied, so didIApplied stays true for it.
     */
    fun setHistoricalGigApplications(applications: List<KmmTaskApplication>?) {
        historicalGigApplications = applications ?: listOf()
        addAppliedGigIds(applications?.mapNotNull { it.campaignGig })
    }

    /**
     * Replaces the whole map, while applied ids from the "applied" bucket are merged into the
     * existing set.
     */
    fun updateAllGigs(gigMap: Map<String, List<KmmCampaignGig>>) {
        allGigData = gigMap
        if (gigMap.isNotEmpty()) {
            addAppliedGigIds(gigMap["applied"])
        }
    }

    fun addToAppliedGigs(gigId: String?) {
        if (gigId == null) return
        appliedGigIds.add(gigId)
    }

    fun didIApplied(objectId: String): Boolean {
        return appliedGigIds.contains(objectId)
    }

    /**
     * Merges into the stored map, so a key that already exists is overwritten by the new list;
     * null or empty input is ignored.
     */
    fun updateAnnouncementAssets(assets: Map<String, List<KmmImageAsset>>?) {
        if (assets != null && assets.isNotEmpty()) {
            announcementImageAssets = announcementImageAssets?.toMutableMap()?.also {
                it.putAll(assets)
            } ?: assets.toMutableMap()
        }
    }

    /**
     * Decoding malformed JSON throws from kotlinx.serialization instead of returning null.
     */
    fun convertChatSession(chatSession: String?): KmmChatSession? =
        if (chatSession != null) {
            CloudClient.json.decodeFromString(KmmChatSession.serializer(), chatSession)
        } else null

    /**
     * Completed packs divided by shown packs, for example 3 of 4 gives 0.75. Either list being
     * null or empty gives 0.
     */
    fun profileCompletionRateFloat(): Float {
        val numItems = profileQuestionPacks?.takeIf { it.isNotEmpty() }?.size
        val completedPackCount = completedProfilePackIds?.takeIf { it.isNotEmpty() }?.size
        return if (numItems != null && completedPackCount != null) {
            (1f * completedPackCount) / numItems
        } else 0f
    }

    /**
     * Same ratio scaled to a whole percentage with integer division: 3 of 7 gives 300 / 7 = 42.
     */
    fun profileCompletionRateInt(): Int {
        val numItems = profileQuestionPacks?.takeIf { it.isNotEmpty() }?.size
        val completedPackCount = completedProfilePackIds?.takeIf { it.isNotEmpty() }?.size
        return if (numItems != null && completedPackCount != null) {
            (100 * completedPackCount) / numItems
        } else 0
    }

    /**
     * Only ids of currently shown packs are recorded, each once. Every stored pack must have an
     * objectId, or the map step throws.
     */
    fun updateCompletedProfilePack(packId: String) {
        val profileQuestionPackIds: List<String>? = profileQuestionPacks?.map { it.objectId!! }
                ?.takeIf { it.isNotEmpty() }
        if (profileQuestionPackIds?.contains(packId) != true) return
        completedProfilePackIds?.let { cPackIds ->
            completedProfilePackIds = cPackIds.toMutableList().also { mut ->
                if (!cPackIds.contains(packId)) mut.add(packId)
            }.toList()
        } ?: run {
            completedProfilePackIds = listOf(packId)
        }
    }

    /**
     * Keeps only survey or profiling packs that should show as profile packs and rebuilds the
     * completed ids from those kept packs. This keeps the completion rates from counting packs
     * that are not shown; null packs leave an empty completed list.
     */
    fun setProfileQuestionPacks(packs: List<ParseObject>?, completedPacks: List<String>?) {
        val completedIds = mutableListOf<String>()
        profileQuestionPacks = packs?.filter {  item ->
            when(item){
                    is KmmSurveyPack -> {
                        item.shouldShowAsProfilePack().also {
                            if (it && completedPacks?.contains(item.objectId) == true) {
                                completedIds.add(item.objectId!!)
                            }
                        }
                    }
                    is KmmProfilingQuestionPack -> {
                        item.shouldShowAsProfilePack().also {
                            if (it && completedPacks?.contains(item.objectId) == true) {
                                completedIds.add(item.objectId!!)
                            }
                        }
                    }
                    else -> false
            }
        }
        completedProfilePackIds = completedIds.toList()
    }

    /**
     * Sets the packs without touching completedProfilePackIds, so the rates may then count ids of
     * packs that are no longer listed.
     */
    fun setProfileQuestionPacks(packs: List<ParseObject>?) {
        profileQuestionPacks = packs
    }

    fun getProfileQuestionPacks() =
        profileQuestionPacks

    fun getCompletedProfilePackIds() =
        completedProfilePackIds

    fun setCompletedProfilePackIds(completedPackIds: List<String>?) {
        this.completedProfilePackIds = completedPackIds
    }

    /**
     * Keeps live, undeleted, unexpired surveys that have started and are addressed to the
     * participant or to everyone. When excludeFinished is true, only surveys listed in the
     * participant's surveyCompleted remain; when false, only unlisted ones remain. With no
     * surveyCompleted list, true gives an empty list. Results are ordered by start date, oldest
     * first.
     */
    fun getSurveyItems(participantId: String, excludeFinished: Boolean): MutableList<KmmSurveyPack> {
        val items = getItems<KmmSurveyPack>(participantId).toMutableList()
        //take surveys that I am allowed to fill and active
        return items.filter {
            val containsParticipant = it.toParticipants?.contains(participantId) == true
            return@filter !it.isDeleted && it.isLive && (containsParticipant || it.availableForAll) && (!SurveyChecker.checkSurveyExpired(it) && (it.startAvailable?.epoch
                ?: 0) <= Clock.System.now().epochSeconds)
        }.toMutableList().let { items ->
            getParticipant(participantId)?.surveyCompleted?.let { finished ->
                items.filter { sur ->
                    val contains = finished.contains(sur.objectId!!)
                    if (excludeFinished) contains else !contains
                }.sortedBy { it.startAvailable?.epoch }
            } ?: run {
                if (excludeFinished) listOf() else items.sortedBy { it.startAvailable?.epoch }
            }
        }.toMutableList()
    }

    /**
     * A null list gives an empty list; an empty list is returned as it is.
     */
    fun sortSurveysByAvailableDate(surveys: List<KmmSurveyPack>?, descending: Boolean): List<KmmSurveyPack> {
        if (!surveys.isNullOrEmpty()) {
            return if (descending) surveys.sortedByDescending { it.startAvailable?.epoch }
            else surveys.sortedBy { it.startAvailable?.epoch }
        }
        return surveys ?: listOf()
    }

    /**
     * True when at least one announcement references image asset ids.
     */
    fun hasImageAssetsOnAnnouncements(announcements: List<KmmCampaignItem>?): Boolean {
        announcements ?: return false
        if (announcements.isEmpty()) return false
        val item = announcements.any {
            !it.imageAssetIds.isNullOrEmpty()
        }
        return item
    }

    fun getAnnouncementImageAssets() =
        announcementImageAssets

    fun setAnnouncementImageAssets(assets: Map<String, List<KmmImageAsset>>?) {
        announcementImageAssets = assets
    }

    fun setKmmConfig(kmmConfig: KmmConfig?) {
        this.kmmConfig = kmmConfig
    }

    /**
     * Compares against Platform.locale; a missing config or locale list gives false.
     */
    fun isMyLocaleLocalized() =
        kmmConfig?.localizedLocale?.any { it == Platform.locale } == true

    fun getKmmConfig() =
        kmmConfig

    /**
     * A suspended participant sees only announcements marked suspended. Others see undeleted,
     * visible items addressed to them or to everyone within their time window. Both bounds are
     * inclusive, a missing bound is open, and the result is ordered newest start first.
     */
    fun getAvailableAnnouncements(participantId: String): List<KmmCampaignItem> {
        val items = getItems<KmmCampaignItem>(participantId).filter {
            val containsParticipant = it.toParticipants?.contains(participantId) == true
            return@filter if (getParticipant(participantId)?.isSuspended() == true) it.isSuspended
            else !it.isDeleted && it.isVisible && (containsParticipant || it.availableForAll) &&
                ((it.startAvailable?.epoch) to (it.endAvailable?.epoch)).let { (start, end) ->
                val timeNow = Clock.System.now().epochSeconds
                when {
                    start != null && end != null -> timeNow in start..end
                    start != null -> timeNow >= start
                    else -> end == null || timeNow <= end
                }
            }
        }
        return items.sortedByDescending { it.startAvailable?.epoch }
    }

    /**
     * Counts available announcements whose objectId is not in the participant's
     * announcementChecked list; a missing list counts every one.
     */
    fun uncheckedAnnouncementsCount(pId: String): Int {
        val items = getAvailableAnnouncements(pId)
        if (items.isEmpty()) return 0
        val checked = getParticipant(pId)?.announcementChecked
        return items.filter {
            val contains = checked?.contains(it.objectId!!) == true
            !contains
        }.size
    }

    /**
     * Returns the new device list with deviceInfo in front, or null when nothing needs saving. A
     * null deviceInfo also gives null.
     */
    fun updatedDeviceInfo(deviceInfoList: List<Map<String, String>>?, deviceInfo: Map<String, String>?): List<Map<String, String>>? {
        deviceInfo ?: return null
        var lastMatchIndex = 0
        // existing is the first entry for the same device, while lastMatchIndex ends at the last
        // such entry's index.
        val existing = deviceInfoList?.filterIndexed { index, item ->
            (item["device"] == deviceInfo["device"]).also { if (it) lastMatchIndex = index }
        }?.firstOrNull()
        val updated = deviceInfoList?.toMutableList() ?: mutableListOf()
        val carrierChanged = existing != null && deviceInfo["carrier"] != existing["carrier"]
        val osChanged = existing != null && deviceInfo["os"] != existing["os"]
        if (existing != null && !carrierChanged) {
            // same device with the same os already in front: nothing to update
            if (!osChanged && lastMatchIndex == 0) return null
            // Drops every entry equal in hash to the existing one, then puts the new info first.
            // For example, [A(d1), B(d2)] with new d2 info of the same carrier and os gives [new,
            // A].
            return updated.filter { existing.hashCode() != it.hashCode() }.toMutableList().apply {
                add(0, deviceInfo)
            }.toList()
        }
        // Reached for an unknown device or a changed carrier: the new info is prepended and older
        // entries stay.
        updated.add(0, deviceInfo)
        return updated.toList()
    }

    /**
     * The fixed serial name controls the type name used when encoded polymorphically, so it must
     * stay stable across renames of this class.
     */
    @Serializable
    @SerialName("io.lorralor.sharedmodule.manager.KmmThinkerDataManager._ParticipantDetail")
    data class ParticipantDetail(
        var campaign: KmmCampaign? = null,
        var participant: KmmCampaignParticipant? = null,
        var buildSetting: List<KmmAppTestBuildSetting>? = null,
        var surveys: List<KmmSurveyPack>? = null,
        var announcements: List<KmmCampaignItem>? = null,
        var aiChatbotTasks: List<KmmAIChatbotTask>? = null,
    ) {
        /**
         * Returns null for a null list and otherwise filters by objectId.
         */
        private fun <T : ParseObject> listWithout(list: List<T>?, item: ParseObject): List<T>? =
            list?.filter { it.objectId != item.objectId }

        /**
         * Removes any entry with the same objectId and appends the item, so an updated item moves
         * to the end of its list.
         */
        private fun <T : ParseObject> listWithUpdated(list: List<T>?, item: T): List<T> =
            (list ?: listOf()).filter { it.objectId != item.objectId } + item

        inline fun <reified T : ParseObject> getItems(): List<T> =
            when (T::class) {
                KmmAppTestBuildSetting::class -> buildSetting
                KmmSurveyPack::class -> surveys
                KmmCampaignItem::class -> announcements
                KmmAIChatbotTask::class -> aiChatbotTasks
                else -> null
            } as List<T>? ?: listOf()

        /**
         * Types not listed are ignored, leaving every list unchanged.
         */
        fun <T : ParseObject> removeItem(item: T) {
            when (item) {
                is KmmAppTestBuildSetting -> buildSetting = listWithout(buildSetting, item)
                is KmmSurveyPack -> surveys = listWithout(surveys, item)
                is KmmCampaignItem -> announcements = listWithout(announcements, item)
                is KmmAIChatbotTask -> aiChatbotTasks = listWithout(aiChatbotTasks, item)
            }
        }

        fun <T : ParseObject> updateItem(item: T) {
            when (item) {
                is KmmAppTestBuildSetting -> buildSetting = listWithUpdated(buildSetting, item)
                is KmmSurveyPack -> surveys = listWithUpdated(surveys, item)
                is KmmCampaignItem -> announcements = listWithUpdated(announcements, item)
                is KmmAIChatbotTask -> aiChatbotTasks = listWithUpdated(aiChatbotTasks, item)
            }
        }

        fun updateParticipant(participant: KmmCampaignParticipant?) {
            this.participant = participant
        }

        // printed under the serial class name
        override fun toString(): String =
            "_ParticipantDetail(campaign=$campaign, participant=$participant, buildSetting=$buildSetting, surveys=$surveys, announcements=$announcements, aiChatbotTasks=$aiChatbotTasks)"
    }
}
