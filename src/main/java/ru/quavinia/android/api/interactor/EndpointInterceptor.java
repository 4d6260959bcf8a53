package ru.quavinia.android.api.interactor;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import ru.quavinia.android.Injection;
import ru.quavinia.android.repository.NetworkRepository;

/**
 * Sends each request to the current API host of NetworkRepository. A host that fails to answer
 * goes to the back of the list, so the next request tries the next one.
 */
public class EndpointInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        NetworkRepository networkRepository = Injection.createNetworkRepository();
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
