/*
 * Reads a named JSON array from an object and converts it to strings. getStringArray delegates to
 * getStringList, so both return null in the same cases.
 */
package com.amazon.identity.auth.device.support;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {
    private static final String TAG;

    static {
        TAG = "com.amazon.identity.auth.device.o.c";
    }

    /**
     * Returns null when the key is absent or not an array. It also returns null, instead of a
     * partial list, as soon as any element's getString throws JSONException.
     */
    public static List<String> getStringList(final JSONObject jsonObject, final String s) {
        final JSONArray optJSONArray = jsonObject.optJSONArray(s);
        if (optJSONArray == null) {
            return null;
        }
        // Presized to the array length, since each successful element adds exactly one entry.
        final ArrayList<String> list = new ArrayList<String>(optJSONArray.length());
        for (int i = 0; i < optJSONArray.length(); ++i) {
            try {
                list.add(optJSONArray.getString(i));
            }
            catch (JSONException ex) {
                com.amazon.identity.auth.map.device.utils.MAPLog.i(JsonUtils.TAG, s + " has no mapping in json, returning null array");
                return null;
            }
        }
        return list;
    }

    /**
     * Copies the list into an array of the same length, keeping element order.
     */
    public static String[] getStringArray(final JSONObject jsonObject, final String s) {
        final List<String> stringList = getStringList(jsonObject, s);
        if (stringList == null) {
            return null;
        }
        return stringList.toArray(new String[stringList.size()]);
    }
}
