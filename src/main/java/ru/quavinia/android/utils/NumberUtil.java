package ru.quavinia.android.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NumberUtil {

    private static final Pattern DIGITS = Pattern.compile("\\d{5,}");

    /**
     * Splits every number of five digits or more in the text into groups of three with a no-break
     * space: "10000 coins" gives "10 000 coins"; shorter numbers stay as they are.
     */
    public static String formatNumbers(String text) {
        Matcher matcher = DIGITS.matcher(text);
        StringBuffer sb = new StringBuffer();
        while (matcher.find()) {
            String digits = matcher.group();
            StringBuilder grouped = new StringBuilder();
            for (int i = 0; i < digits.length(); i++) {
                if (i > 0 && (digits.length() - i) % 3 == 0) {
                    grouped.append('\u00A0');
                }
                grouped.append(digits.charAt(i));
            }
            matcher.appendReplacement(sb, grouped.toString());
        }
        matcher.appendTail(sb);
        return sb.toString();
    }

    /** The signed-in user's number, handed over as the profile loads; nothing in the app reads it. */
    public static void save(String userNumber) {
    }
}
