package ru.quavinia.android.utils;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class CollectionsUtil {

    /** A new list of the given strings without the null and empty ones, in their order. */
    public static List<String> removeEmpty(List<String> list) {
        List<String> result = new ArrayList<>();
        for (String s : list) {
            if (!TextUtils.isEmpty(s)) {
                result.add(s);
            }
        }
        return result;
    }
}
