package ru.quavinia.android.api.model;

import io.reactivex.Single;

import retrofit2.http.GET;
import retrofit2.http.Url;

import ru.quavinia.android.model.common.Result;
import ru.quavinia.android.model.user.UserObject;

/**
 * Retrofit interface of the API client: calls by a relative URL that RequestUtil builds.
 */
public interface UserModelApi {

    @GET
    Single<Result<UserObject>> getUserInfo(@Url String url);
}
