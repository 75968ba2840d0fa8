package com.callalin.core.push.result.v2;

/**
 * The push policy answer's parts: a game push policy's category.
 */
public class NXToyGetPolicyResult {

    /**
     * The category a game push policy is listed under.
     */
    public static class Category {
        public int categoryId;
        public String title = "";
    }
}
