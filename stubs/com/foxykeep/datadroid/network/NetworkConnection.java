// Stand-in for DataDroid's NetworkConnection (com.foxykeep.datadroid.network), which no registry here serves.
// The app's OkHttpNetworkConnection subclasses it, reads the fields and implements execute(), so the
// fields are protected and execute() is left to the subclass.
package com.foxykeep.datadroid.network;

import android.content.Context;

import com.foxykeep.datadroid.exception.ConnectionException;

import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class NetworkConnection {

    public enum Method {
        GET, POST, PUT, DELETE
    }

    public static final class ConnectionResult {

        public final Map<String, List<String>> headerMap;
        public final String body;

        public ConnectionResult(Map<String, List<String>> headerMap, String body) {
            this.headerMap = headerMap;
            this.body = body;
        }
    }

    protected final String url;
    protected String customStringBodyContentType;
    protected Method method = Method.GET;
    /** Parameters, in order. */
    protected ArrayList<BasicNameValuePair> parameters;
    protected HashMap<String, String> customArrayParameters;
    protected boolean hasFiles;
    protected String lang;
    protected String fileName;
    protected UsernamePasswordCredentials credentials;
    protected boolean customStringBody;

    public NetworkConnection(Context context, String url) {
        if (url == null) {
            throw new IllegalArgumentException("url cannot be null.");
        }
        this.url = url;
    }

    public NetworkConnection setParameters(HashMap<String, String> parameterMap) {
        parameters = new ArrayList<>();
        for (Map.Entry<String, String> entry : parameterMap.entrySet()) {
            parameters.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
        }
        return this;
    }

    /** Executes the connection. */
    public abstract ConnectionResult execute() throws ConnectionException;
}
