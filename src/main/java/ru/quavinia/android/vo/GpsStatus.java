package ru.quavinia.android.vo;

/**
 * Whether a location can be had: no permission, location off, or on.
 */
public enum GpsStatus {
    NO_PERMISSION,
    DISABLED,
    ENABLED
}
