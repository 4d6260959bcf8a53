package ru.quavinia.android.api.interactor;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import ru.quavinia.android.repository.NetworkRepository;
import ru.quavinia.android.utils.AppPreferences;

/**
 * Sends each request to the current API host of NetworkRepository. A host that fails to answer
 * goes to the back of the list, so the next request tries the next one.
 */
public class EndpointInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        NetworkRepository networkRepository = NetworkRepository.getInstance(FirebaseRemoteConfig.getInstance(),
                AppPreferences.getInstance());
        String host = networkRepository.getHost();
        Request request = chain.request();
        request = request.newBuilder().url(request.url().newBuilder().host(host).build()).build();
        try {
            return chain.proceed(request);
        } catch (IOException e) {
            networkRepository.moveHostToBack(host);
            throw e;
        }
    }
}
