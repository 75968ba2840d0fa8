/*
 * Lists two event kinds, which kotlinx.serialization writes and reads as "bookmark" and "question"
 * instead of their constant names.
 */
package model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("io.lorralor.sharedmodule.model.AppTestEventType")
enum class AppTestEventType {
    @SerialName("bookmark")
    BOOKMARK,

    @SerialName("question")
    QUESTION
}
