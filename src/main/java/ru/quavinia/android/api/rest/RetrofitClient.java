/*
 * Builds the Retrofit clients on one OkHttp client with 30-second connect, read and write
 * timeouts. Its interceptors run in the order they are added: the '#' action is rewritten first,
 * then the host is switched (unless an admin API string is stored), then the headers are added.
 * Gson maps Date and Uri through the project's deserializers. createServiceClient currently builds
 * exactly what createApiClient builds.
 */
package ru.quavinia.android.api.rest;

import android.content.Context;
import android.net.Uri;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import ru.quavinia.android.api.DateDeserializer;
import ru.quavinia.android.api.UriDeserializer;
import ru.quavinia.android.api.interactor.EndpointInterceptor;
import ru.quavinia.android.api.interactor.HeadersInterceptor;
import ru.quavinia.android.utils.AppPreferences;
import ru.quavinia.android.utils.LiveDataCallAdapterFactory;
import ru.quavinia.android.utils.network.UserAgentUtils;

/**
 * Builds the Retrofit clients. JSON keys are the snake_case forms of the field names
 * (contactId is "contact_id") unless a field says otherwise.
 */
public class RetrofitClient {

    public static Retrofit createApiClient(Context context, String baseUrl) {
        // Retrofit tries the call adapter factories in the order added, so LiveData return types
        // are handled by the first one and RxJava types such as Single by the second.
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(createHttpClient(context))
                .addCallAdapterFactory(LiveDataCallAdapterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(createGson()))
                .build();
    }

    public static Retrofit createServiceClient(Context context, String baseUrl) {
        return createApiClient(context, baseUrl);
    }

    public static Gson createGson() {
        return new GsonBuilder()
                .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                .registerTypeAdapter(Date.class, new DateDeserializer())
                .registerTypeHierarchyAdapter(Uri.class, new UriDeserializer())
                .create();
    }

    private static OkHttpClient createHttpClient(Context context) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(30L, TimeUnit.SECONDS)
                .readTimeout(30L, TimeUnit.SECONDS)
                .writeTimeout(30L, TimeUnit.SECONDS);
        // A service path "1/sympathy#send" reaches the server as "1/sympathy?action=send":
        // OkHttp never sends the part after '#'.
        builder.addInterceptor(chain -> {
            Request request = chain.request();
            String action = request.url().fragment();
            // A URL with no fragment passes through untouched.
            if (action == null) {
                return chain.proceed(request);
            }
            // The action is appended to any existing query, so "1/list?page=2#send" becomes
            // "1/list?page=2&action=send".
            HttpUrl url = request.url().newBuilder().fragment(null).addQueryParameter("action", action).build();
            return chain.proceed(request.newBuilder().url(url).build());
        });
        // With an admin API string stored, EndpointInterceptor is not added, so requests keep the
        // host of baseUrl and no host is rotated after failures.
        if (!AppPreferences.getInstance().hasAdminApiString()) {
            builder.addInterceptor(new EndpointInterceptor());
        }
        // Added last, so it sees the URL the earlier interceptors produced; the system info is
        // read once, here.
        builder.addInterceptor(new HeadersInterceptor(UserAgentUtils.getSystemInfo(context)));
        return builder.build();
    }
}
