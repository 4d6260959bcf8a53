// Stand-in for Firebase Performance's FirebasePerfOkHttpClient: the served firebase-perf 22.0.5 needs
// OkHttp 4 and firebase-common 22. No metrics are collected here: the call simply runs.
package com.google.firebase.perf.network;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

public class FirebasePerfOkHttpClient {

    private FirebasePerfOkHttpClient() {
    }

    public static Response execute(Call call) throws IOException {
        return call.execute();
    }
}
