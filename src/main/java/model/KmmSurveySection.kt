/*
 * Serializable model of one survey section: layout, sequence number, text, media links and
 * localized strings, on top of ParseObject. The two computed text properties return title and desc
 * as they are.
 */
package model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The serial name gives this class a serialized type name apart from its model package. Only
 * sectionLayout and nextSectionId are var and can change after construction.
 */
@Serializable
@SerialName("io.lorralor.sharedmodule.model.KmmSurveySection")
data class KmmSurveySection(
    /** Field in the schema */
    var sectionLayout: List<SectionLayout>? = null,
    var nextSectionId: String? = null,
    val sectionSequence: Int = 0,
    val title: String? = null,
    val desc: String? = null,
    val attachedImageURL: String? = null,
    val attachedVideoURL: String? = null,
    val attachedVideoThumbnailURL: String? = null,
    val attachedImageSize: List<String>? = null,
    val localizedTitle: LocalizedStrings? = null,
    val localizedDesc: LocalizedStrings? = null
) : ParseObject() {

    /** Plain title text; not serialized. */
    val localizedTitleText: String?
        get() = title

    /** Plain description text; not serialized. */
    val localizedDescText: String?
        get() = desc
}
