/*
 * Serializable task detail whose type string picks the resource key for its localized name or
 * description.
 */
package model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import app.util.StringResources

@Serializable
@SerialName("io.lorralor.sharedmodule.model._CampaignTaskDetail")
data class _CampaignTaskDetail(
    @SerialName("type")
    val type: String? = null,
    @SerialName("text")
    val text: String? = null
) {
    /**
     * Only "survey", "appTest" and "other" map to keys; null or any other type returns an empty
     * string.
     */
    fun getLocalizedTaskDescription(context: Any): String {
        return when (type)
        {
            "survey" -> StringResources.get(context, "common_msg_task_desc_survey")
            "appTest" -> StringResources.get(context, "common_msg_task_desc_appTest")
            "other" -> StringResources.get(context, "common_text_other")
            else -> ""
        }
    }

    /**
     * Accepts a null context, unlike the description; "other" uses the same key in both methods.
     */
    fun getLocalizedTaskName(context: Any?): String {
        return when (type)
        {
            "survey" -> StringResources.get(context, "common_text_survey")
            "appTest" -> StringResources.get(context, "common_text_app_test")
            "other" -> StringResources.get(context, "common_text_other")
            else -> ""
        }
    }
}
