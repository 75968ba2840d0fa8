/*
 * Models one survey question that is deserialized under a fixed type name. At construction, it
 * optionally shuffles the choices and caches their localized texts. The open-end rule's
 * autocomplete options drive both the dropdown entries and whether a dropdown is shown at all. For
 * profile packs, the pack currently held by SurveyManager2 and the user's locale decide whether
 * the question is shown.
 */
package model

import app.cloud.SurveyManager2
import app.cloud.ThinkerDataManager
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("io.lorralor.sharedmodule.model.KmmQuestion")
data class KmmQuestion(
    val section: SurveySection? = null,
    val required: Boolean = true,
    var questionType: String? = null,

    val text: String? = null,
    val localizedText: LocalizedStrings? = null,

    val rowText: String? = null,
    val localizedRowText: LocalizedStrings? = null,
    val choices: List<Choice>? = null,
    var shuffledChoices: List<Choice>? = null,

    val surveyPack: KmmSurveyPack? = null,

    val multipleChoiceRule: KmmRule? = null,
    val rangeRule: KmmRule? = null,
    val rankOrderRule: KmmRule? = null,
    val openEndRule: KmmRule? = null,
    val gridRule: KmmRule? = null,
    val recordingRule: KmmRule? = null,
    val fillBlankRule: KmmRule? = null,

    val createAt: String? = null,
    val dependency: KmmDependency? = null,
    val branchLogic: List<KmmBranchLogic>? = null,
    val customQuestionNumber: String? = null,
    val attachedImageURL: String? = null,
    val attachedImageSize: List<Int>? = null,
    val attachedVideoURL: String? = null,
    val attachedVideoThumbnailURL: String? = null,
    var choiceTextArray: List<String>? = null,
    val sectionBranchLogic: List<SectionSequence>? = null,
    val internalUse: Boolean = false,
) : ParseObject() {

    init {
        choices?.let {
            // Shuffle the choices when the rank-order or multiple-choice rule asks for it
            if (rankOrderRule?.shuffleOrder == true || multipleChoiceRule?.shuffleOrder == true) {
                // This runs on every construction, including deserialization and copy(), so each
                // instance gets a fresh order; otherwise shuffledChoices keeps its passed value,
                // null by default.
                shuffledChoices = it.shuffled()
            }
            // mapNotNull drops choices without localized text, so positions here may not match
            // positions in choices.
            choiceTextArray = it.mapNotNull { choice -> choice.getLocalizedChoiceText() }
        }
    }


    fun getAllAutoCompleteDropdownList(): List<String> {
        val list = mutableListOf<String>()
        val options = this.openEndRule?.autoCompleteOpt?.options
        if (options != null) {
            for (option in options) {
                for (value in option.related) {
                    if (value != option.key) {
                        // For key "NYC" with related ["New York", "NYC"], this yields "New York
                        // (NYC)" and then "NYC".
                        list.add("${value} (${option.key})")
                    } else {
                        list.add(value)
                    }
                }
            }
        }
        return list
    }

    fun shouldShowAutoCompleteDropdown(): Boolean {
        val options = this.openEndRule?.autoCompleteOpt?.options
        if (options != null) {
            return options.isNotEmpty()
        }
        return false
    }

    fun shouldShowProfileQuestionToUser(): Boolean {
        // A missing current pack also lands here, because null differs from "profile".
        if (SurveyManager2.currentSurveyPack?.packType != "profile") {
            return true
        }

        // Only a localized profile pack and a localized user locale can hide a question, and only
        // when its text lacks that locale.
        if (SurveyManager2.currentSurveyPack?.localizedLocales != null && ThinkerDataManager.isMyLocaleLocalized()) {
            return localizedText?.hasMyLocaleLocalization() == true
        }

        return true
    }
}
