/*
 * Immutable key-value pair used as one analytics event parameter. The factories box long and
 * boolean values as Serializable, and the two shared constants describe a "method" of swipe menu
 * or context menu.
 */
package ru.quavinia.android.firebase;

import java.io.Serializable;

public class Param {

    public static final Param swipeMenuParam = Param.ofString("method", "swipe_menu");

    public static final Param contextMenuParam = Param.ofString("method", "context_menu");

    public final String key;
    /**
     * Holds a String, Long or Boolean, depending on which factory created it.
     */
    public final Serializable value;

    private Param(String key, Serializable value) {
        this.key = key;
        this.value = value;
    }

    public static Param ofLong(String key, long value) {
        return new Param(key, value);
    }

    public static Param ofString(String key, String value) {
        return new Param(key, value);
    }

    public static Param ofBoolean(String key, boolean value) {
        return new Param(key, value);
    }

    public static Param ofSource(String value) { return ofString("source", value); }
}
