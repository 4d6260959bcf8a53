package ru.quavinia.android.api.vo;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import ru.quavinia.android.vo.UrlPattern;

/** Data of {@code 1/util#get-url-patterns}; the answer's {@code ttl} says how long it holds. */
public class UrlPatterns {

    @SerializedName("url_patterns")
    private List<UrlPattern> urlPatterns = new ArrayList<>();

    /** A {@code javascript:} URL loaded after every page. */
    @SerializedName("embed_js")
    private String embedJs;

    public List<UrlPattern> getUrlPatterns() {
        return urlPatterns;
    }

    public String getEmbedJs() {
        return embedJs;
    }
}
