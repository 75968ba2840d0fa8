package com.callalin.core.requestpostman.result;

import com.callalin.core_ktx.core.utils.NXPJsonUtil;

/**
 * Base of the result sets a result carries; prints as its JSON.
 */
public class NXClassInfo {
    @Override
    public String toString() {
        return NXPJsonUtil.INSTANCE.toJsonString(this);
    }
}
