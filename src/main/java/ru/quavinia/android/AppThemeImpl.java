package ru.quavinia.android;

/**
 * The theme of this build: it keeps AppTheme's search and sympathy screens.
 */
class AppThemeImpl extends AppTheme {
}
