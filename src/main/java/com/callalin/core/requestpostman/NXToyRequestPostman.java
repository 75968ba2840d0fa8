package com.callalin.core.requestpostman;

import com.callalin.core.util.NXPWAFErrorObserver;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Sends the platform's requests and tells the WAF error observers of each WAF error a request
 * gets.
 */
public class NXToyRequestPostman {
    private static NXToyRequestPostman instance;

    private final List<NXPWAFErrorObserver> wafErrorObservers = new CopyOnWriteArrayList<>();

    public static synchronized NXToyRequestPostman getInstance() {
        if (instance == null) {
            instance = new NXToyRequestPostman();
        }
        return instance;
    }

    private NXToyRequestPostman() {
    }

    /**
     * An observer already added is not added twice.
     */
    public void addWafErrorObserver(NXPWAFErrorObserver observer) {
        if (!wafErrorObservers.contains(observer)) {
            wafErrorObservers.add(observer);
        }
    }
}
