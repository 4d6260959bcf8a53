/*
 * Replaces text smileys with emoji by plain substring replacement, one table entry at a time, in
 * the order the entries were put.
 */
package ru.quavinia.android.utils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Turns the text smileys typed on the site into emoji.
 */
public final class SmileUtils {

    /**
     * LinkedHashMap keeps the put order, so replacements always run in the order listed below.
     */
    private static final Map<String, String> SMILES = new LinkedHashMap<>();

    static {
        SMILES.put(":-)", "\uD83D\uDE42");
        SMILES.put(":)", "\uD83D\uDE42");
        SMILES.put(":-(", "\uD83D\uDE41");
        SMILES.put(":(", "\uD83D\uDE41");
        SMILES.put(";-)", "\uD83D\uDE09");
        SMILES.put(";)", "\uD83D\uDE09");
        SMILES.put(":-D", "\uD83D\uDE00");
        SMILES.put(":D", "\uD83D\uDE00");
    }

    private SmileUtils() {
    }

    public static String replaceSmiles(String html) {
        // Null input gives an empty string rather than null.
        if (html == null) return "";
        String out = html;
        for (Map.Entry<String, String> e : SMILES.entrySet()) {
            out = out.replace(e.getKey(), e.getValue());
        }
        return out;
    }
}
