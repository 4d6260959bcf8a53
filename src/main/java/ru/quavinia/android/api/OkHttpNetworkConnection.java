/*
 * Deprecated DataDroid NetworkConnection whose execute runs requests through an OkHttp client
 * built once per instance. The constructor sets 30-second connect, read and write timeouts, retry
 * on connection failure, the AppDns resolver and a headers interceptor, plus an endpoint
 * interceptor unless an admin API string is stored. execute hands the inherited request fields to
 * performRequest, which encodes the parameters into the URL query, sends the request and returns
 * the headers and body text as a ConnectionResult.
 */
package ru.quavinia.android.api;

import android.content.Context;
import android.text.TextUtils;

import com.foxykeep.datadroid.exception.ConnectionException;
import com.foxykeep.datadroid.network.NetworkConnection;
import com.google.firebase.perf.network.FirebasePerfOkHttpClient;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.message.BasicNameValuePair;

import ru.quavinia.android.api.interactor.EndpointInterceptor;
import ru.quavinia.android.api.interactor.HeadersInterceptor;
import ru.quavinia.android.utils.AppPreferences;
import ru.quavinia.android.utils.network.UserAgentUtils;

@Deprecated
public class OkHttpNetworkConnection extends NetworkConnection {

    private OkHttpClient client;

    public OkHttpNetworkConnection(Context context, String url) {
        super(context, url);
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.retryOnConnectionFailure(true);
        // The admin API string preference is read once, here, so a change to it affects only
        // connections created later.
        if (!AppPreferences.getInstance().hasAdminApiString()) {
            builder.addInterceptor(new EndpointInterceptor());
        }
        // Interceptors run in the order added, so the endpoint interceptor, when present, sees
        // each request before the headers interceptor.
        builder.addInterceptor(new HeadersInterceptor(UserAgentUtils.getSystemInfo(context)));

        builder.dns(new AppDns());

        builder.connectTimeout(30L, TimeUnit.SECONDS);
        builder.readTimeout(30L, TimeUnit.SECONDS);
        builder.writeTimeout(30L, TimeUnit.SECONDS);
        client = builder.build();
    }

    public ConnectionResult execute() throws ConnectionException {
        return OkHttpRequest.performRequest
                (
                        client, url, method, parameters, customArrayParameters, hasFiles, lang, fileName, credentials, customStringBody, customStringBodyContentType);
    }

    private static class OkHttpRequest {

        public static ConnectionResult performRequest(
                OkHttpClient client,
                final String url,
                final Method method,
                final ArrayList<BasicNameValuePair> postKeyValuePairs,
                final HashMap<String, String> postKeyValuePairsCustomArrayMap,
                final boolean hasFiles,
                final String lang,
                final String fileName,
                final UsernamePasswordCredentials credentials,
                final boolean customStringBody,
                final String customStringBodyContentType) throws ConnectionException {

            try {
                StringBuilder urlBuilder = new StringBuilder();
                String encoding = "UTF-8";

                // Each pair with a non-empty name becomes name=value followed by "&", with both
                // parts URL-encoded as UTF-8 and a null value sent as empty; e.g. (q, "a b") gives
                // q=a+b.
                if (postKeyValuePairs != null && !postKeyValuePairs.isEmpty()) {
                    final int size = postKeyValuePairs.size();
                    for (int i = 0; i < size; i++) {
                        final BasicNameValuePair pair = postKeyValuePairs.get(i);
                        final String postName = pair.getName();
                        String postValue = pair.getValue();

                        if (!TextUtils.isEmpty(postName)) {

                            if (postValue == null) {
                                postValue = "";
                            }

                            urlBuilder.append(URLEncoder.encode(postName, encoding));
                            urlBuilder.append("=");
                            urlBuilder.append(URLEncoder.encode(postValue, encoding));
                            urlBuilder.append("&");
                        }
                    }
                }

                String connectionUrl = url;
                if (urlBuilder.length() > 0) {
                    connectionUrl += "?" + urlBuilder.toString();
                }

                // The builder keeps OkHttp's default method, so each call is a GET whatever the
                // inherited method field holds.
                Request.Builder builder = new Request.Builder();
                builder = builder.url(connectionUrl);

                Call call = client.newCall(builder.build());
                // FirebasePerfOkHttpClient.execute lets Firebase Performance record the call;
                // body().string() reads the whole body into memory and closes it.
                okhttp3.Response response = FirebasePerfOkHttpClient.execute(call);
                return new ConnectionResult(response.headers().toMultimap(), response.body().string());
            } catch (IOException e) {
                // I/O failures, timeouts included, reach DataDroid as ConnectionException.
                throw new ConnectionException(e);
            }
        }
    }
}
