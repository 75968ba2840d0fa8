/*
 * Holds one process-wide Region, starting as AUTO. Both accessors synchronize on the class, so a
 * read sees the latest value set by any thread.
 */
package com.amazon.identity.auth.device.support;

import com.amazon.identity.auth.device.api.authorization.Region;
import com.amazon.identity.auth.map.device.utils.MAPLog;

public abstract class LibraryRegionHolder {
    private static final String TAG;
    private static Region libraryRegion;

    static {
        TAG = "com.amazon.identity.auth.device.o.a";
        libraryRegion = Region.AUTO;
    }

    /**
     * Replaces the current region for all later getLibraryRegion callers and logs the new value.
     */
    public static synchronized void setLibraryRegion(final Region libraryRegion) {
        LibraryRegionHolder.libraryRegion = libraryRegion;
        MAPLog.i(LibraryRegionHolder.TAG, "App Region overwritten : " + LibraryRegionHolder.libraryRegion.toString());
    }

    public static synchronized Region getLibraryRegion() {
        return LibraryRegionHolder.libraryRegion;
    }
}
