/*
 * Collects the object ids of campaigns whose image asset ids and attached image asset ids differ;
 * campaigns without image asset ids are skipped, and null input gives an empty list.
 */
package app.cloud

import model.KmmCampaignItem

fun MismatchedImageIdsCollector(
    sortedCampaigns: List<KmmCampaignItem>?
): List<String> {
    return sortedCampaigns?.mapNotNull { campaign ->
        campaign.imageAssetIds.takeIf { !it.isNullOrEmpty() }?.let { imageIds ->
            val attachedIds = campaign.attachedImageAssets?.map { it.objectId } ?: emptyList()
            // Mutual containsAll ignores order and duplicates, so [a, b] against [b, a, a] matches
            // and is dropped, while [a, b] against [a] returns the id.
            campaign.objectId.takeIf { !(attachedIds.containsAll(imageIds) && imageIds.containsAll(attachedIds)) }
        }
    } ?: emptyList()
}
