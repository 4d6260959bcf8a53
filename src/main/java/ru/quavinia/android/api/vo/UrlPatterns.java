package ru.quavinia.android.api.vo;

import java.util.List;

import ru.quavinia.android.vo.UrlPattern;

/**
 * How the web shell opens URLs, and the script it runs in its pages.
 */
public class UrlPatterns {

    private List<UrlPattern> urlPatterns;

    private String embedJs;

    public List<UrlPattern> getUrlPatterns() {
        return urlPatterns;
    }

    public String getEmbedJs() {
        return embedJs;
    }
}
