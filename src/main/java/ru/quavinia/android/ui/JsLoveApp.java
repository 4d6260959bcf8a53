/*
 * Exposes a fixed set of native actions to page scripts. Each bridge method only schedules the
 * matching Listener call with the same arguments and returns at once, so the page learns the
 * outcome later through its callbackId. getSkuDetails is the only method that converts its
 * argument, decoding a JSON text into a list before posting.
 */
package ru.quavinia.android.ui;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * The object the page reaches as {@code window.loveapp}. The page calls arrive on the WebView's
 * bridge thread; each one is handed to the listener on the UI thread. Answers go back to the page
 * through {@code loveapp.requestResult(callbackId, json)} and {@code loveapp.sendEvent(name, json)}.
 */
public class JsLoveApp {

    /**
     * Every method receives the page's callbackId, the key by which the later answer is matched to
     * the page's call.
     */
    public interface Listener {
        void requestLocationPermission(String callbackId);

        void getLocation(String callbackId);

        void purchase(String callbackId, String sku, String invoiceId);

        void consumePurchase(String callbackId, String invoiceId, String receipt);

        void getSkuDetails(String callbackId, List<String> skuList);

        void restorePurchases(String callbackId);

        void requestNotificationPermission(String callbackId);

        void resetDeviceToken(String callbackId);

        void getNotificationStatus(String callbackId);

        void openLocationSettings(String callbackId);

        void getPushToken(String callbackId);

        void requestInAppReview(String callbackId);
    }

    /**
     * Used only for post, which queues each call on the thread that owns the view.
     */
    private final WebView webView;
    private final Listener listener;

    public JsLoveApp(WebView webView, Listener listener) {
        this.webView = webView;
        this.listener = listener;
    }

    @JavascriptInterface
    public void requestLocationPermission(String callbackId) {
        webView.post(() -> listener.requestLocationPermission(callbackId));
    }

    @JavascriptInterface
    public void getLocation(String callbackId) {
        webView.post(() -> listener.getLocation(callbackId));
    }

    @JavascriptInterface
    public void purchase(String callbackId, String sku, String invoiceId) {
        webView.post(() -> listener.purchase(callbackId, sku, invoiceId));
    }

    @JavascriptInterface
    public void consumePurchase(String callbackId, String invoiceId, String receipt) {
        webView.post(() -> listener.consumePurchase(callbackId, invoiceId, receipt));
    }

    /** @param skus JSON array of SKU ids, e.g. {@code ["coins_100","coins_500"]} */
    @JavascriptInterface
    public void getSkuDetails(String callbackId, String skus) {
        // Parsing runs on the bridge thread before posting, so malformed text throws there and no
        // listener call is made; the JSON text null gives a null list.
        List<String> skuList = new Gson().fromJson(skus, new TypeToken<List<String>>() {}.getType());
        webView.post(() -> listener.getSkuDetails(callbackId, skuList));
    }

    @JavascriptInterface
    public void restorePurchases(String callbackId) {
        webView.post(() -> listener.restorePurchases(callbackId));
    }

    @JavascriptInterface
    public void requestNotificationPermission(String callbackId) {
        webView.post(() -> listener.requestNotificationPermission(callbackId));
    }

    @JavascriptInterface
    public void resetDeviceToken(String callbackId) {
        webView.post(() -> listener.resetDeviceToken(callbackId));
    }

    @JavascriptInterface
    public void getNotificationStatus(String callbackId) {
        webView.post(() -> listener.getNotificationStatus(callbackId));
    }

    @JavascriptInterface
    public void openLocationSettings(String callbackId) {
        webView.post(() -> listener.openLocationSettings(callbackId));
    }

    @JavascriptInterface
    public void getPushToken(String callbackId) {
        webView.post(() -> listener.getPushToken(callbackId));
    }

    @JavascriptInterface
    public void requestInAppReview(String callbackId) {
        webView.post(() -> listener.requestInAppReview(callbackId));
    }
}
