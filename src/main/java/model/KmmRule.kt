/*
 * Defines one immutable, kotlinx-serializable record of rule settings: boolean switches, optional
 * numeric bounds and counts, plain and localized label, prefix and suffix lists, and two integer
 * text limits. Every property has a default, so decoding accepts input that leaves out any key.
 */
package model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * SerialName fixes the serial name, so the descriptor and any polymorphic type discriminator use
 * that string, not model.KmmRule, and moving or renaming the class keeps the wire format. Nullable
 * properties default to null and Booleans to false, but textLimit and othersTextLimit default to
 * 0.
 */
@Serializable
@SerialName("io.lorralor.sharedmodule.model.KmmRule")
data class KmmRule(
    val allowMultipleSelection: Boolean = false,
    val allowLastTextEntry: Boolean = false,
    val shuffleOrder: Boolean = false,
    val partialRankMin: Int? = null,
    val partialRankMax: Int? = null,
    val allowPartialRank: Boolean = false,
    val selectionRule: Map<String, Int>? = null,
    val keyboardType: String? = null,
    val isShortForm: Boolean = false,
    val shortFormCount: Int? = null,
    val allowDuplicate: Boolean = false,
    val autoCompleteOpt: AutocompleteOptions? = null,
    val minShortFormCount: Int? = null,
    val maxShortFormCount: Int? = null,
    val numericMax: Int? = null,
    val numericMin: Int? = null,
    val scale: Int? = null,
    val length: Int? = null,
    val isZeroScale: Boolean = false,
    val hideNumber: Boolean = false,
    val wheelType: Boolean = false,
    val allowEmptyAnswer: Boolean = false,
    val totalNumber: String? = null,
    val labels: List<String>? = null,
    val localizedLabels: LocalizedStringsArray? = null,
    val prefixes: List<String>? = null,
    val localizedPrefixes: LocalizedStringsArray? = null,
    val suffixes: List<String>? = null,
    val localizedSuffixes: LocalizedStringsArray? = null,
    val locale: String? = null,
    val userInputPlaceHolder: String? = null,
    val localizedUserInputPlaceHolder: LocalizedStrings? = null,
    val noneOfAbove: String? = null,
    val localizedNoneOfAbove: LocalizedStrings? = null,
    val answerType: String? = null,
    val spellCheck: List<SpellCheck>? = null,
    val textLimit: Int = 0,
    val othersTextLimit: Int = 0
)
