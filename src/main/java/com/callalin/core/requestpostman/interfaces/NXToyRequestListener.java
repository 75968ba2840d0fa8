package com.callalin.core.requestpostman.interfaces;

import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * Told the result of a request the postman sent.
 */
public interface NXToyRequestListener {
    void onComplete(NXToyResult result);
}
