package com.callalin.platform.games;

/**
 * Told when one of the game identifiers changes, with the identifiers as they are now.
 */
public interface GameIdentifiersObserver {
    void onChange(GameIdentifiers gameIdentifiers);
}
