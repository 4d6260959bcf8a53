package ru.quavinia.android.utils;

import android.content.Context;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Word forms that depend on a number or on the sex.
 */
public class PluralHelper {

    private static final Pattern CHOICE = Pattern.compile("\\{([^{}|]*)\\|([^{}|]*)\\}");

    /**
     * Fills a template whose first argument is the sex: each "{male|female}" choice takes its first
     * form for "b" and its second otherwise, then "%N$s" takes the N-th argument. For example
     * "{He|She} was online %2$s" with {"g", "today"} gives "She was online today".
     */
    public static String format(String template, String[] args) {
        boolean male = args.length > 0 && "b".equals(args[0]);
        Matcher matcher = CHOICE.matcher(template);
        StringBuffer chosen = new StringBuffer();
        while (matcher.find()) {
            matcher.appendReplacement(chosen, Matcher.quoteReplacement(matcher.group(male ? 1 : 2)));
        }
        matcher.appendTail(chosen);
        return String.format(chosen.toString(), (Object[]) args);
    }

    /** The plural form for n with n put in, e.g. "25 years". */
    public static String getQuantityString(Context context, int pluralsRes, int n) {
        return context.getResources().getQuantityString(pluralsRes, n, n);
    }
}
