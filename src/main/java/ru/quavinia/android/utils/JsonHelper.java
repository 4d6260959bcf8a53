package ru.quavinia.android.utils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

import ru.quavinia.android.api.settings.API;

/**
 * JSON helpers.
 */
public class JsonHelper {

    /**
     * The object as a map; nested objects and arrays become maps and lists.
     */
    public static Map<String, Object> toMap(JSONObject object) {
        try {
            return API.toMap(object);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
