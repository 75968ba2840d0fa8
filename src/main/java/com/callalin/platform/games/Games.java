/*
 * Keeps one shared set of game identifiers for the whole process, reached through getInstance and
 * read through the GameIdentifiers getters, plus a server code that is set and read on its own.
 * Observers are collected in a list where each one appears at most once.
 */
package com.callalin.platform.games;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The game's identifiers (server, world, channel, character) that each request sends in its
 * headers.
 */
public class Games implements GameIdentifiers {
    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static final Games instance = new Games();

    /**
     * Copy-on-write lets code walk the observers while another thread adds one, because each walk
     * sees a snapshot.
     */
    private final List<GameIdentifiersObserver> gameIdentifiersObservers = new CopyOnWriteArrayList<>();

    private String gameServerCode;
    private String characterID;
    private String nxcmdServerID;
    private String worldID;
    private String channelID;

    public static Games getInstance() {
        return instance;
    }

    public String getGameServerCode() {
        return gameServerCode;
    }

    public void setGameServerCode(String gameServerCode) {
        this.gameServerCode = gameServerCode;
    }

    public String getCharacterID() {
        return characterID;
    }

    public String getNXCMDServerID() {
        return nxcmdServerID;
    }

    public String getWorldID() {
        return worldID;
    }

    public String getChannelID() {
        return channelID;
    }

    /**
     * An observer already added is not added twice.
     */
    public void addGameIdentifiersChangeObserver(GameIdentifiersObserver observer) {
        // The contains check uses equals, so the same observer added twice stays in the list once.
        if (!gameIdentifiersObservers.contains(observer)) {
            gameIdentifiersObservers.add(observer);
        }
    }
}
