/*
 * Per-field error texts from a failed registration. The JSON keys "name" and "email" fill these
 * fields, and each stays null when that field passed.
 */
package ru.quavinia.android.api.vo;

import com.google.gson.annotations.SerializedName;

/**
 * Field errors of a registration.
 */
public class RegistrationError {

    @SerializedName("name")
    private String nameError;

    @SerializedName("email")
    private String emailError;

    public String getNameError() {
        return nameError;
    }

    public String getEmailError() {
        return emailError;
    }
}
