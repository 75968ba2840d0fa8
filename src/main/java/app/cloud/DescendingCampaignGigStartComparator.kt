/*
 * Orders campaign gigs by start epoch, latest first; the swapped arguments put missing start times
 * last.
 */
package app.cloud

import model.KmmCampaignGig

class DescendingCampaignGigStartComparator : Comparator<KmmCampaignGig>
{
    override fun compare(a: KmmCampaignGig, b: KmmCampaignGig): Int
    {
        return kotlin.comparisons.compareValues(b.startAvailable?.epoch, a.startAvailable?.epoch)
    }
}
