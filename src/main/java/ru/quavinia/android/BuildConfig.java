package ru.quavinia.android;

public final class BuildConfig {
  public static final String placeholder = null;
  public static final String userAgentPlaceholder = placeholder;
}
