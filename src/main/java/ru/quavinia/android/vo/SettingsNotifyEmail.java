package ru.quavinia.android.vo;

/**
 * E-mail notice settings, the reply type of MyLoveService.getEmailNotifySettings; nothing reads them.
 */
public class SettingsNotifyEmail {
}
