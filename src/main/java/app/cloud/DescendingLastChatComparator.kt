/*
 * Orders chat sessions by last chat epoch, newest first, with sessions lacking a date sorted last.
 */
package app.cloud

import model.KmmChatSession

class DescendingLastChatComparator : Comparator<KmmChatSession>
{
    override fun compare(a: KmmChatSession, b: KmmChatSession): Int
    {
        return kotlin.comparisons.compareValues(b.lastChatDate?.epoch, a.lastChatDate?.epoch)
    }
}
