/*
 * Serializable chat message record linking sender, recipient, session, text and optional media,
 * extending ParseObject.
 */
package model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property defaults to null, so decoding accepts input missing any key.
 */
@Serializable
@SerialName("io.lorralor.sharedmodule.model.KmmChatObject")
data class KmmChatObject(
    val fromUser: KmmUser? = null,
    val toUser: KmmUser? = null,
    val text: String? = null,
    val editedText: String? = null,
    val originalCreatedAt: KmmParseDate? = null,
    val chatSession: KmmChatSession? = null,
    val token: String? = null,
    val profileName:String? = null,
    val media: KmmParseFile? = null,
    val mediaType: String? = null
): ParseObject()
