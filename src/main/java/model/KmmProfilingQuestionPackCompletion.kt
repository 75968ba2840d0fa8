/*
 * Serializable record that links a completion to the question pack it refers to, which may be
 * absent.
 */
package model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("io.lorralor.sharedmodule.model.KmmProfilingQuestionPackCompletion")
data class KmmProfilingQuestionPackCompletion(
    val profilingQuestionPack: KmmProfilingQuestionPack? = null
) : ParseObject()
