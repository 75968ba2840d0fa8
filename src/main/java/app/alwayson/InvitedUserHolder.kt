package app.alwayson

import model.InvitedUser

/**
 * A buffer that holds at most [capacity] items: adding past it drops the oldest, which
 * [onRemove] is told of.
 */
class InvitedUserHolder<T>(private val capacity: Int, private val onRemove: (T) -> Unit) {
    private val items = ArrayDeque<T>()

    val list: List<T>
        @Synchronized get() = items.toList()

    @Synchronized
    fun add(item: T) {
        items.addLast(item)
        while (items.size > capacity) onRemove(items.removeFirst())
    }

    @Synchronized
    fun clear() = items.clear()

    companion object {
        /** the invited user who opened the app through an invitation, if any */
        var currentInvitedUser: InvitedUser? = null
    }
}
