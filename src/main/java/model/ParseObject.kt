/*
 * Base for serializable records whose timestamp strings are turned into epoch seconds when the
 * object is built.
 */
package model

import kotlinx.datetime.Instant
import kotlinx.serialization.Serializable

@Serializable
abstract class ParseObject(
    var objectId: String? = null,
    val createdAt: String? = null,
    val updatedAt: String? = null,
    var className: String? = null,
)
{
    var epochUpdated = 0L
    var epochCreated = 0L
    var klassName: String? = null

    /**
     * Each epoch field stays 0 when its timestamp is null, and a malformed string makes
     * Instant.parse throw.
     */
    init {
        if (createdAt != null) {
            epochCreated = Instant.parse(createdAt).epochSeconds
        }
        if (updatedAt != null) {
            epochUpdated = Instant.parse(updatedAt).epochSeconds
        }
        // Holds the runtime subclass name, not ParseObject.
        klassName = this::class.simpleName
    }

    fun modify(className: String?, objectId:String?) {
        this.objectId = objectId
        this.className = className
    }
}
