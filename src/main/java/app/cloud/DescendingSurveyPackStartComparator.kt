/*
 * Orders survey packs by start epoch, latest first; the swapped arguments put missing start times
 * last.
 */
package app.cloud

import model.KmmSurveyPack

class DescendingSurveyPackStartComparator : Comparator<KmmSurveyPack>
{
    override fun compare(a: KmmSurveyPack, b: KmmSurveyPack): Int
    {
        return compareValues(b.startAvailable?.epoch, a.startAvailable?.epoch)
    }
}
