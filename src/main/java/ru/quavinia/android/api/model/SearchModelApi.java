package ru.quavinia.android.api.model;

/**
 * Retrofit interface of the API client; no calls are declared.
 */
public interface SearchModelApi {
}
