/*
 * Thin static wrapper around the Yandex Metrica library: activate builds a config from the API key
 * and activates the library for the context. isEnabled always returns true, and the referrer,
 * event and user-ID methods have empty bodies, so calls to them return without effect.
 */
package ru.quavinia.android.analytic;

import android.content.Context;
import android.content.Intent;

import com.yandex.metrica.YandexMetrica;
import com.yandex.metrica.YandexMetricaConfig;

import java.util.Map;

public class YandexMetricaHelper {

    public static void handleReferrer(Context context, Intent intent) {
    }

    public static void activate(Context context, String apiKey) {
        YandexMetrica.activate(context, YandexMetricaConfig.newConfigBuilder(apiKey).build());
    }

    public static void reportEvent(String eventName, Map<String, Object> params) {
    }

    public static void setUserId(String userId) {
    }

    public static boolean isEnabled() {
        return true;
    }

    public static void reportTimedEvent(String eventName, long value, String label) {
    }
}
