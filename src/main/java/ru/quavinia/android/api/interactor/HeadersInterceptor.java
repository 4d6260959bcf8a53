/*
 * Rewrites two headers on every outgoing request. User-Agent becomes the app's agent string
 * followed by the system info in parentheses, for example "agent (info)". Cookie is set to the
 * stored session cookies only when there are some.
 */
package ru.quavinia.android.api.interactor;

import android.text.TextUtils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import ru.quavinia.android.utils.network.CookieUtil;
import ru.quavinia.android.utils.network.UserAgentUtils;

/**
 * Sends the app's user agent with the device's system info, and the stored session cookies.
 */
public class HeadersInterceptor implements Interceptor {

    /**
     * Computed once by the creator and reused for every request.
     */
    private final String systemInfo;

    public HeadersInterceptor(String systemInfo) {
        this.systemInfo = systemInfo;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request.Builder builder = chain.request().newBuilder()
                .header("User-Agent", UserAgentUtils.getUserAgent() + " (" + systemInfo + ")");
        String cookies = CookieUtil.getSessionCookies();
        // When there are no cookies (null or empty), no Cookie header is set and any Cookie header
        // already on the request is left as it is; header() replaces a value only when it is
        // called.
        if (!TextUtils.isEmpty(cookies)) {
            builder.header("Cookie", cookies);
        }
        return chain.proceed(builder.build());
    }
}
