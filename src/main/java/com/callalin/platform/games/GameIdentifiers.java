package com.callalin.platform.games;

/**
 * The identifiers of where the game's user currently plays: the NX command server, the
 * character, the world and the channel. Each is null while the game has not set it.
 */
public interface GameIdentifiers {
    String getNXCMDServerID();

    String getCharacterID();

    String getWorldID();

    String getChannelID();
}
