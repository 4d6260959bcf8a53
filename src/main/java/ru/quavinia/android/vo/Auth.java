package ru.quavinia.android.vo;

/**
 * The session a sign-in by auth key opens.
 */
public class Auth extends BaseAuth {
}
