/*
 * Serializable progress record with a kind, whose today, total and required counts are held as
 * strings.
 */
package model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("io.lorralor.sharedmodule.model.ProjectProgress")
data class ProjectProgress(
    val text: String,
    val kind: ProjectProgressKind,
    val completedToday: String,
    val completedTotal: String,
    val required: String
)
