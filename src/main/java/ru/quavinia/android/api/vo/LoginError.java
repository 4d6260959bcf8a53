/*
 * Per-field error texts from a failed login. The JSON keys "login" and "password" fill these
 * fields, and each stays null when that field had no error.
 */
package ru.quavinia.android.api.vo;

import com.google.gson.annotations.SerializedName;

/**
 * Field errors of a login.
 */
public class LoginError {

    @SerializedName("login")
    private String loginError;

    @SerializedName("password")
    private String passwordError;

    public String getLoginError() {
        return loginError;
    }

    public String getPasswordError() {
        return passwordError;
    }
}
