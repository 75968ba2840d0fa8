/*
 * Orders survey packs by start epoch, earliest first, with missing start times sorted first.
 */
package app.cloud

import model.KmmSurveyPack

class AscendingSurveyPackStartComparator : Comparator<KmmSurveyPack>
{
    override fun compare(o1: KmmSurveyPack, o2: KmmSurveyPack): Int
    {
        return compareValues(o1.startAvailable?.epoch, o2.startAvailable?.epoch)
    }
}
