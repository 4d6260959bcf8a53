package ru.quavinia.android.vo;

/**
 * Privacy settings, the reply type of MyLoveService.getPrivacySettings; nothing reads them.
 */
public class Privacy {
}
