/*
 * Orders campaign items by start epoch, latest first; the swapped arguments put missing start
 * times last.
 */
package app.cloud

import model.KmmCampaignItem

class DescendingCampaignItemStartComparator : Comparator<KmmCampaignItem>
{
    override fun compare(a: KmmCampaignItem, b: KmmCampaignItem): Int
    {
        return kotlin.comparisons.compareValues(b.startAvailable?.epoch, a.startAvailable?.epoch)
    }
}
