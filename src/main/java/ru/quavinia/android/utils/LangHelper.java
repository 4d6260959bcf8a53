/*
 * Maps a device language code to one of two site languages: the CIS language for ru, uk, ka, be,
 * az, kk and tk, and the fallback language for every other code, including en. Both targets are
 * public mutable statics.
 */
package ru.quavinia.android.utils;

import java.util.Locale;

public final class LangHelper {
    public static String cisLanguage = "ru";
    public static String fallbackLanguage = "en";

    public static String currentLanguage() {
        return mapLanguage(Locale.getDefault().getLanguage());
    }

    public static String mapLanguage(String lang) {
        switch (lang) {
            case "ru":
            case "uk":
            case "ka":
            case "be":
            case "az":
            case "kk":
            case "tk":
                return cisLanguage;

            case "en":
            default:
                return fallbackLanguage;
        }
    }
}
