package ru.quavinia.android;

public final class BuildConfig {
  public static final String placeholder = null;
}
