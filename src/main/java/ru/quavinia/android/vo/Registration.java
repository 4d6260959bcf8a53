package ru.quavinia.android.vo;

/**
 * The session a registration opens.
 */
public class Registration extends BaseAuth {
}
