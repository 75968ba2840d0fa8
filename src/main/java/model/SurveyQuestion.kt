/*
 * Wraps either a single question or a group of grid questions as one survey item, taking its
 * identity fields for the ParseObject superclass from the single question or else from the first
 * grid entry. Settings are copied once in init, while later fields hold numbering, answers and
 * recording state, and equality ignores every one of them.
 */
package model

/**
 * If question is null, the id, timestamps and class name come from the first grid question, and
 * with no question and an empty or null grid all four are null.
 */
data class SurveyQuestion(
    val question: KmmQuestion?, // for normal questions
    val gridQuestions: List<KmmQuestion>? // for grid questions
): ParseObject(question?.objectId ?: gridQuestions?.firstOrNull()?.objectId, question?.createdAt ?: gridQuestions?.firstOrNull()?.createdAt, question?.updatedAt ?: gridQuestions?.firstOrNull()?.updatedAt, question?.className ?: gridQuestions?.firstOrNull()?.className) {

    /**
     * These fields are not set in init and take no part in equals or hashCode, so changing them
     * does not change how the item compares or hashes.
     */
    var questionNumber: Int? = null
    var indexInDataObjects: Int? = null
    var answers: List<Any>? = null
    var gridAnswers: Map<String, List<Any>>? = null
    var localRecording: KmmLocalRecording? = null

    /**
     * Stays true when neither a question nor a non-empty grid is given.
     */
    var isRequired: Boolean = true
    var localImages = listOf<Map<String, Any?>>()
    var questionType: String? = null
    var branchLogic: List<KmmBranchLogic>? = null
    var sectionId: String? = null
    var customQuestionNumber: String? = null

    var attachedImageURL: String? = null
    var attachedImageSize: List<Int>? = null
    var attachedVideoURL: String? = null

    var gridRule: KmmRule? = null
    var gridLastQuestionId: String? = null

    init {
        question?.run {
            this@SurveyQuestion.questionType = this.questionType
            isRequired = this.required
            this@SurveyQuestion.branchLogic = this.branchLogic
            sectionId = this.section?.objectId
            this@SurveyQuestion.customQuestionNumber = this.customQuestionNumber

            this@SurveyQuestion.attachedImageURL = this.attachedImageURL
            this@SurveyQuestion.attachedImageSize = this.attachedImageSize
            this@SurveyQuestion.attachedVideoURL = this.attachedVideoURL
        }
        // This block runs after the single-question copy, so when both are present the grid values
        // overwrite it. The first grid question must have a section, or the !! throws during
        // construction.
        if(!gridQuestions.isNullOrEmpty()) {
            questionType = gridQuestions.first().questionType
            isRequired = gridQuestions.first().required
            sectionId = gridQuestions.first().section!!.objectId
            gridRule = gridQuestions.first().gridRule
            customQuestionNumber = gridQuestions.first().customQuestionNumber

            // Branch logic and gridLastQuestionId come from the last grid entry and everything
            // else from the first, so with a single grid question both come from the same entry.
            branchLogic = gridQuestions.last().branchLogic
            gridLastQuestionId = gridQuestions.last().objectId

            attachedImageURL = gridQuestions.first().attachedImageURL
            attachedImageSize = gridQuestions.first().attachedImageSize
            attachedVideoURL = gridQuestions.first().attachedVideoURL
        }
    }

    /**
     * Only the two constructor inputs are compared, matching hashCode below.
     */
    override fun equals(other: Any?): Boolean {
        // 같은 reference 이면 object 는 같음
        if (this === other) return true
        if (other !is SurveyQuestion) return false
        if (question != other.question) return false
        if (gridQuestions != other.gridQuestions) return false
        return true
    }

    override fun hashCode(): Int {
        var result = question?.hashCode() ?: 0
        result = 31 * result + (gridQuestions?.hashCode() ?: 0)
        return result
    }

    /**
     * Prints only the two inputs, under the KmmSurveyQuestion prefix rather than the class name.
     */
    override fun toString(): String {
        return "KmmSurveyQuestion(question=$question, gridQuestions=$gridQuestions)"
    }

}
