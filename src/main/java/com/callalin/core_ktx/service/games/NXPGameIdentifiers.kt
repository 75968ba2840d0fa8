package com.callalin.core_ktx.service.games

/**
 * Where the game's user currently plays; each identifier is null while the game has not set it.
 */
interface NXPGameIdentifiers {
    val worldID: String?
    val channelID: String?
    val characterID: String?
    val nXCMDServerID: String?
}

/**
 * Told when one of the game identifiers changes, with the identifiers as they are now.
 */
fun interface NXPGameIdentifiersObserver {
    fun onChange(identifiers: NXPGameIdentifiers)
}
