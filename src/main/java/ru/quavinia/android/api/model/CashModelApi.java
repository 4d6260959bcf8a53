package ru.quavinia.android.api.model;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Url;

import ru.quavinia.android.model.cash.ResultPay;

/**
 * Retrofit interface of the API client for the coin calls that take a whole URL.
 */
public interface CashModelApi {

    @GET
    Call<ResultPay> payInfo(@Url String url);
}
