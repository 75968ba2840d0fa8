/*
 * Holds in-app survey sections and their questions in shared mutable state, built from a JSON
 * payload through SurveyManager2 and later queried or patched. initSurveyData fills
 * inAppSurveyObjects, and updateQuestionObject swaps in edited questions. getAllInAppSurveyAnswers
 * gathers non-empty answers keyed by section and question id, and resetInAppSurveyData clears the
 * list. Because this is a singleton object, every caller shares the same list.
 */
package app.cloud

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import model.SurveyQuestion
import model.SurveySection

object InAppSurveyStore {
    data class InAppStructure(
        val section: SurveySection? = null,
        val questions: List<SurveyQuestion>? = null
    ) {
        override fun toString(): String =
            "_inAppStructure(section=$section, questions=$questions)"
    }

    var inAppSurveyObjects: List<InAppStructure>? = null

    /**
     * Returns null rather than an empty map when no section has both an id and at least one
     * answered question; a repeated section id keeps the later entry's answers.
     */
    fun getAllInAppSurveyAnswers(): Map<String, Map<String, List<Any>>>? {
        val output = mutableMapOf<String, MutableMap<String, List<Any>>>()

        inAppSurveyObjects?.forEach { structure ->
            val sectionId = structure.section?.objectId
            val section: MutableMap<String, List<Any>> = mutableMapOf()

            structure.questions?.forEach { question ->
                question.answers?.takeIf { it.isNotEmpty() }?.let { answers ->
                    section[question.objectId!!] = answers
                }
            }

            if (section.isNotEmpty() && sectionId != null) {
                output[sectionId] = section
            }
        }

        return output.takeIf { it.isNotEmpty() }
    }

    fun getSectionAndQuestions(sectionId: String?): InAppStructure? {
        if (sectionId != null) {
            return inAppSurveyObjects?.find { it.section?.objectId == sectionId }
        } else {
            // With no id the first structure is returned, or null when the list is empty.
            return inAppSurveyObjects?.firstOrNull()
        }
    }

    fun initSurveyData(surveyData: JsonArray?) {
        // Each entry's section and questions are read back from SurveyManager2's shared state, so
        // that state is reset before the loop.
        SurveyManager2.resetSurveyData()

        // A null or empty payload leaves inAppSurveyObjects null, and entries that are not JsonObject
        // objects are skipped.
        val entries =
            surveyData?.takeIf { it.isNotEmpty() }

        val objects = entries?.mapNotNull { element ->
            (element as? JsonObject)?.let { jsonObject ->
                jsonObject["section"]?.let { sectionElement ->
                    SurveyManager2.buildSectionFromPayload(sectionElement)
                }
                // Taken from the manager even when this entry carries no section
                val section = SurveyManager2.section

                (jsonObject["questions"] as? JsonArray)?.also { questionsArray ->
                    SurveyManager2.buildDataObjectsFromPayload(questionsArray, jsonObject["assets"] as? JsonArray)
                }

                // When an entry has no questions array, the build is skipped and whatever data
                // objects the manager already holds are read; only SurveyQuestion items are kept.
                val questions =
                    SurveyManager2.dataObjects?.filterIsInstance<SurveyQuestion>()

                InAppStructure(section, questions)
            }
        }

        inAppSurveyObjects = objects
    }

    fun resetInAppSurveyData() {
        inAppSurveyObjects = null
    }

    /**
     * Replaces every question sharing the given objectId, in all sections, with the given
     * instance, building new structures rather than mutating the old ones; a null question changes
     * nothing.
     */
    fun updateQuestionObject(question: SurveyQuestion?) {
        val temp = question ?: return

        val temp2 = inAppSurveyObjects

        val updated = temp2?.map { structure ->
            InAppStructure(
                section = structure.section,
                questions = structure.questions?.map { existing ->
                    if (existing.objectId == temp.objectId) {
                        temp
                    } else {
                        existing
                    }
                }
            )
        }

        inAppSurveyObjects = temp2?.let { updated }
    }
}
