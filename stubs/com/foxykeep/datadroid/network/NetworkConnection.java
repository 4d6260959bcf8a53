// Stand-in for DataDroid's NetworkConnection (com.foxykeep.datadroid.network), which no registry here serves.
// The app's OkHttpNetworkConnection subclasses it, reads the fields b..k under these names and
// implements f() (execute), so the fields are protected and f() is left to the subclass.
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

    /** Url. */
    protected final String b;
    /** Content type of a custom string body. */
    protected String c;
    protected Method d = Method.GET;
    /** Parameters, in order. */
    protected ArrayList<BasicNameValuePair> e;
    /** Custom array parameters. */
    protected HashMap<String, String> f;
    /** Has files. */
    protected boolean g;
    /** Language. */
    protected String h;
    /** File name. */
    protected String i;
    protected UsernamePasswordCredentials j;
    /** Custom string body. */
    protected boolean k;

    public NetworkConnection(Context context, String url) {
        if (url == null) {
            throw new IllegalArgumentException("url cannot be null.");
        }
        b = url;
    }

    public NetworkConnection setParameters(HashMap<String, String> parameterMap) {
        e = new ArrayList<>();
        for (Map.Entry<String, String> entry : parameterMap.entrySet()) {
            e.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
        }
        return this;
    }

    /** Executes the connection. */
    public abstract ConnectionResult f() throws ConnectionException;
}
