/*
 * Models a serializable campaign item built on ParseObject; its attachedImageAssets getter
 * recomputes on every read from the announcement image assets that ThinkerDataManager groups under
 * this item's objectId.
 */
package model

import app.cloud.ThinkerDataManager
import kotlinx.serialization.Serializable

@Serializable
data class KmmCampaignItem(
    val itemType: String? = null,
    val campaign: KmmCampaign ? = null,
    val title: String? = null,
    val descriptions: String? = null,
    val startAvailable: KmmParseDate? =null,
    val endAvailable: KmmParseDate? = null,
    val imageAssetIds: List<String>? = null,
    val isVisible: Boolean = true,
    val isDeleted: Boolean = false,
    val isSuspended: Boolean = false,
    val user: KmmUser ? = null,
    val toParticipants: List<String> ? = null,
    val availableForAll: Boolean = true,

): ParseObject() {


    // Announcement image assets stored under this item's objectId that are listed in imageAssetIds, ordered by sequence
    val attachedImageAssets: List<KmmImageAsset>?
        get() =
           ThinkerDataManager.getAnnouncementImageAssets()?.filter {
                // When no group's key equals objectId, firstOrNull yields null, so the property is
                // null rather than an empty list.
                it.key == objectId
            }?.map { it.value.filter {
                        // A null imageAssetIds makes this comparison false for every asset,
                        // leaving an empty list.
                        imageAssetIds?.contains(it.objectId) == true
                    }
                }?.firstOrNull()?.sortedWith(compareBy(KmmImageAsset::sequence))

}
