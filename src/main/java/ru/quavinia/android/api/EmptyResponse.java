package ru.quavinia.android.api;

/**
 * A reply whose content is not read.
 */
public class EmptyResponse {
}
