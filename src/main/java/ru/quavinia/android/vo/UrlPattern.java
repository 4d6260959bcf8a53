package ru.quavinia.android.vo;

/**
 * One rule of the server's URL routing table: a URL opened from the page (target "self"), by
 * target=_blank/window.open ("blank") or from either ("*") whose text matches {@code regex} is
 * loaded in the WebView ("webview"), opened outside ("native") or dropped ("ignore"). Rules with a
 * higher priority are checked first.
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
