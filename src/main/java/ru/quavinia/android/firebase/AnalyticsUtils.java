/*
 * Sends analytics events and the user identity to Firebase Analytics and YandexMetricaHelper side
 * by side. The Firebase instance lives in a static field filled by init. Until init runs, every
 * Firebase call is skipped, while the Yandex reports still go out. Event parameters travel as
 * Param objects and are copied into a Bundle for Firebase and a map for Yandex, so both receive
 * the same keys and values.
 */
package ru.quavinia.android.firebase;

import android.content.Context;
import android.os.Bundle;

import com.android.billingclient.api.Purchase;
import com.crashlytics.android.Crashlytics;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

import ru.quavinia.android.analytic.YandexMetricaHelper;

public class AnalyticsUtils {

    /**
     * Null until init is called; each method checks it before using Firebase.
     */
    private static FirebaseAnalytics firebaseAnalytics;

    public static void init(Context context) {
        // Later calls with another context keep the first instance.
        if (firebaseAnalytics == null) {
            firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        }
    }

    public static void logSignUp(String method) {
        if (firebaseAnalytics != null) {
            Bundle params = new Bundle();
            params.putString("method", method);
            firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SIGN_UP, params);
        }
        Map<String, Object> params = new HashMap<>();
        params.put("method", method);
        YandexMetricaHelper.reportEvent(FirebaseAnalytics.Event.SIGN_UP, params);
    }

    /**
     * Example: logEarnCurrency(50) sends EARN_VIRTUAL_CURRENCY with the currency name "coins" and
     * the value 50 to both services.
     */
    public static void logEarnCurrency(long value) {
        logEvent(FirebaseAnalytics.Event.EARN_VIRTUAL_CURRENCY,
                Param.ofString(FirebaseAnalytics.Param.VIRTUAL_CURRENCY_NAME, "coins"),
                Param.ofLong(FirebaseAnalytics.Param.VALUE, value));
    }

    public static void logEvent(String eventName, Param... params) {
        if (firebaseAnalytics != null) {
            Bundle bundle = new Bundle();
            for (Param param : params) {
                // putSerializable keeps the boxed type of each value, so a Long from Param.ofLong
                // stays a Long in the bundle.
                bundle.putSerializable(param.key, param.value);
            }
            firebaseAnalytics.logEvent(eventName, bundle);
        }
        // Runs whether or not Firebase is initialised.
        sendYandexEvent(eventName, params);
    }

    public static void sendYandexEvent(String eventName, Param... params) {
        Map<String, Object> eventParams = new HashMap<>();
        for (Param param : params) {
            eventParams.put(param.key, param.value);
        }
        YandexMetricaHelper.reportEvent(eventName, eventParams);
    }

    public static void logPurchase(Purchase purchase) {
        if (purchase == null) return;
        Gson gson = new Gson();
        try {
            // Reads only the two price fields from the purchase's JSON into ExtraSkuDetails. The
            // first SKU becomes the name of the Yandex timed event.
            ExtraSkuDetails details = gson.fromJson(purchase.getOriginalJson(), ExtraSkuDetails.class);
            YandexMetricaHelper.reportTimedEvent(purchase.getSkus().get(0), details.priceAmountMicros, details.priceCurrencyCode);
        } catch (Exception ex) {
            // Parse errors, an empty SKU list or a missing details object end here and are
            // reported instead of thrown.
            Crashlytics.logException(ex);
        }
    }

    public static void logSpendCurrency(String itemName, long value) {
        logEvent(FirebaseAnalytics.Event.SPEND_VIRTUAL_CURRENCY,
                Param.ofString(FirebaseAnalytics.Param.ITEM_NAME, itemName),
                Param.ofString(FirebaseAnalytics.Param.VIRTUAL_CURRENCY_NAME, "coins"),
                Param.ofLong(FirebaseAnalytics.Param.VALUE, value));
    }

    public static void setUserId(String userId) {
        Crashlytics.setUserIdentifier(userId);
        if (firebaseAnalytics != null) {
            firebaseAnalytics.setUserId(userId);
        }
        YandexMetricaHelper.setUserId(userId);
    }

    /**
     * Unlike the other methods here, user properties go only to Firebase.
     */
    public static void setUserProperty(String name, String value) {
        if (firebaseAnalytics != null) {
            firebaseAnalytics.setUserProperty(name, value);
        }
    }


    private class ExtraSkuDetails {
        @SerializedName("price_amount_micros")
        Long priceAmountMicros;
        @SerializedName("price_currency_code")
        String priceCurrencyCode;
    }
}
