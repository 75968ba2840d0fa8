/*
 * Serializable holder of required and optional task detail lists, each null when absent from the
 * decoded input.
 */
package model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("io.lorralor.sharedmodule.model._CampaignTask")
data class _CampaignTask(
    @SerialName("required")
    val required: List<_CampaignTaskDetail>? = null,
    @SerialName("optional")
    val optional: List<_CampaignTaskDetail>? = null
)
