package ru.quavinia.android.utils;

import android.content.Context;

import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Word forms that depend on a number or on the sex.
 */
public class PluralHelper {

    private static final Pattern CHOICE = Pattern.compile("\\{([^{}]*)\\}");

    /**
     * Fills a template: each "{b:his|g:her}" choice takes the form keyed by the first argument (the
     * last form when no key matches), then the other arguments fill the placeholders. For example
     * "{b:He|g:She} was online %s" with {"g", "today"} gives "She was online today".
     */
    public static String format(String template, String[] args) {
        String key = args.length > 0 ? args[0] : null;
        Matcher matcher = CHOICE.matcher(template);
        StringBuffer chosen = new StringBuffer();
        while (matcher.find()) {
            String form = "";
            for (String option : matcher.group(1).split("\\|")) {
                int colon = option.indexOf(':');
                form = option.substring(colon + 1);
                if (colon >= 0 && option.substring(0, colon).equals(key)) {
                    break;
                }
            }
            matcher.appendReplacement(chosen, Matcher.quoteReplacement(form));
        }
        matcher.appendTail(chosen);
        return String.format(chosen.toString(), (Object[]) Arrays.copyOfRange(args, Math.min(1, args.length), args.length));
    }

    /** The plural form for n with n put in, e.g. "25 years". */
    public static String getQuantityString(Context context, int pluralsRes, int n) {
        return context.getResources().getQuantityString(pluralsRes, n, n);
    }
}
