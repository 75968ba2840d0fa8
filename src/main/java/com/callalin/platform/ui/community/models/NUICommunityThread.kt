package com.callalin.platform.ui.community.models

/**
 * A thread of a board: its ids, titles, kind ("SURVEY" or a post), media counts, start date (epoch
 * seconds, as a string) and author.
 */
data class NUICommunityThread(
    val threadId: Long = 0,
    val boardId: Long = 0,
    val boardTitle: String? = null,
    val title: String? = null,
    val threadType: String? = null,
    val pictureCount: Int = 0,
    val videoCount: Int = 0,
    val isAosHide: Boolean = false,
    val startDate: String? = null,
    val user: User? = null,
) {
    data class User(val nickname: String? = null)
}

/**
 * The threads of a sub board, with its title.
 */
data class NUICommunityThreadsInfo(
    val boardTitle: String? = null,
    val threads: List<NUICommunityThread> = emptyList(),
)
