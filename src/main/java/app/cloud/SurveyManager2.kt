/*
 * Holds the state of one survey session in a process-wide singleton and turns server payloads into
 * an ordered list of questions and assets for the survey screens. The network methods
 * getSurveySection, getPrevSection and surveySectionCompletion pick a transport by
 * AppSession.systemType. They then decode the section before the data objects, because that list
 * is laid out from the section's sectionLayout. UI code edits answers through the add and remove
 * methods, which mutate a SurveyQuestion and swap it back into dataObjects by objectId.
 * getFinalAnswersFromQuestionObjects and nextSectionIdOn read that list to build the answers sent
 * back and to choose the next section, while the upload helpers push files through S3Uploader,
 * register them remotely and resume the caller from the UI thread.
 */
package app.cloud

import enums.ResponseType
import enums.ScrollType
import enums.SystemType
import io.lorralor.sharedmodule.Platform
import kotlinx.datetime.Clock
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.decodeFromJsonElement
import kotlinx.serialization.json.jsonObject
import model.KmmLocalRecording
import model.KmmQuestion
import model.KmmRecording
import model.KmmSectionAsset
import model.KmmSurveyPack
import model.KmmUserImageUpload
import model.SurveyCompletion
import model.SurveyQuestion
import model.SurveySection
import util.LogUtil
import app.util.S3Uploader
import app.util.StringResources
import java.io.FileNotFoundException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

object SurveyManager2 {
    /**
     * Shared decoder for every payload handled here; ignoreUnknownKeys lets server fields that the
     * models lack be skipped instead of failing the decode, and isLenient accepts loosely
     * formatted JSON.
     */
    private val json = Json {
        ignoreUnknownKeys = true
        isLenient = true
    }

    /////Props//////
    var dataObjects: List<Any>? = null
    /**
     * Cleared whenever a section or its data objects are rebuilt and by resetSurveyData; nothing
     * in this object sets it to true.
     */
    var isInvalidQuestionCheckMode = false
    /**
     * Set by setSurveyPack and cleared by resetSurveyData; checkSurveyExpired takes a pack as an
     * argument rather than reading this field.
     */
    var currentSurveyPack: KmmSurveyPack? = null
    /**
     * Copied from the pack's allowPrev in setSurveyPack; resetSurveyData leaves it untouched, so
     * it keeps its last value until the next pack is set.
     */
    var allowBackToPreviousSection = false
    /**
     * Must be decoded before buildDataObjectsFromPayload runs, since that method reads
     * sectionLayout from here and does nothing when it is null.
     */
    var section: SurveySection? = null
    /**
     * Filled from the "completion" part of a server response, or from the whole response when it
     * carries a className; see surveySectionCompletion.
     */
    var completion: SurveyCompletion? = null
    /**
     * Only cleared in resetSurveyData; this object never assigns it a value.
     */
    var nextQuestionId: String? = null
    /**
     * Started each time a section arrives from the server and ended in surveySectionCompletion to
     * report sectionDuration; resetSurveyData does not clear it.
     */
    var currentSectionTimeDuration: SurveyTimeDuration? = null

    /////Methods//////
    fun addAnswerToDataStore(question: SurveyQuestion?, answers: List<Any>?): SurveyQuestion? {
        // A null question changes nothing and returns null, so callers can pass a lookup result
        // straight through.
        question ?: return null
        question.answers = answers
        // The question is mutated in place and then written over the entry with the same objectId;
        // map builds a new list, so dataObjects is replaced rather than edited, and a null
        // dataObjects stays null.
        dataObjects = dataObjects?.map { any ->
            if(any is SurveyQuestion && any.objectId == question.objectId) {
                question
            } else any
        }
        return question
    }

    /**
     * Same flow as addAnswerToDataStore, but it stores the per-row answers of a grid entry;
     * getFinalAnswersFromQuestionObjects later flattens this map into the final answers.
     */
    fun addGridAnswersToDataStore(question: SurveyQuestion?, answers: Map<String, List<Any>>?): SurveyQuestion? {
        question ?: return null
        question.gridAnswers = answers
        dataObjects = dataObjects?.map { any ->
            if(any is SurveyQuestion && any.objectId == question.objectId) {
                question
            } else any
        }
        return question
    }

    fun addLocalImagesToQuestion(question: SurveyQuestion?,
                                 imageDicts: List<Map<String, Any?>>?): SurveyQuestion? {
        // A null list is stored as empty so later readers never see null here; a null question
        // skips the assignment, and updateSurveyQuestionWith then returns at once.
        question?.localImages = imageDicts ?: emptyList()
        updateSurveyQuestionWith(question)
        return question
    }

    fun addLocalRecordingToQuestion(question: SurveyQuestion?, urlS: String?, duration: Any?): SurveyQuestion? {
        question ?: return null
        // Only an Int duration is kept; any other type, for example a Double such as 12.5 or a
        // Long, is stored as a null duration beside the path.
        question.localRecording = KmmLocalRecording(duration as? Int, urlS)
        updateSurveyQuestionWith(question)
        return question
    }

    fun buildCompletionObjectFromPayload(surveyCompletion: JsonElement) {
        // Replaces any previous completion; a payload that does not match SurveyCompletion throws,
        // and the network callers catch and report it.
        completion = json.decodeFromJsonElement<SurveyCompletion>(surveyCompletion)
    }

    /**
     * Builds dataObjects in layout order from decoded questions and assets. Each layout entry can
     * add, in this order, one question, one grid entry and one asset. Ids that match no decoded
     * item are skipped, and the first match wins when ids repeat. If section or its layout is
     * null, the previous dataObjects is kept.
     */
    fun buildDataObjectsFromPayload(questions: JsonArray?, assets: JsonArray?) {
        isInvalidQuestionCheckMode = false
        val questions_kmm = questions?.map { jsonElement ->
            json.decodeFromJsonElement<KmmQuestion>(jsonElement)
        }
        val assets_kmm = assets?.map { jsonElement ->
            json.decodeFromJsonElement<KmmSectionAsset>(jsonElement)
        }
        // Null questions or assets only mean that entries of that kind are skipped; assets can
        // still be listed when questions is null, as surveySectionCompletion may pass.
        this.section?.sectionLayout?.let { layout ->
            val dataObjects_ = mutableListOf<Any>()
            layout.forEach { layout_ ->
                layout_.question?.let { questionId ->
                    val questionKmm = questions_kmm?.firstOrNull { obj ->
                        obj.objectId == questionId
                    } ?: return@let
                    // A question that fails shouldShowProfileQuestionToUser is left out entirely,
                    // so it gets neither an index nor a number.
                    if(!questionKmm.shouldShowProfileQuestionToUser()) return@let//show only valid questions
                    dataObjects_.add(SurveyQuestion(questionKmm, null))
                }
                // A grid entry becomes one SurveyQuestion wrapping all of its visible rows; the
                // rows are filtered one by one, and the entry is dropped only when no row is
                // visible.
                layout_.grids?.let { questionIds ->
                    var gridQuestions: MutableList<KmmQuestion>? = mutableListOf()
                    questionIds.forEach { gridQuestion ->
                        questions_kmm?.firstOrNull { obj ->
                            obj.objectId == gridQuestion && obj.shouldShowProfileQuestionToUser()
                        }?.let { gridQuestions?.add(it) }
                    }
                    // An empty list is turned into null so that the following let adds nothing for
                    // a grid with no visible rows.
                    if(gridQuestions.isNullOrEmpty()) gridQuestions = null
                    gridQuestions?.let { grids ->
                        dataObjects_.add(SurveyQuestion(null, grids))
                    }
                }
                layout_.item?.let { itemId ->
                    val assetItem = assets_kmm?.firstOrNull { obj ->
                        obj.objectId == itemId
                    } ?: return@let
                    dataObjects_.add(assetItem)
                }
            }
            dataObjects = dataObjects_.toList()
            LogUtil.printLog("!!!DATA OBJECTS UPDATED: ${dataObjects?.size ?: 0}")
            // Second pass: indexInDataObjects is the position in the final list, while
            // questionNumber counts only SurveyQuestion entries, grid wrappers included. Example:
            // asset, question, grid gives indexes 0, 1, 2 and numbers 1 and 2 for the two
            // questions.
            var questionCount = 1
            dataObjects = dataObjects?.mapIndexed { index, any ->
                when(any) {
                    is SurveyQuestion -> {
                        any.indexInDataObjects = index
                        any.questionNumber = questionCount
                        questionCount += 1
                    }
                    is KmmSectionAsset -> {
                        any.indexInDataObjects = index
                    }
                }
                any
            }
        }
    }

    /**
     * Decodes and replaces the current section; callers that then rebuild the data objects rely on
     * this running first.
     */
    fun buildSectionFromPayload(rawSection: JsonElement) {
        section = json.decodeFromJsonElement<SurveySection>(rawSection)
        isInvalidQuestionCheckMode = false
    }

    fun canShowBackToPrevSectionButtonOnScrollSurvey(): Boolean {
        // A missing sequence counts as 0, so the button shows only from the second section onward
        // and only when the pack allows going back.
        return (section?.sectionSequence ?: 0) > 1 && allowBackToPreviousSection
    }

    fun canShowConfirmButtonOnScrollSurvey(): Boolean {
        // Walks the list from the end and stops at the last question that is not "info" and is
        // required. It returns true when that question has plain or grid answers, false when it
        // has neither, and true when there is no such question or dataObjects is null.
        dataObjects?.let { dataObjs ->
            if (dataObjs is List<*>) {
                val dataObjectList = dataObjs as List<Any>
                // Check dataObjs from last to first
                for (x in dataObjectList.indices.reversed()) {
                    if(dataObjectList[x] !is SurveyQuestion)
                        continue
                    val question = dataObjects!![x] as SurveyQuestion
                    if(question.questionType != "info" && question.isRequired) {
                        val answers = question.answers
                        if(answers.isNullOrEmpty() && question.gridAnswers.isNullOrEmpty())
                            return false//only show on last question and required
                        return true
                    }
                }
            }

        }
        return true
    }

    fun changeQuestionTypeToOpenEnd(question: SurveyQuestion?): SurveyQuestion? {
        // Clears answers, grid answers, the recording and images before the type switch, so
        // answers given under the old type are not kept for the open-ended form.
        resetAllTempAnswersOnQuestion(question)
        question?.questionType = "openEnd"
        updateSurveyQuestionWith(question)
        return question
    }

    fun checkSurveyExpired(surveyPack: KmmSurveyPack?): Boolean {
        // A null pack or a pack without endDate is never expired; the comparison is strict, so the
        // end second itself still counts as open.
        surveyPack ?: return false
        surveyPack.endDate?.let { kmmParseDate ->
            return Clock.System.now().epochSeconds > kmmParseDate.epoch
        }
        return false
    }

    fun didEngageAnyQuestions(): Boolean {
        // Counts only plain answers; a question holding only gridAnswers, a local recording or
        // images is not treated as engaged here.
        dataObjects ?: return false
        if(dataObjects!!.isEmpty())
            return false
        for(obj in dataObjects!!) {
            if(obj is SurveyQuestion && obj.answers != null) {
                return true
            }
        }

        return false
    }

    fun getAllQuestionCount(): Int {
        dataObjects ?: return 0
        // Grid wrappers are SurveyQuestion entries too, so each grid counts as one question here.
        return dataObjects!!.filterIsInstance<SurveyQuestion>().size
    }

    fun getAllQuestionsOnly(): List<SurveyQuestion>? {
        dataObjects ?: return null
        return dataObjects?.filterIsInstance<SurveyQuestion>()?.filterIsInstance<SurveyQuestion>()
    }

    /**
     * Finds the question nearest to a non-question item: first the closest one before it, then the
     * closest one after it. indexOf matches by equals. If obj is not in the list, indexOf gives
     * -1, the backward search is skipped and the first question in the list is returned.
     */
    fun getClosestQuestion(obj: Any): SurveyQuestion? {
        if(obj is SurveyQuestion)
            return obj//if obj is a question select obj
        //if obj is info about question, check closest question of obj
        var index = dataObjects?.indexOf(obj) ?: 0
        while (index > 0) {
            val item = dataObjects?.get(index - 1)
            if(item is SurveyQuestion) {
                return item
            }
            index -= 1
        }

        index = dataObjects?.indexOf(obj) ?: 0
        while (index + 1 < (dataObjects?.size ?: 0)) {
            val item = dataObjects?.get(index + 1)
            if(item is SurveyQuestion) {
                return item
            }
            index += 1
        }

        return null
    }

    fun getCurrentQuestionNumber(question: SurveyQuestion?): String {
        // A custom number from the question takes priority; otherwise the numeric questionNumber
        // is turned into text, so a null question or number yields the text "null".
        question?.customQuestionNumber?.let { number ->
            return number
        }

        return (question?.questionNumber).toString()
    }

    /**
     * Builds the answer map that is sent back. Grid entries contribute their gridAnswers keys as
     * they are, and a later grid overwrites an earlier one with the same key. Other questions are
     * keyed by objectId with blank strings removed. A question whose answers are all blank still
     * gets an entry with an empty list.
     */
    fun getFinalAnswersFromQuestionObjects(): Map<String, List<Any>> {
        val answers = mutableMapOf<String, List<Any>>()
        dataObjects?.forEach { obj ->
            if(obj !is SurveyQuestion) return@forEach
            if(obj.answers == null && obj.gridAnswers == null) return@forEach//no answers
            if(obj.questionType == "grid") {//grid type questions
                obj.gridAnswers?.forEach { gridAnswer ->
                    answers[gridAnswer.key] = gridAnswer.value
                }
            } else {//regular questions
                obj.answers?.let { answersList ->
                    var removeEmptyStrings = mutableListOf<Any>()
                    for (answer in answersList) {
                        if(answer is String && answer.isBlank())
                            continue
                        removeEmptyStrings.add(answer)
                    }
                    // For autocomplete questions each remaining string is reduced to the text
                    // inside its last parentheses, so ["", "Paris (FR)"] ends up as ["FR"].
                    if (true == obj.question?.shouldShowAutoCompleteDropdown()) {
                        var _removeEmptyStrings = mutableListOf<Any?>()
                        removeEmptyStrings.forEach { answer ->
                            if (answer is String) {
                                _removeEmptyStrings.add(getKeyOnlyValueFromAutocompleteAnswer(answer))
                            } else {
                                _removeEmptyStrings.add(answer)
                            }
                        }
                        removeEmptyStrings = _removeEmptyStrings as MutableList<Any>
                    }
                    answers[obj.objectId!!] =  removeEmptyStrings
                }
            }
        }

        return answers.toMap()
    }

    /**
     * Returns the text between the last "(" and the last ")" when the "(" comes first: "a (b) c
     * (d)" gives "d", while "x)(" or a string without parentheses is returned unchanged.
     */
    fun getKeyOnlyValueFromAutocompleteAnswer(answer: String): String {
        val openParenIndex = answer.lastIndexOf("(")
        val closeParenIndex = answer.lastIndexOf(")")
        if (openParenIndex > -1 && closeParenIndex > -1 && openParenIndex < closeParenIndex) {
            // Extract the substring between the parentheses
            return answer.substring(openParenIndex + 1, closeParenIndex)
        } else
            return answer
    }

    /**
     * Every question overwrites the result, so only the last SurveyQuestion in dataObjects
     * decides. If its branch logic yields null, the section's own nextSectionId is returned
     * instead.
     */
    fun getNextSectionId(): String? {
        var nextSectionIdOnQuestion: String? = null
        dataObjects?.forEach { obj ->
            if(obj !is SurveyQuestion)
                return@forEach
            //check question has next section id
            nextSectionIdOnQuestion = nextSectionIdOn(obj)
        }
        if(nextSectionIdOnQuestion != null) return nextSectionIdOnQuestion
        val sectionNextSection = section?.nextSectionId
        return sectionNextSection
    }

    /**
     * Asks the server for the previous section. The reply's "goTo" object may hold a section,
     * questions with assets, and a completion, applied in that order. completion(null) is reported
     * for any JSON object reply, even without "goTo"; a different reply or a thrown error is
     * passed to the callback.
     */
    suspend fun getPrevSection(params: Map<String,Any>?, locale: String, completion: (Throwable?) -> Unit) {
        try {
            // APP goes through parseCloudKMM with nulls removed; the two test system types send an
            // object request and unwrap its result; any other type sends a plain JSON request. The
            // non-APP paths add the session locale to the parameters.
            val result = when(AppSession.systemType) {
                SystemType.APP -> {
                    CloudClient.parseCloudKMM("getPrevSection", SharedService.notNullParams(params), ResponseType.JSON_OBJECT)
                }
                SystemType.APP_TEST_PATCHER, SystemType.APP_TEST_SDK -> {
                    CloudClient.sendCloudObjectRequest(path = "/getPrevSection",
                        parameters = (params ?: emptyMap()).plus(mapOf("locale" to AppSession.nexon_toy_locale))).result
                }
                else -> {
                    CloudClient.sendCloudJsonRequest(path = "/getPrevSection",
                        parameters = (params ?: emptyMap()).plus(mapOf("locale" to AppSession.nexon_toy_locale)))
                }
            }
            (result as? JsonObject)?.let { resultObj ->
                (resultObj["goTo"] as? JsonObject)?.let { goTo ->
                    (goTo["section"] as? JsonObject)?.let { newSection ->
                        buildSectionFromPayload(newSection)//build new section from payload
                        // A new timer starts whenever a section arrives, so the duration later
                        // sent for the section is measured from this moment.
                        currentSectionTimeDuration = SurveyTimeDuration(
                            sectionId = this.section?.objectId,
                            startTime = Clock.System.now().epochSeconds
                        )
                    }
                    (goTo["questions"] as? JsonArray)?.let { questions ->
                        val assets = goTo["assets"] as? JsonArray
                        buildDataObjectsFromPayload(questions,assets)//build questions and assets from new section
                    }
                    (goTo["completion"] as? JsonObject)?.let { completionObj ->
                        buildCompletionObjectFromPayload(completionObj)
                    }
                }
                completion(null)
                return
            }
            completion(Throwable("getPrevSection - no result"))
        } catch (e: Throwable) {
            SharedService.printError(e)
            completion(e)
        }
    }

    /**
     * Searches top-level questions first. If the id belongs to a row of a grid, the wrapping grid
     * SurveyQuestion is returned, not the row itself.
     */
    fun getSurveyQuestionWithId(questionId: String?): SurveyQuestion? {
        questionId ?: return null
        dataObjects?.firstOrNull { obj ->
            obj is SurveyQuestion && obj.objectId == questionId
        }?.let { found ->
            return found as SurveyQuestion
        }
        // the id may also belong to a question inside a grid
        dataObjects?.forEach { obj ->
            if(obj is SurveyQuestion) {
                obj.gridQuestions?.forEach { gridQuestion ->
                    if(gridQuestion.objectId == questionId) {
                        return obj
                    }
                }
            }
        }
        return null
    }

    fun getSurveyQuestionsOnly(): List<SurveyQuestion> {
        return dataObjects?.filterIsInstance<SurveyQuestion>() ?: emptyList()
    }

    /**
     * Loads a section the same way as getPrevSection, but the section, questions, assets and
     * completion sit at the top level of the reply. The section is applied first so that the data
     * objects are laid out from its sectionLayout.
     */
    suspend fun getSurveySection(params: Map<String,Any>?, locale: String, completion: (Throwable?) -> Unit) {
        try {
            val result = when(AppSession.systemType) {
                SystemType.APP -> {
                    CloudClient.parseCloudKMM("getSurveySection", SharedService.notNullParams(params), ResponseType.JSON_OBJECT)
                }
                SystemType.APP_TEST_PATCHER,
                SystemType.APP_TEST_SDK -> {
                    CloudClient.sendCloudObjectRequest(path = "/getSurveySection",
                        parameters = (params ?: emptyMap()).plus(mapOf("locale" to AppSession.nexon_toy_locale))).result
                }
                else -> {
                    CloudClient.sendCloudJsonRequest(path = "/getSurveySection",
                        parameters = (params ?: emptyMap()).plus(mapOf("locale" to AppSession.nexon_toy_locale)))
                }
            }

            (result as? JsonObject)?.let { result ->
                (result["section"] as? JsonObject)?.let { newSection ->
                    buildSectionFromPayload(newSection)//build new section from payload
                    currentSectionTimeDuration =
                        SurveyTimeDuration(sectionId = this.section?.objectId, startTime = Clock.System.now().epochSeconds)
                }
                (result["questions"] as? JsonArray)?.let { questions ->
                    buildDataObjectsFromPayload(questions,
                        result["assets"] as? JsonArray)//build questions and assets from new section
                }
                (result["completion"] as? JsonObject)?.let { completionObj ->
                    buildCompletionObjectFromPayload(completionObj)
                }
                completion(null)
                return
            }
            completion(Throwable("getSurveySection - no result"))
        } catch (e: Throwable) {
            SharedService.printError(e)
            completion(e)
        }
    }

    /**
     * Compares by equality with the last data object; a SurveySection or null is never the last
     * item, and an empty or null list gives false.
     */
    fun isLastSurveyItem(obj: Any?): Boolean {
        obj ?: return false
        if(obj is SurveySection) return false
        val lastItem = dataObjects?.lastOrNull()
        if(lastItem == obj) return true
        return false
    }

    /**
     * Uploads the recording file, then registers it remotely with the upload info and metadata and
     * decodes the returned KmmRecording. Both the result and any failure, including the "no
     * result" case thrown inside the try, are delivered through Platform.runOnUiThread, so errors
     * reach the caller as exceptions after being logged.
     */
    suspend fun makeRecordingObject(questionId: String?,
                                    type: String?,
                                    filePath: String?,
                                    duration: Double,
                                    deviceType: String?,
                                    transcription: String?,
                                    locale: String,
                                    progress: (Long, Long) -> Unit = { _, _ -> }
    ): KmmRecording? {
        try {
            // An empty or missing transcription is replaced by a fixed placeholder; otherwise the
            // text gets a prefix before it is sent.
            val transcription = if(transcription.isNullOrEmpty())
                "NO TRANSCRIPTION AVAILABLE" else "(Transcription) $transcription"
            val s3Info = S3Uploader.uploadFileToS3(filePath, "surveyAnswer", true)
            val params = SharedService.filterNotNullValues(mapOf(
                "questionId" to questionId,
                "type" to type,
                "duration" to duration,
                "deviceType" to deviceType,
                "transcription" to transcription,
                "s3Info" to s3Info
            ))
            val result_tmp = when(AppSession.systemType) {
                // APP uses parseCloudKMM; every other system type posts over HTTP and unwraps the
                // result field of the test response wrapper.
                SystemType.APP -> CloudClient.parseCloudKMM("makeRecordingS3Object", SharedService.notNullParams(params), ResponseType.JSON_OBJECT) as? JsonObject
                else -> (KmmRemoteAppTestNetwork.sendHttpRequest("makeRecordingS3Object", params) as? String)?.let { response ->
                    CloudClient.json.decodeFromString<KmmRemoteAppTestNetwork.AppTestResultJsonObjectResponse>(
                        response).result
                }
            }
            result_tmp?.let { result ->
                val recording = json.decodeFromJsonElement<KmmRecording?>(result)
                return suspendCoroutine { cont ->
                    Platform.runOnUiThread {
                        cont.resume(recording)
                    }
                }
            }
            throw Throwable("makeRecordingObject - no result")
        } catch (e: Throwable) {
            SharedService.printError(e)
            return suspendCoroutine { cont ->
                Platform.runOnUiThread {
                    cont.resumeWithException(e)
                }
            }
        }
    }

    /**
     * Uploads an image, then registers it with its size, EXIF data and sequence. A null questionId
     * returns null before any upload. There is no try/catch here, so upload or decode errors go
     * straight to the caller, and a missing result is delivered as an exception from the UI
     * thread.
     */
    @Throws(FileNotFoundException::class)
    suspend fun makeUserUploadImage(questionId: String?,
                                    mediaType: String?,
                                    filePath: String?,
                                    size: List<Int>?,
                                    EXIFData: Map<String,String>?,
                                    sequence: Int,
                                    locale: String? = "",
                                    progress: (Long, Long) -> Unit = { _, _ -> }
    ): KmmUserImageUpload? {

        questionId ?: return null
        val s3Info = S3Uploader.uploadFileToS3(filePath, "surveyAnswer", onProgress = progress)
        val params = SharedService.filterNotNullValues(mapOf(
            "questionId" to questionId,
            "mediaType" to mediaType,
            "s3Info" to s3Info,
            "size" to size,
            "EXIFData" to EXIFData,
            "sequence" to sequence
        ))

        val result_tmp = when(AppSession.systemType) {
            SystemType.APP -> CloudClient.parseCloudKMM("makeUserUploadS3Image", params, ResponseType.JSON_OBJECT) as? JsonObject
            // TOY_SDK replies are parsed as the result object itself, while the remaining non-APP
            // types wrap it in a result field.
            SystemType.TOY_SDK -> CloudClient.json.parseToJsonElement(
                KmmRemoteAppTestNetwork.sendHttpRequest("makeUserUploadS3Image", params) as String).jsonObject
            else -> CloudClient.json.decodeFromString<KmmRemoteAppTestNetwork.AppTestResultJsonObjectResponse>(
                KmmRemoteAppTestNetwork.sendHttpRequest("makeUserUploadS3Image", params) as String).result
        }

        result_tmp?.let { result ->
            val upload = json.decodeFromJsonElement<KmmUserImageUpload?>(result)
            return suspendCoroutine { cont ->
                Platform.runOnUiThread {
                    cont.resume(upload)
                }
            }
        }

        return suspendCoroutine { cont ->
            Platform.runOnUiThread {
                cont.resumeWithException(Throwable("makeUserUploadImage - no result"))
            }
        }
    }

    /**
     * Picks a branch target section from this question's cleaned answers, as given by
     * getFinalAnswersFromQuestionObjects. It returns null when there is no branch logic, there are
     * no answers, or no rule applies.
     */
    fun nextSectionIdOn(question: SurveyQuestion?): String? {
        question ?: return null
        val questionType = question.questionType
        val answers = getFinalAnswersFromQuestionObjects()[question.objectId]
        if(question.question?.sectionBranchLogic != null && !answers.isNullOrEmpty()) {
            // Multi-select uses only the first rule: its second to fifth parts are checkAll, mode,
            // sTrue and sFalse. With checkAll [a, b] and answers [a], "and" gives sFalse while
            // "or" gives sTrue; any other mode matches nothing and falls through to null.
            if(questionType == "multipleChoice" && question.question?.multipleChoiceRule?.allowMultipleSelection == true) {
                val sectionBranchLogic = question.question?.sectionBranchLogic?.takeIf { it.isNotEmpty() }
                sectionBranchLogic?.let {
                    //mode: "or" (only 1) or "and" (all); sTrue: true section id; sFalse: false section id
                    val (_, checkAll, mode, sTrue, sFalse) = it[0]
                    val selectedAnswers = checkAll?.filter { item ->
                        answers.contains(item)
                    } ?: emptyList()

                    if(mode == "and") {
                        if((checkAll?.size ?: 0) == selectedAnswers.size) {
                            return sTrue
                        } else {
                            return sFalse
                        }
                    } else if(mode == "or") {
                        if(selectedAnswers.isNotEmpty()) {
                            return sTrue
                        } else {
                            return sFalse
                        }
                    }
                }
            }
            // Single select: rules are tried in order, and the first one whose items contain the
            // first answer gives its sectionId.
            if(questionType == "multipleChoice" && question.question?.multipleChoiceRule?.allowMultipleSelection == false) {
                question.question?.sectionBranchLogic?.takeIf { it.isNotEmpty() }?.let {
                    question.question?.sectionBranchLogic?.forEach { sectionBranchLogic ->
                        sectionBranchLogic.items?.let { items ->
                            if(items.contains(answers[0])) {
                                return sectionBranchLogic.sectionId
                            }
                        }
                    }
                }
            }
            // Range and smiley answers use the same first-match rule on the first answer.
            if(questionType == "range" || questionType == "smiley") {
                question.question?.sectionBranchLogic?.takeIf { it.isNotEmpty() }?.let {
                    question.question?.sectionBranchLogic?.forEach { sectionBranchLogic ->
                        sectionBranchLogic.items?.let { items ->
                            if(items.contains(answers[0])) {
                                return sectionBranchLogic.sectionId
                            }
                        }
                    }
                }
            }
        }
        return null
    }

    /**
     * Replaces the whole survey with one smiley question on a 3-point scale, numbered 1, and
     * clears section. The text comes from string resources for the given context, and the map is
     * decoded through the same KmmQuestion model as server questions.
     */
    fun precallTestSampleQuestion(context: Any): SurveyQuestion? {
        val sampleQuestion = mapOf<String, Any?>(
            "objectId" to "sample",
            "questionType" to "smiley",
            "rangeRule" to mapOf(
                "scale" to 3
            ),
            "text" to StringResources.get(context, "common_msg_sample_smiley_question_text")
        )
        val sampleQuestion_kmm = CloudClient.json.decodeFromJsonElement <KmmQuestion>(
            CloudClient.convertMapToJson(sampleQuestion)!!
        )
        val question = SurveyQuestion(sampleQuestion_kmm, null)
        question.questionNumber = 1
        dataObjects = listOf(question)
        section = null
        return question
    }

    /**
     * Clears all answer kinds on the question and writes it back into dataObjects; a null question
     * only leads to a no-op update.
     */
    fun removeAnswer(question: SurveyQuestion?) {
        question?.answers = null
        question?.gridAnswers = null
        question?.localRecording = null
        question?.localImages = emptyList()
        updateSurveyQuestionWith(question)
    }

    /**
     * Edits tempAns in place and returns that same list, keeping only answers that appear in the
     * question's choiceTextArray. It loops over a copy so removal is allowed while iterating. When
     * the question has no choiceTextArray, every answer is removed.
     */
    fun removeCustomAnswerFromTempAnswers(tempAns: MutableList<String>?, question: SurveyQuestion?): MutableList<String> {
        if(question==null)
            return mutableListOf()
        tempAns ?: return mutableListOf()
        tempAns.toList().forEach { ans ->
            question.question?.choiceTextArray?.let { choiceTextArray ->
                if(choiceTextArray.contains(ans))
                    return@forEach
            }
            tempAns.remove(ans)
        }
        //return tempAns, with only regular answers
        return tempAns
    }

    fun removeSectionInProgress(_cls: Any?, sectionId: String?) {
        sectionId ?: return
        // Retrieve persistent data map
        val persistent = Platform.getPersistentStringObjectOnDevice(_cls, "MTK_SURVEY_SECTION_IN_PROGRESS", AppSession.myUserId)
        // The entry whose key equals sectionId is removed, and the whole record is cleared when its
        // sectionId or packId field equals it. When nothing is left, the whole stored
        // value for this user is deleted instead of saving an empty map.
        persistent?.let { persistentMap ->
            // Create mutable copy to manipulate
            val updatedMap = persistentMap.toMutableMap()
            updatedMap.remove(sectionId)
            if (persistentMap["sectionId"] == sectionId || persistentMap["packId"] == sectionId) updatedMap.clear()
            // If updated map still has data, save it back
            if (updatedMap.isNotEmpty()) {
                Platform.setPersistentStringObjectOnDevice(_cls, "MTK_SURVEY_SECTION_IN_PROGRESS", AppSession.myUserId, updatedMap)
            } else {
                // Otherwise remove the persistent data entirely
                Platform.removePersistentDataOnDevice(_cls, "MTK_SURVEY_SECTION_IN_PROGRESS", AppSession.myUserId)
            }
        }
    }

    /**
     * removeAnswer already clears the recording and images; the function returns the same question
     * instance for chaining.
     */
    fun resetAllTempAnswersOnQuestion(question: SurveyQuestion?): SurveyQuestion? {
        removeAnswer(question)
        question?.localRecording = null
        question?.localImages = emptyList()
        return question
    }

    fun resetCompletionClass() {
        completion = null
    }

    /**
     * allowBackToPreviousSection and currentSectionTimeDuration are not touched here.
     */
    fun resetSurveyData() {
        dataObjects = null
        isInvalidQuestionCheckMode = false
        currentSurveyPack = null
        section = null
        completion = null
        nextQuestionId = null
    }

    /**
     * The device keeps one flat record per user. The old record is cleared when its packId
     * matches, then a three-key map is saved; sequence is stored as text because the store holds
     * string values. A null packId saves nothing.
     */
    fun setSectionInProgress(_cls: Any?, packId: String?, sectionId: String, sequence: Int) {
        packId ?: return
        removeSectionInProgress(_cls, packId)
        val progress = mapOf(
            "packId" to packId,
            "sectionId" to sectionId,
            "sequence" to sequence.toString()
        )
        Platform.setPersistentStringObjectOnDevice(_cls, "MTK_SURVEY_SECTION_IN_PROGRESS", AppSession.myUserId, progress)
    }

    /**
     * Resetting first makes sure no data objects, section or completion from a previous pack
     * survive into the new one.
     */
    fun setSurveyPack(surveyPack: KmmSurveyPack?) {
        resetSurveyData()
        currentSurveyPack = surveyPack
        allowBackToPreviousSection = surveyPack?.allowPrev ?: false
    }

    /**
     * Maps an enum ordinal passed between screens back to ScrollType; null or any ordinal that
     * matches none of the three types falls back to HORIZONTAL_PAGING.
     */
    fun surveyScrollTypeForIntent(integer: Int?): ScrollType {
        integer ?: return ScrollType.HORIZONTAL_PAGING
        return if(ScrollType.HORIZONTAL_PAGING.ordinal == integer)
            ScrollType.HORIZONTAL_PAGING
        else if(ScrollType.VERTICAL_SCROLL.ordinal == integer)
            ScrollType.VERTICAL_SCROLL
        else if(ScrollType.SINGLE.ordinal == integer)
            ScrollType.SINGLE
        else
            ScrollType.HORIZONTAL_PAGING
    }

    /**
     * Reports the finished section and applies the server's reply. The reply can carry the next
     * section, its questions and assets, and a completion. The callback gets the resulting
     * completion, or null with an error when the reply is not a JSON object or an exception is
     * thrown.
     */
    suspend fun surveySectionCompletion(params: Map<String, Any>?, locale: String, callback: (SurveyCompletion?, Throwable?) -> Unit) {
        try {
            // The caller's map is copied before sectionDuration is added, so it is never modified;
            // the APP branch sends this copy.
            val originalParams = params?.toMutableMap() ?: mutableMapOf()
            // setEnd fixes the end time; duration stays 0 unless both start and end are positive
            // and the end is later than the start.
            currentSectionTimeDuration?.let { timeDuration ->
                timeDuration.setEnd()
                originalParams["sectionDuration"] = timeDuration.duration
            }
            val participantId = params?.get("participantId") as? String
            val result = when (AppSession.systemType) {
                SystemType.APP -> CloudClient.parseCloudKMM(
                    "surveySectionCompletion",
                    SharedService.notNullParams(originalParams),
                    ResponseType.JSON_OBJECT
                )
                SystemType.APP_TEST_PATCHER, SystemType.APP_TEST_SDK -> CloudClient.sendCloudObjectRequest(
                    path = "/surveySectionCompletion",
                    parameters = CloudClient.convertMapToJson(
                        SharedService.notNullParams(
                            (params ?: emptyMap()).plus(
                                mapOf("locale" to AppSession.nexon_toy_locale)
                            )
                        )
                    )
                ).result
                else -> CloudClient.sendCloudJsonRequest(
                    path = "/surveySectionCompletion",
                    parameters = CloudClient.convertMapToJson(
                        SharedService.notNullParams(
                            (params ?: emptyMap()).plus(
                                mapOf("locale" to AppSession.nexon_toy_locale)
                            )
                        )
                    )
                )
            } as? JsonObject

            // A non-object or missing reply ends here through the callback, without touching
            // section or data objects.
            result ?: return callback(null, Throwable("surveySectionCompletion - no result"))

            result["section"]?.let {
                buildSectionFromPayload(it)
                currentSectionTimeDuration = SurveyTimeDuration(
                    sectionId = section?.objectId,
                    startTime = Clock.System.now().epochSeconds
                )
            }

            // Runs even when the reply has no questions; then only assets from the current
            // section's layout are listed, and the numbering is rebuilt.
            buildDataObjectsFromPayload(
                questions = result["questions"] as? JsonArray,
                assets = result["assets"] as? JsonArray
            )

            // When the completion is finished, the participant is refreshed in the background. The
            // surrounding try only catches errors thrown while starting the request, not errors
            // inside its callback.
            result["completion"]?.let {
                completion = CloudClient.json.decodeFromJsonElement(SurveyCompletion.serializer(), it)
                if(completion?.isFinished == true && AppSession.systemType == SystemType.APP
                    && participantId != null) {
                    try {
                        SharedService.getCampaignParticipantObject(participantId) { participant ->
                            ThinkerDataManager.updateParticipant(participant)
                        }
                    } catch (e: Throwable) {
                        // refreshing the participant is optional; failures are ignored
                    }
                }
            }
            // A reply carrying className is itself decoded as the completion and overrides one
            // read from the "completion" key. This branch refreshes the participant on any system
            // type, not only APP.
            if(result["className"] != null) {
                completion = CloudClient.json.decodeFromJsonElement(SurveyCompletion.serializer(), result)
                if(completion?.isFinished == true && participantId != null) {
                    try {
                        SharedService.getCampaignParticipantObject(participantId) { participant ->
                            ThinkerDataManager.updateParticipant(participant)
                        }
                    } catch (e: Throwable) {
                        // refreshing the participant is optional; failures are ignored
                    }
                }
            }

            callback(completion, null)
        } catch (e: Throwable) {
            SharedService.printError(e)
            callback(null, e)
        }
    }

    /**
     * Replaces the entry with the same objectId by the given instance; it does not add a question
     * that is not already in the list.
     */
    fun updateSurveyQuestionWith(question: SurveyQuestion?) {
        question ?: return
        dataObjects = dataObjects?.map { any ->
            if(any is SurveyQuestion && any.objectId == question.objectId) {
                question
            } else any
        }
    }

    /**
     * Serializable under a fixed serial name, so the type name written into encoded data stays the
     * same whatever this class is called.
     */
    @Serializable
    @SerialName("io.lorralor.sharedmodule.manager.KmmSurveyDataManager.SurveyTimeDuration")
    data class SurveyTimeDuration (
        val sectionId: String? = null,
        val startTime: Long = -1L
    ) {
        /**
         * Zero means the section has not been ended yet; it is outside the constructor, so it is
         * not part of the data class equality.
         */
        var endTime: Long = 0L

        /**
         * Whole seconds between start and end, for example start 100 and end 160 give 60. A
         * default start of -1, a missing end or an end that is not later than the start gives 0.
         */
        val duration: Int get() {
            return if(endTime <= 0 || (endTime - startTime <= 0 || (startTime <= 0))) {
                0
            } else {
                (endTime - startTime).toInt()
            }
        }

        /**
         * Uses epoch seconds, the same unit as startTime; calling it again moves the end time
         * forward.
         */
        fun setEnd() {
            endTime = Clock.System.now().epochSeconds
        }
    }
}
