package ru.quavinia.android.vo;

/**
 * How the web shell opens a URL matching regex: type "webview", "native" or "ignore", in target
 * "*", "self" or "blank". A higher priority is tried first.
 */
public class UrlPattern {

    private String target;

    private String regex;

    private String type;

    private int priority;

    public String getTarget() {
        return target;
    }

    public String getRegex() {
        return regex;
    }

    public String getType() {
        return type;
    }

    public int getPriority() {
        return priority;
    }
}
