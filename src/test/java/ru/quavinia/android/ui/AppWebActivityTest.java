/*
 * Launches AppWebActivity against a running stub server whose address is saved as the admin web
 * URL before each app restart. The test plays both the page and the system. It calls the
 * WebViewClient and WebChromeClient callbacks and the loveapp JavaScript bridge by hand. It then
 * reads the results from the shadowed WebView, started intents, toasts and preferences. URL
 * patterns are fetched on launch and stored with an expiry, and routing depends on them. So each
 * test either waits for that fetch or presets patterns and expiry in preferences first. Bridge
 * calls reply by evaluating loveapp.requestResult with the call id, which answer() parses.
 */
package ru.quavinia.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.test.core.app.ApplicationProvider;

import com.google.gson.Gson;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

import ru.damochka.android.R;
import ru.quavinia.android.Application;
import ru.quavinia.android.TestUtil;
import ru.quavinia.android.utils.AppPreferences;
import ru.quavinia.android.vo.UrlPattern;
import server.StubServer;

/** The web shell as the launcher starts it, against the stand-in server; the test plays the page and the system. */
@RunWith(RobolectricTestRunner.class)
public class AppWebActivityTest {

    private final StubServer server = StubServer.start(0);
    /**
     * Root URL of the running server, built from the port it reports; it serves both as the admin
     * web URL and as the page the activity loads.
     */
    private final String home = "http://127.0.0.1:" + server.port() + "/";
    private AppPreferences prefs;
    private Activity activity;
    private WebView web;
    private ShadowWebView page;
    private WebViewClient client;

    @Before
    public void startApp() {
        prefs = AppPreferences.getInstance();
        // Saved before TestUtil.restartApp, so the app the tests launch already uses the server as
        // its admin web URL.
        prefs.setAdminWebUrl(home);
        TestUtil.restartApp(server);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Keeps the activity, its WebView, the WebView's shadow and the WebViewClient the activity
     * installed. Calling it again replaces all four, which one test does after changing the stored
     * patterns.
     */
    private void launch() {
        activity = Robolectric.buildActivity(AppWebActivity.class).setup().get();
        web = activity.findViewById(R.id.webview);
        page = shadowOf(web);
        client = page.getWebViewClient();
    }

    private void launchWithPatterns() {
        launch();
        // A positive expiry in preferences shows that the pattern fetch started by the launch has
        // been stored.
        TestUtil.await(() -> prefs.getUrlPatternsExpire() > 0);
    }

    /** The JSON the app last handed to the page for this call id. */
    private JSONObject answer(String callbackId) throws Exception {
        // For call id 2, a script such as loveapp.requestResult(2,{...}); yields {...}: the prefix
        // is cut off the front and the closing ");" off the end.
        String prefix = "loveapp.requestResult(" + callbackId + ",";
        // String.valueOf turns a null script into the text "null", so the wait can run before any
        // script has been evaluated.
        TestUtil.await(() -> String.valueOf(page.getLastEvaluatedJavascript()).startsWith(prefix));
        String script = page.getLastEvaluatedJavascript();
        return new JSONObject(script.substring(prefix.length(), script.length() - 2));
    }

    private Intent startedOutside() {
        // Each call takes the next started activity off Robolectric's queue, so repeated calls see
        // new intents and then null.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void launchLoadsHomeFetchesPatternsAndRoutesLinks() {
        launchWithPatterns();
        assertEquals(home, page.getLastLoadedUrl());

        List<Integer> priorities = new ArrayList<>();
        for (UrlPattern pattern : prefs.getUrlPatterns()) priorities.add(pattern.getPriority());
        // The fetched patterns are stored in descending priority.
        assertEquals(List.of(30, 20, 10, 5, 1), priorities);
        long hour = System.currentTimeMillis() + 3600_000L;
        // Patterns expire an hour after the fetch; the minute of slack covers the time between the
        // fetch and this check.
        assertTrue(Math.abs(prefs.getUrlPatternsExpire() - hour) < 60_000L);

        // search/ stays in the WebView, with false and nothing started. help/faq opens outside
        // with its URI. banner/7 is swallowed, with true but nothing started.
        assertFalse(client.shouldOverrideUrlLoading(web, home + "search/"));
        assertNull(startedOutside());
        assertTrue(client.shouldOverrideUrlLoading(web, home + "help/faq"));
        assertEquals(Uri.parse(home + "help/faq"), startedOutside().getData());
        assertTrue(client.shouldOverrideUrlLoading(web, home + "banner/7"));
        assertNull(startedOutside());

        // A load error on home followed by the page finishing shows the network toast and the
        // error layout, and tapping the error view reloads the WebView once.
        client.onReceivedError(web, -2, "net::ERR_NAME_NOT_RESOLVED", home);
        client.onPageFinished(web, home);
        assertEquals(activity.getString(R.string.error_network), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.error_layout).getVisibility());
        activity.findViewById(R.id.error).performClick();
        assertEquals(1, page.getReloadInvocations());

        // Clearing toasts first means the check below can only pass on a toast raised by the
        // offline navigation.
        ShadowToast.reset();
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the same search URL that stayed in the WebView above is now
        // overridden.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertTrue(client.shouldOverrideUrlLoading(web, home + "search/"));
        assertEquals(activity.getString(R.string.error_network), ShadowToast.getTextOfLatestToast());

        // Back goes back in the WebView while it can, and finishes the activity once it cannot.
        page.setCanGoBack(true);
        activity.onBackPressed();
        assertEquals(1, page.getGoBackInvocations());
        assertFalse(activity.isFinishing());
        page.setCanGoBack(false);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void adminModeOpensASiteLinkOnTheStand() {
        // The activity is started with a site link; the path and query are loaded on home instead
        // of on the link's host.
        activity = Robolectric.buildActivity(AppWebActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://m.lovesite.example/profile/carol?tab=photos"))).setup().get();
        assertEquals(home + "profile/carol?tab=photos", shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void higherPriorityWinsAndBlankTargetsHaveTheirOwnRules() {
        launchWithPatterns();
        // target=_blank / window.open never opens a window: same WebView or outside
        shadowOf(web).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, home + "photos/3"));
        // onCreateWindow returns false, so no window is made, and the link taken from the hit test
        // result loads in the same WebView.
        assertFalse(page.getWebChromeClient().onCreateWindow(web, false, true, null));
        assertEquals(home + "photos/3", page.getLastLoadedUrl());
        assertNull(startedOutside());
        shadowOf(web).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, home + "banner/7"));
        // banner/7 arrives here as a new window and opens in another app, although normal loading
        // below swallows it.
        page.getWebChromeClient().onCreateWindow(web, false, true, null);
        assertEquals(Uri.parse(home + "banner/7"), startedOutside().getData());
        // in the page itself: "ignore" (30) beats "webview" (1); "native" (20) beats "webview" (1)
        assertTrue(client.shouldOverrideUrlLoading(web, home + "banner/7"));
        assertNull(startedOutside());
        // photos/3 also stays in the WebView through ordinary loading.
        assertFalse(client.shouldOverrideUrlLoading(web, home + "photos/3"));
    }

    @Test
    public void storedPatternsHoldUntilTheyExpire() {
        UrlPattern ignoreAll = new Gson().fromJson("{target:'*',regex:'.',type:ignore,priority:1}", UrlPattern.class);
        prefs.setUrlPatterns(List.of(ignoreAll));
        prefs.setUrlPatternsExpire(System.currentTimeMillis() + 3600_000L);
        launch();
        // Half a second after launch the single stored pattern is still there, so a launch with
        // unexpired patterns leaves them in place.
        long until = System.currentTimeMillis() + 500;
        TestUtil.await(() -> System.currentTimeMillis() > until);
        assertEquals(1, prefs.getUrlPatterns().size());
        // The catch-all ignore pattern swallows even the search page that the fetched patterns
        // keep in the WebView.
        assertTrue(client.shouldOverrideUrlLoading(web, home + "search/"));

        // Once the expiry is in the past, a fresh launch fetches again, and the server's five
        // patterns replace the stored one.
        prefs.setUrlPatternsExpire(System.currentTimeMillis() - 1);
        Robolectric.buildActivity(AppWebActivity.class).setup();
        TestUtil.await(() -> prefs.getUrlPatterns().size() == 5);
    }

    @Test
    public void foreignPagesOpenOutsideAndCertificateErrorsPassOnlyOnTheStand() {
        // Only /help/ matches, so the foreign URL below falls through to the rule for URLs that
        // match no pattern.
        prefs.setUrlPatterns(List.of(new Gson().fromJson("{target:'*',regex:'/help/',type:native,priority:1}", UrlPattern.class)));
        prefs.setUrlPatternsExpire(System.currentTimeMillis() + 3600_000L);
        launch();
        // A URL that matches no pattern
        assertTrue(client.shouldOverrideUrlLoading(web, "https://foreign.example/page"));
        assertEquals(Uri.parse("https://foreign.example/page"), startedOutside().getData());

        // No patterns yet: the site's own pages stay, others open outside
        prefs.setUrlPatterns(List.of());
        // Relaunching makes the new activity read the empty list; the expiry set above is still in
        // the future.
        launch();
        assertFalse(client.shouldOverrideUrlLoading(web, home + "search/"));
        // The site's own host counts as inside as well as home, while any other host opens
        // outside.
        assertFalse(client.shouldOverrideUrlLoading(web, "https://m.lovesite.example/search/"));
        assertTrue(client.shouldOverrideUrlLoading(web, "https://foreign.example/"));
        assertEquals(Uri.parse("https://foreign.example/"), startedOutside().getData());

        List<String> answers = new ArrayList<>();
        SslErrorHandler handler = new SslErrorHandler() {
            @Override
            public void proceed() {
                answers.add("proceed");
            }

            @Override
            public void cancel() {
                answers.add("cancel");
            }
        };
        // The certificate error is cancelled for the foreign URL and passed for the URL under
        // home; the answers list keeps the order of the two calls.
        client.onReceivedSslError(web, handler, new SslError(SslError.SSL_UNTRUSTED, (SslCertificate) null, "https://foreign.example/"));
        client.onReceivedSslError(web, handler, new SslError(SslError.SSL_UNTRUSTED, (SslCertificate) null, home + "search/"));
        assertEquals(List.of("cancel", "proceed"), answers);
    }

    @Test
    public void siteCookiesBecomeTheNativeSession() {
        launch();
        // When a page finishes, the muid and MLSID cookies on home become the native session in
        // preferences; once they are removed, the next finish signs the session out.
        CookieManager.getInstance().setCookie(home, "muid=m-1");
        CookieManager.getInstance().setCookie(home, "MLSID=s-1");
        client.onPageFinished(web, home);
        assertTrue(prefs.getAuthorized());
        assertEquals("m-1", prefs.getMuid());
        assertEquals("s-1", prefs.getCookie());

        CookieManager.getInstance().removeAllCookies(null);
        client.onPageFinished(web, home);
        assertFalse(prefs.getAuthorized());
        assertNull(prefs.getCookie());
    }

    @Test
    public void bridgeAnswersThePage() throws Exception {
        launch();
        // The object registered under loveapp is called directly, as the page's script would call
        // it.
        JsLoveApp loveapp = (JsLoveApp) page.getJavascriptInterface("loveapp");
        Application app = ApplicationProvider.getApplicationContext();

        loveapp.requestLocationPermission("1");
        // The permission request arrives asynchronously, so the test waits for it before granting
        // and delivering the result under code 5.
        TestUtil.await(() -> shadowOf(activity).getLastRequestedPermission() != null);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        activity.onRequestPermissionsResult(5, shadowOf(activity).getLastRequestedPermission().requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals("granted", answer("1").getString("permission"));
        // Draining this entry keeps the later getNextStartedActivityForResult calls pointed at the
        // settings screens.
        shadowOf(activity).getNextStartedActivityForResult(); // the system's permission screen

        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(55.75);
        here.setLongitude(37.62);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // A simulated GPS fix with the provider enabled lets getLocation answer with that latitude
        // and settings "enabled".
        shadowOf(locations).simulateLocation(here);
        loveapp.getLocation("2");
        JSONObject location = answer("2");
        assertEquals(55.75, location.getDouble("latitude"), 1e-6);
        assertEquals("enabled", location.getString("settings"));

        loveapp.openLocationSettings("3");
        // Runs the work queued on the main thread, so the settings screen has been started before
        // it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());
        shadowOf(activity).receiveResult(settings, Activity.RESULT_OK, null);
        assertEquals("enabled", answer("3").getString("settings"));

        loveapp.requestNotificationPermission("4");
        TestUtil.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent notifications = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, notifications.getAction());
        shadowOf(activity).receiveResult(notifications, Activity.RESULT_OK, null);
        JSONObject state = answer("4");
        assertEquals("granted", state.getString("permission"));
        assertTrue(state.has("deviceToken"));
        loveapp.getNotificationStatus("5");
        assertEquals("granted", answer("5").getString("permission"));
        loveapp.getPushToken("6");
        assertTrue(answer("6").has("deviceToken"));
        loveapp.resetDeviceToken("7");
        // Called only to wait for a reply to call 7; its content is not checked.
        answer("7");

        // With the review service made unbindable, the review request fails, and the page hears
        // that failure as an app-review event with is_successful false.
        shadowOf(app).declareActionUnbindable("com.google.android.finsky.BIND_IN_APP_REVIEW_SERVICE");
        loveapp.requestInAppReview("8");
        TestUtil.await(() -> "loveapp.sendEvent(\"app-review\",{\"is_successful\":false});".equals(page.getLastEvaluatedJavascript()));

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Uri[][] chosen = new Uri[1][];
        // onShowFileChooser returns true and starts a chooser; the data of the result intent
        // reaches the callback as the chosen file.
        assertTrue(page.getWebChromeClient().onShowFileChooser(web, uris -> chosen[0] = uris, null));
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Uri photo = Uri.parse("content://media/external/images/media/9");
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(photo));
        assertEquals(photo, chosen[0][0]);
    }

    @Test
    public void withoutAStoreBillingCallsGetTheBillingError() throws Exception {
        launch();
        JsLoveApp loveapp = (JsLoveApp) page.getJavascriptInterface("loveapp");

        // With no store billing, each billing call answers with an error, and the purchase error
        // names the product; restorePurchases answers with an empty object.
        loveapp.getSkuDetails("11", "[\"coins_100\"]");
        assertTrue(answer("11").has("error"));
        loveapp.purchase("12", "coins_100", "inv-1");
        assertTrue(answer("12").getString("error").contains("coins_100"));
        loveapp.consumePurchase("13", "inv-1", "{}");
        assertTrue(answer("13").has("error"));
        loveapp.restorePurchases("14");
        assertEquals(0, answer("14").length());
        // After the queued work runs, no receipt has reached the page, and the payment-ready toast
        // has not been shown.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(String.valueOf(page.getLastEvaluatedJavascript()).contains("receipt_data"));
        assertFalse(activity.getString(R.string.payment_ready).equals(ShadowToast.getTextOfLatestToast()));
    }
}
