package ru.quavinia.android.vo;

/**
 * The session a login reply opens.
 */
public class Login extends BaseAuth {
}
