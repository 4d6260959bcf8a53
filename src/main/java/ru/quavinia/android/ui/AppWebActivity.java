/*
 * Hosts the site in a WebView and bridges its pages to native features: billing, location,
 * notification state, in-app review, file and camera pickers, and push or deep links. Every link
 * is routed by server-supplied URL patterns, which decide whether it stays in the WebView, opens
 * in a Custom Tab, or is dropped. Pages call native code through a JavaScript object named
 * loveapp. Pending requests are kept as callback-id fields, and native code answers them later
 * with loveapp.requestResult or loveapp.sendEvent scripts. onCreate wires the WebView and the
 * billing observers before loading the home URL. onStart refreshes expired patterns, and
 * onResume/onPause bracket the connectivity receiver.
 */
package ru.quavinia.android.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.HttpAuthHandler;
import android.webkit.PermissionRequest;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelProviders;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.location.LocationServices;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ru.damochka.android.R;
import ru.quavinia.android.Application;
import ru.quavinia.android.BuildConfig;
import ru.quavinia.android.Injection;
import ru.quavinia.android.api.CommandResponse;
import ru.quavinia.android.api.ErrorApi;
import ru.quavinia.android.api.vo.UrlPatterns;
import ru.quavinia.android.firebase.AnalyticsUtils;
import ru.quavinia.android.utils.AndroidUtils;
import ru.quavinia.android.utils.AppPreferences;
import ru.quavinia.android.utils.CheckVersionHelper;
import ru.quavinia.android.utils.LinkUtils;
import ru.quavinia.android.utils.PermissionUtils;
import ru.quavinia.android.utils.ServerLogger;
import ru.quavinia.android.utils.ToastHelper;
import ru.quavinia.android.utils.UriHelper;
import ru.quavinia.android.utils.network.ConnectionUtil;
import ru.quavinia.android.vo.UrlPattern;

public class AppWebActivity
        extends AppCompatActivity
{

	private static final String TAG = "AppWebActivity";
	/**
	 * Event name passed to loveapp.sendEvent when the in-app review result is reported to the
	 * page.
	 */
	private static final String IN_APP_REVIEW_EVENT_NAME = "app-review";

	/**
	 * Values a pattern's type can hold; resolveUrlType returns one of them, or an empty string
	 * when no pattern matches.
	 */
	private static final String TYPE_WEBVIEW = "webview";
	private static final String TYPE_NATIVE = "native";
	private static final String TYPE_IGNORE = "ignore";
	/**
	 * Pattern targets: "self" is used for in-page navigation, "blank" for new-window requests, and
	 * "*" matches both.
	 */
	private static final String HOST_SELF = "self";
	private static final String HOST_BLANK = "blank";
	private static final String HOST_ANY = "*";

	/**
	 * Storage and location codes come back through onRequestPermissionsResult; the input-file,
	 * notification and settings codes come back through onActivityResult.
	 */
	private static final int REQUEST_INPUT_FILE = 1;
	private static final int REQUEST_NOTIFICATION_PERMISSIONS = 2;
	private static final int REQUEST_SETTINGS = 3;
	private static final int REQUEST_STORAGE_PERMISSIONS = 4;
	private static final int REQUEST_LOCATION_PERMISSIONS = 5;

	/**
	 * Static, so it is shared by all instances; it is set in onCreate and added to error reports
	 * by buildErrorParams.
	 */
	private static String webViewVersion;
	/**
	 * Holds the page's callback id while the user is in the notification settings screen;
	 * onActivityResult answers it on return.
	 */
	private String pendingPermissionCallback;
	private WebView webView;
	/**
	 * After a server fetch this is sorted by descending priority, and resolveUrlType returns the
	 * first match in this order.
	 */
	private List<UrlPattern> urlPatterns = new ArrayList<>();

	private ProgressBar progressBar;
	private View errorLayout, retryButton;
	/**
	 * Single-Uri callback used by the pre-Lollipop openFileChooser path; onActivityResult clears
	 * it after answering.
	 */
	private ValueCallback<Uri> fileCallback;
	/**
	 * Uri-array callback used by onShowFileChooser on Lollipop and later; it must be answered
	 * exactly once before a new chooser takes its place.
	 */
	private ValueCallback<Uri[]> filePathCallbacks;
	/**
	 * A "file:" URI for the camera's output file, used as the result when the chooser returns no
	 * data.
	 */
	private String photoPath;
	private ProgressDialog progressDialog;
	private BillingViewModel billingViewModel;
	/**
	 * Ids of pending page requests. Each new request of the same kind overwrites the id, so only
	 * the latest caller receives the answer.
	 */
	private String newInvoiceCallbackId, purchaseCallbackId, locationCallbackId, skusCallbackId;
	private String locationPermissionCallbackId;
	private String settingsCallbackId;
	private AppPreferences preferences;
	private WebChromeClient chromeClient = new AppChromeClient();

	/**
	 * Created on the thread that builds the activity, so the delayed progress-bar and
	 * payment-dialog runnables run on the main thread.
	 */
	private Handler handler = new Handler();
	private Runnable showProgressRunnable = () -> {
		progressBar.setVisibility(View.VISIBLE);
	};
	/**
	 * Set by the error callbacks and cleared at each page start. It decides whether the error
	 * layout replaces the WebView and whether the progress bar appears without delay.
	 */
	private boolean loadFailed = false;

	/**
	 * Filled by the SKU observer. A purchase can only start for a SKU that an earlier
	 * getSkuDetails query has returned.
	 */
	private Map<String, SkuDetails> skuDetailsMap = new HashMap<>();
	private boolean purchaseStarted;
	/**
	 * Starts false, so the first broadcast that finds a connection differs from it and sends a
	 * "connection" event to the page.
	 */
	private boolean online = false;
	private BroadcastReceiver connectivityReceiver;

	private boolean handleExternalIntent(
			@Nullable Intent intent,
			boolean fromNewIntent)
	{
		if (intent != null) {
			String scheme = intent.getStringExtra("scheme");
			String domain = intent.getStringExtra("domain");
			String uriStr = intent.getStringExtra("uri");
			if (!TextUtils.isEmpty(scheme) && !TextUtils.isEmpty(domain) && !TextUtils.isEmpty(uriStr)) {
				String uri = scheme + "://" + domain + uriStr;
				Uri pushUri = Uri.parse(uri);
				// onCreate passes true here and only loads the URL when the patterns route it to
				// the WebView. onNewIntent passes false, which turns the push into a page event
				// instead.
				if (fromNewIntent) {
					if (!isWebViewUrl(pushUri.toString())) {
						return false;
					}
					webView.loadUrl(pushUri.toString());
					return true;
				}
				else {
					// The page event needs the push text; without it the intent counts as not
					// handled.
					String text = intent.getStringExtra("text");
					if (pushUri != null && !TextUtils.isEmpty(text)) {
						sendPushEvent(pushUri, text);
						return true;
					}
				}
			}
		}
		return false;
	}

	private void dismissProgressDialog()
	{
		// The delayed timeouts may run after the activity started finishing; touching the dialog
		// then is skipped.
		if ((!isFinishing()) && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	/** Check for a way to open debug config panel */
	private boolean isDebugConfigUri(Uri uri)
	{
		// 1. check path
		if (uri.getPathSegments().size() == 2
				&& uri.getPathSegments().get(0).equals("admin")
				&& uri.getPathSegments().get(1).equals("config")) {
			// 2. check package name
			return AndroidUtils.isPackageInstalled("com.dating.dev", getPackageManager());
		}
		// Only a path of exactly the two segments "admin" then "config" qualifies, so
		// "/admin/config/x" returns false; the package check applies only after the path matches.
		return false;
	}

	private boolean isWebViewUrl(String url)
	{
		// An empty result for an unmatched URL counts as not a WebView URL, the same as native or
		// ignore.
		return TYPE_WEBVIEW.equals(resolveUrlType(url, HOST_SELF));
	}

	@NonNull
	private Map<String, String> parseCookies(String cookiesString)
	{
		// Example: "a=1; b=2" gives {a=1, b=2}. A part such as "t=x=y" splits into three pieces
		// and is dropped, and a null or empty string gives an empty map.
		Map<String, String> cookies = new HashMap<>();
		if (!TextUtils.isEmpty(cookiesString)) {
			String[] parts = cookiesString.split(";");
			for (String part : parts) {
				String[] keyValue = part.split("=");
				if (keyValue.length == 2) {
					cookies.put(keyValue[0].trim(), keyValue[1].trim());
				}
			}
		}
		return cookies;
	}

	private void sendInAppReviewResult(boolean isSuccessful)
	{
		Log.d(TAG, "------------> receivedInAppReview() isSuccessful = " + isSuccessful);
		final JSONObject object = new JSONObject(new HashMap<String, Object>() {{
			put("is_successful", isSuccessful);
		}});

		// JsonPrimitive renders the event name as a quoted JS string, giving
		// loveapp.sendEvent("app-review",{"is_successful":true}).
		final String script = String.format("loveapp.sendEvent(%s,%s);", new JsonPrimitive(IN_APP_REVIEW_EVENT_NAME), object);
		evaluateScript(script, s -> Log.d(TAG, "receivedInAppReview: " + s));
	}

	private void sendConnectionState(boolean isOnline)
	{
		final JSONObject object = new JSONObject(new HashMap<String, Object>() {{
			put("is_online", isOnline);
		}});

		// Sent only when the connectivity receiver sees the online state change, not on every
		// broadcast.
		final String script = String.format("loveapp.sendEvent(%s,%s);", new JsonPrimitive("connection"), object);
		evaluateScript(script, s -> Log.d(TAG, "receivedOnline: " + s));
	}

	private void sendUnprocessedPayment(String invoiceId, Purchase purchase)
	{
		final JSONObject object = new JSONObject(new HashMap<String, String>() {{
			put("invoice_id", invoiceId);
			put("receipt_data", purchase.getOriginalJson());
			put("receipt_sign", purchase.getSignature());
		}});

		// The checking-payment dialog closes either when the page answers the script or after 5
		// seconds, whichever comes first.
		Runnable errorHandle = () -> {
			dismissProgressDialog();
		};
		handler.postDelayed(errorHandle, 5000);
		final String script = String.format("loveapp.sendEvent(%s,%s);", new JsonPrimitive("unprocessed_payment"), object);
		evaluateScript(script, (String s) -> {
			// A "null" result keeps the timer running, so the dialog closes only at the 5-second
			// timeout. Any other result cancels the timer and closes the dialog at once.
			if ("null".equals(s)) {
				return;
			}
			handler.removeCallbacks(errorHandle);
			errorHandle.run();
		});
	}

	private void sendPurchaseResult(String callbackId, String invoiceId, Purchase purchase)
	{
		final JSONObject object = new JSONObject(new HashMap<String, String>() {{
			put("invoice_id", invoiceId);
			put("receipt_data", purchase.getOriginalJson());
			put("receipt_sign", purchase.getSignature());
		}});

		Runnable errorHandle = () -> {
			dismissProgressDialog();
		};
		handler.postDelayed(errorHandle, 5000);
		// The callback id is inserted verbatim and not quoted, so it must already be a valid JS
		// expression as the page sent it, such as a number or a quoted string.
		final String script = String.format("loveapp.requestResult(%s,%s);", callbackId, object);
		evaluateScript(script, (String s) -> {
			if ("null".equals(s)) {
				return;
			}
			handler.removeCallbacks(errorHandle);
			errorHandle.run();
		});
	}

	private void sendPushEvent(Uri uri, String text)
	{
		final JSONObject object = new JSONObject(new HashMap<String, String>() {{
			put("url", uri.toString());
			put("text", text);
		}});

		final String script = String.format("loveapp.sendEvent(%s,%s);", new JsonPrimitive("push"), object);
		evaluateScript(script, (String s) -> Log.d(TAG, "receivedPush: " + s));
	}

	private final Gson gson = new Gson();

	private void sendRequestResult(String callbackId, Object response)
	{
		// Gson turns the response object into the JSON argument, unlike the map variants, which go
		// through org.json.
		final String script = String.format("loveapp.requestResult(%s,%s);", callbackId, gson.toJson(response));
		evaluateScript(script, (String s) -> Log.d(TAG, "requestResult: " + s));
	}

	private void sendRequestResultMap(String callbackId, Map<String, ?> map)
	{
		final JSONObject object = new JSONObject(map);
		final String script = String.format("loveapp.requestResult(%s,%s);", callbackId, object);
		evaluateScript(script, (String s) -> Log.d(TAG, "requestResult: " + s));
	}

	/** Answers a pending call with {"error": message}; a null callback id is skipped. */
	private void sendErrorResult(String callbackId, String message)
	{
		if (callbackId != null) {
			// An empty or null message is replaced by "error", so the page always receives a
			// non-empty error string.
			sendRequestResultMap(callbackId, Collections.singletonMap("error", TextUtils.isEmpty(message) ? "error" : message));
		}
	}

	private void evaluateScript(final String script, ValueCallback<String> callback)
	{
		try {
			Log.d(TAG, "requestScript: " + script);
			// From KitKat on, the callback receives the script's JSON-encoded result on the main
			// thread. The older javascript: URL path never calls the callback, so code waiting on
			// it must rely on its own timeout.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				webView.evaluateJavascript(script, callback);
			}
			else {
				webView.loadUrl("javascript:" + script);
			}
		}
		catch (Exception e) {
			// A script failure is logged to the server and never reaches the caller.
			ServerLogger.log(Log.ERROR, TAG, "requestScript: " + e.getMessage());
		}
	}

	private void showCheckingPayment()
	{
		// Shown on the PROCESSING billing status; SUCCESS, ERROR and NETWORK_ERROR or the 5-second
		// script timeouts dismiss it.
		progressDialog.setMessage(getString(R.string.message_checking_payment));
		progressDialog.show();
	}

	private void toggleErrorView(boolean isError)
	{
		// INVISIBLE rather than GONE keeps the WebView's layout size while the error layout covers
		// it.
		webView.setVisibility(isError ? View.INVISIBLE : View.VISIBLE);
		errorLayout.setVisibility(isError ? View.VISIBLE : View.GONE);
	}

	private void requestInAppReview()
	{
		Log.d(TAG, "---------------> showInAppReview()");
		// The page's callback id is not used; the outcome reaches the page as an "app-review"
		// event. A failed request reports false, while a successful one hands the ReviewInfo to
		// launchInAppReviewFlow.
		Task<ReviewInfo> request = reviewManager.requestReviewFlow();
		request.addOnCompleteListener(task -> {
			try {
				if (task.isSuccessful()) {
					ReviewInfo reviewInfo = task.getResult();
					launchInAppReviewFlow(reviewInfo);
				}
				else {
					sendInAppReviewResult(false);
				}
			}
			catch (Exception e) {
				Log.e(TAG, "--------------> Exception showInAppReview: " + e);
			}
		});
	}

	private void showLoadingIndicator(boolean progress)
	{
		// A pending show is always cancelled first, so repeated calls never stack runnables and
		// hiding also cancels a show that has not yet fired.
		handler.removeCallbacks(showProgressRunnable);
		if (progress) {
			if (loadFailed) {
				showProgressRunnable.run();
			}
			else {
				// When the previous load did not fail, the bar appears only after 2 seconds, so
				// loads finishing sooner never show it.
				handler.postDelayed(showProgressRunnable, 2000);
			}
		}
		else {
			progressBar.setVisibility(View.GONE);
		}
	}

	private void openCustomTab(Uri uri)
	{
		Log.d(TAG, "---------> startCustomTabs() packageName = " + getPackageName());
		Log.d(TAG, "---------> uri = " + uri.toString());

		CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
		CustomTabsIntent customTabsIntent = builder.build();

		// check for browser with custom tabs support
		Uri browserCheck = Uri.parse("http://www.google.com");
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, browserCheck);
		// Lists the apps that open a plain http view intent; if the browser package named below is
		// among them, the tab is pinned to it, otherwise the system chooses.
		List<ResolveInfo> activityList = getPackageManager().queryIntentActivities(browserIntent, PackageManager.MATCH_DEFAULT_ONLY);
		for (ResolveInfo info : activityList) {
			String packageName = info.activityInfo.packageName;
			Log.d(TAG, "------------> packageName = " + packageName);
			if (packageName.equals("com.android.chrome")) {
				Log.d(TAG, "---------> setPackage: " + packageName);
				customTabsIntent.intent.setPackage(packageName);
			}
		}
		customTabsIntent.intent.putExtra(Intent.EXTRA_REFERRER, Uri.parse("https://api.lovesite.example/"));
		// This can throw ActivityNotFoundException, which both callers catch to show a snackbar.
		customTabsIntent.launchUrl(this, uri);
	}

	private String resolveUrlType(String url, String targetName)
	{
		if (urlPatterns.isEmpty()) {
			// Until the patterns are known only the site's own pages open in the WebView
			return url != null && (LinkUtils.isOwnLink(Uri.parse(url)) || isAdminStandUrl(url)) ? TYPE_WEBVIEW : TYPE_NATIVE;
		}
		// A pattern applies when its target is "*" or the requested target. Example: with target
		// "self", patterns targeted "*" and "self" are tried, and "blank" ones are skipped.
		List<String> targetNames = new ArrayList<>();
		targetNames.add(HOST_ANY);
		targetNames.add(targetName);
		for (UrlPattern pattern : this.urlPatterns) {
			if (targetNames.contains(pattern.getTarget())) {
				Pattern p = Pattern.compile(pattern.getRegex());
				Matcher m = p.matcher(url);
				// find() searches anywhere in the URL, so the regex "/photos" matches any URL
				// containing that text unless the regex anchors itself.
				if (m.find()) {
					return pattern.getType();
				}
			}
		}
		// Callers treat the empty result differently: shouldOverrideUrlLoading opens it outside as
		// native, handleBlankTarget does nothing, and isWebViewUrl returns false.
		return "";
	}

	/**
	 * Must run before the first loadUrl in onCreate. It installs the navigation client, the chrome
	 * client and the loveapp bridge, then sets the user agent and web settings.
	 */
	@SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface", "JavascriptInterface"})
	private void configureWebView()
	{
		Log.d(TAG, "---------------> configWebView()");
		webView.setWebViewClient(new WebViewClient()
		{
			// The WebView's error description for a page missing from cache; reportError steps
			// back in history when it sees this error.
			private String cacheMissError = "net::ERR_CACHE_MISS";

			// Only errors on URLs routed to the WebView count as failures. Codes -6 and -2 are the
			// WebViewClient connect and host-lookup errors and get a network toast; all other
			// codes are logged with their parameters.
			private void reportError(int code, String description, String url, Map<String, String> params)
			{
				Log.d(TAG, "onReceivedError: " + code + " " + description);
				if (!isWebViewUrl(url)) {
					return;
				}
				if (cacheMissError.equals(description) && webView.canGoBack()) {
					// The 100 ms delay lets the current error callback return before navigation
					// changes.
					webView.postDelayed(webView::goBack, 100);
				}
				loadFailed = true;
				if (code == -6 /*connect*/ || code == -2 /*host lookup*/) {
					ToastHelper.showError(AppWebActivity.this, R.string.error_network);
				}
				else {
					ServerLogger.logWithParams(Log.INFO, TAG, "Error loading in main frame: " + code + " " + description, params);
				}
			}

			@RequiresApi(api = Build.VERSION_CODES.M)
			@Override
			public void onPageCommitVisible(WebView view, String url)
			{
				super.onPageCommitVisible(view, url);
				// On API 23 and later this runs before onPageFinished, so the bar and error view
				// update as soon as content is visible.
				showLoadingIndicator(false);
				toggleErrorView(loadFailed);
				Log.d(TAG, "onPageCommitVisible: " + url);
			}

			@Override
			public void onPageFinished(WebView view, String url)
			{
				Log.d(TAG, "onPageFinished: " + url);
				super.onPageFinished(view, url);

				// Sync the login state with the site's session cookies
				if (url.contains("lovesite.example") || (preferences.getAdminWebUrl() != null && url.contains(preferences.getAdminWebUrl()))) {
					String cookies = CookieManager.getInstance().getCookie(url);
					Map<String, String> cookieMap = parseCookies(cookies);
					String muid = cookieMap.get("muid");
					String MLSID = cookieMap.get("MLSID");
					Log.d(TAG, "----------> cookies: muid = '" + muid + "' | MLSID = " + MLSID);
					Log.d(TAG, "----------> AppPreferences.getInstance().isAuthorized() = " + AppPreferences.getInstance().getAuthorized());
					// Both cookies must be present to save credentials. A finished site page
					// without them logs out a user the app still holds as authorized.
					if (!TextUtils.isEmpty(MLSID) && !TextUtils.isEmpty(muid)) {
						Application.getDataManager().saveCredentials(muid, MLSID);
						Log.d(TAG, "------------> preferences.setWebInit() true");
						preferences.markWebInitialized();
					}
					else if (AppPreferences.getInstance().getAuthorized()) {
						Log.d(TAG, "---------> makeLogout()");
						Application.getDataManager().logout();
					}
				}
				if (!TextUtils.isEmpty(preferences.getEmbedJs())) {
					// The stored embed string is passed to loadUrl after every finished page,
					// whether or not the page belongs to the site.
					webView.loadUrl(preferences.getEmbedJs());
				}
				showLoadingIndicator(false);
				toggleErrorView(loadFailed);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon)
			{
				super.onPageStarted(view, url, favicon);
				Log.d(TAG, "onPageStarted: " + url);
				Crashlytics.setString("last_url", url);

				// This runs before the flag is reset, so after a failed load the retry shows its
				// bar immediately instead of after 2 seconds.
				showLoadingIndicator(true);
				loadFailed = false;
			}

			@SuppressLint("NewApi")
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
			{
				super.onReceivedError(view, errorCode, description, failingUrl);
				// The legacy callback carries no request, so the error parameters have no referer.
				reportError(errorCode, description, failingUrl, buildErrorParams(failingUrl, null));
			}

			@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
			@Override
			public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error)
			{
				Log.d(TAG, "onReceivedError:  isForMainFrame=" + request.isForMainFrame() + " " + request.getUrl() + " " + error.getErrorCode() + " " + error.getDescription());

				// Failures of subresources such as images are ignored; only the main document
				// decides loadFailed.
				if (request.isForMainFrame()) {
					Map<String, String> params = buildErrorParams(request.getUrl().toString(), request);
					reportError(error.getErrorCode(), error.getDescription().toString(), request.getUrl().toString(), params);
				}
			}

			@Override
			public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm)
			{
				// With admin credentials configured, the prompt is answered with them, or
				// cancelled if they cannot be read. Otherwise the base implementation handles it,
				// which cancels the request.
				if (preferences.hasAdminApiString()) {
					Pair<String, String> credentials = preferences.getAdminApiCredentials();
					if (credentials != null) {
						handler.proceed(credentials.first, credentials.second);
					}
					else {
						handler.cancel();
					}
				}
				else {
					super.onReceivedHttpAuthRequest(view, handler, host, realm);
				}
			}

			@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
			@Override
			public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse)
			{
				super.onReceivedHttpError(view, request, errorResponse);
				Log.d(TAG, "Http error in main frame: " + errorResponse.getStatusCode() + " " + request.getUrl());

				if (request.isForMainFrame()) {
					// Only 5xx responses mark a failure; 4xx pages are shown as the server sent
					// them.
					if (isWebViewUrl(request.getUrl().toString()) && errorResponse.getStatusCode() >= 500) {
						loadFailed = true;
						Map<String, String> params = buildErrorParams(request.getUrl().toString(), request);
						ServerLogger.logWithParams(Log.INFO, TAG, "Http error in main frame: " + errorResponse.getStatusCode() + " " + request.getUrl(), params);
					}
				}
			}

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)
			{
				Log.d(TAG, "onReceivedSslError: " + error);
				// Certificate errors are only ignored against the admin stand
				if (!AppPreferences.getInstance().hasAdminApiString() || !isAdminStandUrl(error.getUrl())) {
					ServerLogger.log(Log.WARN, TAG, "Request canceled by onReceivedSslError: " + error);
					handler.cancel();
					// The error view is shown only when the current page is a WebView URL with no
					// history to fall back to.
					if (isWebViewUrl(view.getUrl()) && !webView.canGoBack()) {
						loadFailed = true;
					}
				}
				else {
					ServerLogger.log(Log.WARN, TAG, "Request processed by onReceivedSslError: " + error);
					handler.proceed();
				}
			}

			@RequiresApi(Build.VERSION_CODES.N)
			@Override
			public boolean shouldOverrideUrlLoading(final WebView view, final WebResourceRequest request)
			{
				// The API 24+ overload reduces to the URL string so both paths share one routing
				// rule.
				return shouldOverrideUrlLoading(view, request.getUrl().toString());
			}

			@Override
			public boolean shouldOverrideUrlLoading(final WebView view, final String url)
			{
				Log.d(TAG, "shouldOverrideUrlLoading: " + url);

				// Offline, every navigation is blocked with a toast, including URLs that would
				// open outside.
				if (!ConnectionUtil.isConnected(AppWebActivity.this)) {
					ToastHelper.showError(AppWebActivity.this, R.string.error_network);
					return true;
				}

				switch (resolveUrlType(url, HOST_SELF)) {
					case TYPE_IGNORE:
						return true;
					case TYPE_WEBVIEW:
						// Returning false lets the WebView load the URL itself; the bar is started
						// here because onPageStarted may follow only later.
						showLoadingIndicator(true);
						return false;
					case TYPE_NATIVE:
					default:
						// A URL that matches no pattern is no page of the site: it opens outside too
						try {
							Log.d(TAG, "------------> TYPE_NATIVE <<<<<<<<< #1");
							openCustomTab(Uri.parse(url));
							ServerLogger.log(Log.INFO, TAG, "Native URI: " + url);
						}
						catch (ActivityNotFoundException e) {
                            ServerLogger.log(Log.WARN, TAG, e.getMessage());
							Snackbar.make(view, R.string.message_app_not_found, Snackbar.LENGTH_LONG).show();
						}
						return true;
				}
			}
		});
		webView.setWebChromeClient(chromeClient);
		// Listener methods run when the page calls the bridge. Answers that may not be on the main
		// thread go through runOnUiThread, because WebView scripts must be evaluated there.
		webView.addJavascriptInterface(new JsLoveApp(webView, new JsLoveApp.Listener() {

			@Override
			public void requestLocationPermission(String callbackId)
			{
				// The answer comes from onRequestPermissionsResult, which sends only the
				// "permission" field for this id.
				locationPermissionCallbackId = callbackId;
				ActivityCompat.requestPermissions(
						AppWebActivity.this,
						new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
						REQUEST_LOCATION_PERMISSIONS
				);
			}

			@Override
			public void getLocation(String callbackId)
			{
				// Counts as denied only when neither fine nor coarse location is granted; either
				// one alone allows a fix.
				boolean permissionDenied = ContextCompat.checkSelfPermission(AppWebActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
						&& ContextCompat.checkSelfPermission(AppWebActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED;
				boolean shouldShowRequestPermission = PermissionUtils.shouldShowRationale(AppWebActivity.this, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
				boolean isLocationEnabled = AndroidUtils.isLocationEnabled(AppWebActivity.this);

				// Without permission or with location turned off, the page is answered at once
				// without coordinates. Otherwise the fix arrives later through the getGpsLocation
				// observer.
				if (permissionDenied || !isLocationEnabled) {
					AppWebActivity.this.sendLocationResult(callbackId, null, !permissionDenied, shouldShowRequestPermission, isLocationEnabled);
				}
				else {
					AppWebActivity.this.requestLocation(callbackId);
				}
			}

			@Override
			public void purchase(final String callbackId, String sku, String invoiceId)
			{
				newInvoiceCallbackId = callbackId;
				purchaseStarted = true;

				SkuDetails skuDetails = skuDetailsMap.get(sku);
				// An unknown SKU fails at once and clears the id so a later purchase update is not
				// sent to this caller.
				if (skuDetails != null) {
					billingViewModel.launchPurchaseFlow(AppWebActivity.this, skuDetails, invoiceId);
				}
				else {
					sendErrorResult(callbackId, "Unknown SKU: " + sku);
					newInvoiceCallbackId = null;
				}
			}

			@Override
			public void consumePurchase(final String callbackId, String invoiceId, String receipt)
			{
				purchaseCallbackId = callbackId;
				// The answer is sent on the billing SUCCESS status, or as an error on ERROR, to
				// purchaseCallbackId.
				billingViewModel.consumeProduct(invoiceId);
			}

			@Override
			public void getSkuDetails(String callbackId, List<String> skuList)
			{
				skusCallbackId = callbackId;
				// The SKU observer in onCreate answers skusCallbackId when the details arrive.
				billingViewModel.querySkuDetails(skuList);
			}

			@Override
			public void restorePurchases(final String callbackId)
			{
				billingViewModel.queryPurchases();
				// The page is answered at once with an empty object and does not wait for the
				// purchase query to finish.
				AppWebActivity.this.runOnUiThread(() -> AppWebActivity.this.sendRequestResultMap(callbackId, new HashMap<String, String>()));
			}

			@Override
			public void requestNotificationPermission(String callbackId)
			{
				// Below Lollipop no dialog is shown and the call gets no answer.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					AlertDialog.Builder dialog = new AlertDialog.Builder(AppWebActivity.this);
					dialog.setMessage(R.string.request_permission_notification)
							.setPositiveButton(R.string.ok, (d, id) -> {
								// OK stores the id and opens the settings screen; onActivityResult
								// answers it on return. Cancel answers at once with the current
								// state.
								AppWebActivity.this.pendingPermissionCallback = callbackId;
								AndroidUtils.openNotificationSettings(AppWebActivity.this, REQUEST_NOTIFICATION_PERMISSIONS);
							})
							.setNegativeButton(R.string.cancel, (d, id) -> {
								AppWebActivity.this.requestNotificationState(callbackId);
							});
					dialog.show();
				}
			}

			@Override
			public void resetDeviceToken(final String callbackId)
			{
				// deleteInstanceId blocks on network I/O, so it runs on a new thread and both
				// outcomes are posted back to the main thread.
				new Thread(() -> {
					try {
						FirebaseInstanceId.getInstance().deleteInstanceId();
						runOnUiThread(() -> AppWebActivity.this.sendRequestResultMap(callbackId, new HashMap<String, String>()));
					}
					catch (IOException e) {
						e.printStackTrace();
						runOnUiThread(() -> AppWebActivity.this.sendErrorResult(callbackId, e.getMessage()));
					}
				}).start();
			}

			@Override
			public void getNotificationStatus(String callbackId)
			{
				// Same answer as getPushToken: the permission state together with the current
				// device token.
				requestNotificationState(callbackId);
			}

			@Override
			public void openLocationSettings(String callbackId)
			{
				settingsCallbackId = callbackId;
				// onActivityResult answers this id with only the "settings" field once the user
				// returns.
				AndroidUtils.openLocationSettings(AppWebActivity.this, REQUEST_SETTINGS);
			}

			@Override
			public void getPushToken(String callbackId)
			{
				requestNotificationState(callbackId);
			}

			@Override
			public void requestInAppReview(String callbackId)
			{
				Log.d(TAG, "-------------> receive inAppReview callback id = " + callbackId);
				AppWebActivity.this.requestInAppReview();
			}
		}), "loveapp");

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			webView.setLayerType(WebView.LAYER_TYPE_HARDWARE, null);
		}
		else {
			webView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
		}

		webView.setNetworkAvailable(true);
		WebSettings webSettings = webView.getSettings();
		// Appends a fixed token and number to the default agent: agent "X" becomes "X
		// androidlovesitewapp/3428", and a non-empty build field is then added in parentheses.
		String userAgent = webView.getSettings().getUserAgentString() + String.format(" %s/%s",
				"androidlovesitewapp",
				3428
		);
		if (!TextUtils.isEmpty(BuildConfig.placeholder)) {
			userAgent += " (" + BuildConfig.placeholder + ")";
		}
		webSettings.setUserAgentString(userAgent);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		// With multiple windows on, target=_blank links and window.open reach
		// AppChromeClient.onCreateWindow instead of navigating in place.
		webSettings.setSupportMultipleWindows(true);
		webSettings.setDomStorageEnabled(true);
	}

	private void logMessage(String tag, String message)
	{
		// Goes only to the crash-report log, not to logcat.
		Crashlytics.log(Log.DEBUG, tag, message);

	}

	/**
	 * Handles new-window requests, page permission requests and file input. File choices are
	 * parked in the activity's callback fields until onActivityResult answers them.
	 */
	class AppChromeClient
			extends WebChromeClient
	{

		private final String tag = WebChromeClient.class.getName();

		private File createImageFile()
				throws IOException
		{
			// Create an image file name
			SimpleDateFormat timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US);
			String imageFileName = "img_" + timeStamp.format(new Date()) + "_";
			// Photos go to the shared public Pictures directory, which is created if missing.
			// createTempFile adds its own unique suffix to the timestamped prefix.
			File fileDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
			AppWebActivity.this.logMessage(tag, fileDirectory.getAbsolutePath());
			if (!fileDirectory.exists()) {
				boolean success = fileDirectory.mkdir();
				AppWebActivity.this.logMessage(tag, "Create dir: " + success);
			}
			return File.createTempFile(imageFileName, ".jpg", fileDirectory);
		}

		@Override
		public boolean onCreateWindow(final WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg)
		{
			WebView.HitTestResult result = view.getHitTestResult();
			final int type = result.getType();
			// For an image inside a link, getExtra holds the image source, not the link, so the
			// href is fetched asynchronously and routed from the handler.
			if (type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
				Message message = new Handler(Looper.getMainLooper())
				{
					@Override
					public void handleMessage(Message msg)
					{
						String url = (String) msg.getData().get("url");
						handleBlankTarget(view, url, type);
					}
				}.obtainMessage();
				view.requestFocusNodeHref(message);
			}
			else {
				handleBlankTarget(view, result.getExtra(), type);
			}
			// Returning false means no new WebView is created; the URL is routed by
			// handleBlankTarget instead.
			return false;
		}

		private void handleBlankTarget(WebView webView, String url, int type)
		{
			if (url == null) {
				return;
			}
			// Routing uses the "blank" target. An ignore type or an unmatched empty result falls
			// through without action.
			switch (resolveUrlType(url, HOST_BLANK)) {
				case TYPE_WEBVIEW:
					AppWebActivity.this.webView.loadUrl(url);
					break;
				case TYPE_NATIVE:
					try {
						Log.d(tag, "------------> TYPE_NATIVE <<<<<<<<< #2");
						openCustomTab(Uri.parse(url));
						ServerLogger.log(Log.INFO, tag, "Native URI (_blank type=" + type + ") " + url);
					}
					catch (ActivityNotFoundException e) {
						ServerLogger.log(Log.WARN, tag, e.getMessage());
						Snackbar.make(webView, R.string.message_app_not_found, Snackbar.LENGTH_LONG).show();
					}
					break;
			}
		}

		@Override
		@TargetApi(Build.VERSION_CODES.LOLLIPOP)
		public void onPermissionRequest(PermissionRequest request)
		{
			// The base implementation denies the request, so page requests for devices such as the
			// camera are refused.
			super.onPermissionRequest(request);
			AppWebActivity.this.logMessage(tag, "onPermissionRequest");
		}

		@Override
		public void onPermissionRequestCanceled(PermissionRequest request)
		{
			super.onPermissionRequestCanceled(request);
			AppWebActivity.this.logMessage(tag, "onPermissionRequestCanceled");
		}

		@Override
		//For Android API >= 21 (5.0 OS Lollipop)
		public boolean onShowFileChooser(
				WebView webView, ValueCallback<Uri[]> filePathCallback,
				WebChromeClient.FileChooserParams fileChooserParams)
		{
			AppWebActivity.this.logMessage(tag, "onShowFileChooser");
			// A chooser is opened only when storage permission is already granted; otherwise
			// permission is requested and false is returned, so the page gets no file this time
			// and the user must try again after granting.
			if (ContextCompat.checkSelfPermission(AppWebActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
				if (AppWebActivity.this.filePathCallbacks != null) {
					// A callback that is still pending is answered with null first, since each one
					// must be answered exactly once.
					AppWebActivity.this.filePathCallbacks.onReceiveValue(null);
				}
				AppWebActivity.this.filePathCallbacks = filePathCallback;
				openImageChooser();
				return true;
			}
			else {
				requestStoragePermission();
			}
			return false;
		}

		/**
		 * Older WebView versions call these hidden overloads by name, which is why they are kept
		 * although nothing here calls them.
		 */
		@Deprecated
		@SuppressWarnings("unused")
		public void openFileChooser(
				ValueCallback<Uri> filePathCallback,
				String acceptType, String capture)
		{
			logMessage(tag, "openFileChooser 3");
			startFileChooser(filePathCallback);
		}

		@Deprecated
		@SuppressWarnings("unused")
		public void openFileChooser(ValueCallback<Uri> filePathCallback,
				String acceptType)
		{
			AppWebActivity.this.logMessage(tag, "openFileChooser 2");
			startFileChooser(filePathCallback);

		}

		@Deprecated
		@SuppressWarnings("unused")
		public void openFileChooser(ValueCallback<Uri> filePathCallback)
		{
			logMessage(tag, "openFileChooser 1");
			startFileChooser(filePathCallback);
		}

		void startFileChooser(ValueCallback<Uri> callback)
		{
			// This pre-Lollipop path picks any file type; the result is handled by the API < 21
			// branch of onActivityResult.
			fileCallback = callback;
			Intent fileChooserIntent = new Intent(Intent.ACTION_GET_CONTENT);
			fileChooserIntent.addCategory(Intent.CATEGORY_OPENABLE);
			fileChooserIntent.setType("*/*");

			String chooserTitle = getString(R.string.image_chooser);
			AppWebActivity.this.startActivityForResult(Intent.createChooser(fileChooserIntent, chooserTitle), REQUEST_INPUT_FILE);
		}

		private void requestStoragePermission()
		{
			// When a rationale is due, the request waits behind an indefinite snackbar until the
			// user taps OK.
			if (ActivityCompat.shouldShowRequestPermissionRationale(AppWebActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				Snackbar snackbar = Snackbar.make(webView, R.string.need_access_photos, Snackbar.LENGTH_INDEFINITE);
				snackbar.setAction(R.string.ok, v -> ActivityCompat.requestPermissions(AppWebActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_STORAGE_PERMISSIONS));
				snackbar.show();
			}
			else {
				ActivityCompat.requestPermissions(AppWebActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_STORAGE_PERMISSIONS);
			}
		}

		private void openImageChooser()
		{
			Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// The camera option is added only when a camera activity resolves. If its output file
			// cannot be created the option is dropped, and only the content picker remains.
			if (takePictureIntent.resolveActivity(AppWebActivity.this.getPackageManager()) != null) {
				// Create the File where the photo should go
				File photoFile = null;
				try {
					photoFile = createImageFile();
				}
				catch (Exception ex) {
					// Error occurred while creating the File
					AppWebActivity.this.logMessage(tag, "Unable to create Image File");
					Crashlytics.logException(ex);
				}

				// Continue only if the File was successfully created
				if (photoFile != null) {
					// The same file: URI is put in the intent and kept in photoPath, so
					// onActivityResult can return it when the camera gives back no data.
					AppWebActivity.this.photoPath = "file:" + photoFile.getAbsolutePath();
					takePictureIntent.putExtra("PhotoPath", AppWebActivity.this.photoPath);
					takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
				}
				else {
					takePictureIntent = null;
				}
			}

			Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
			contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
			contentSelectionIntent.setType("*/*");

			Intent[] intentArray;
			if (takePictureIntent != null) {
				intentArray = new Intent[]{takePictureIntent};
			}
			else {
				intentArray = new Intent[0];
			}

			Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
			chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
			chooserIntent.putExtra(Intent.EXTRA_TITLE, AppWebActivity.this.getString(R.string.image_chooser));
			chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);

			AppWebActivity.this.startActivityForResult(chooserIntent, REQUEST_INPUT_FILE);
		}
	}

	private void onPurchaseSuccess(final Purchase purchase)
	{
		ToastHelper.showMessage(this, getResources().getString(R.string.payment_ready));

		// The success toast is shown even without a purchase; only analytics needs the purchase
		// object.
		if (purchase != null) {
			AnalyticsUtils.logPurchase(purchase);
		}
	}

	/** A URL on the admin stand: the host and port of the admin web URL. */
	private boolean isAdminStandUrl(String url)
	{
		String admin = preferences.getAdminWebUrl();
		// Compares the encoded authority, which is host plus port, so an admin URL at h:8443
		// matches h:8443 but not h on the default port. The scheme is ignored.
		return admin != null && url != null && TextUtils.equals(Uri.parse(admin).getEncodedAuthority(), Uri.parse(url).getEncodedAuthority());
	}

	public String getHomeUrl()
	{
		// A configured admin web URL replaces the default site root as the home page.
		return preferences.getAdminWebUrl() == null ? "https://m.lovesite.example" : preferences.getAdminWebUrl();
	}

	private Map<String, String> buildErrorParams(String url, WebResourceRequest request)
	{
		Map<String, String> params = new HashMap<>();
		params.put("url", url);
		if (webViewVersion != null) {
			params.put("WebView", webViewVersion);
		}
		// Reading request headers can fail on some WebView versions; the referer is then left out
		// and the rest of the parameters are still returned.
		try {
			if (request != null) {
				String referer = request.getRequestHeaders().get("Referer");
				if (referer != null) {
					params.put("referer", referer);
				}
			}
		}
		catch (Exception ignored) {
		}
		return params;
	}

	private void handleDeepLink(Intent intent)
	{
		if (intent == null) {
			return;
		}
		// The normalized URI drives the debug and WebView branches; the app-scheme branch reads
		// the raw intent data.
		Uri uri = UriHelper.normalize(intent.getData());
		if (uri == null) {
			return;
		}
		Uri data = intent.getData();
		Log.d(TAG, "----------> handleDeepLink() data = " + data);
		if (data != null && data.getScheme().equals(getString(R.string.app_scheme))) {
			Log.d(TAG, "-------> handeLinkWithAppScheme: " + data.getScheme());

			String refactoredUrl = data.toString().replace(getString(R.string.app_scheme) + "://", "https://");
			Log.d(TAG, "---------> refactoredUrl (load) = " + refactoredUrl);
			if (isWebViewUrl(refactoredUrl)) {
				webView.loadUrl(refactoredUrl);
			}

		}
		else if (isDebugConfigUri(uri)) {
			AppDebugHelper.getInstance().openDebugConfig(
					this,
					() -> webView.loadUrl(getHomeUrl())
			);
		}
		else if (isWebViewUrl(uri.toString())) {
			if (preferences.hasAdminApiString()) {
				// In admin mode, the stand's scheme, host and port replace the link's
				Uri standUri = Uri.parse(preferences.getAdminWebUrl());
				uri = uri.buildUpon().scheme(standUri.getScheme()).encodedAuthority(standUri.getEncodedAuthority()).build();
			}
			webView.loadUrl(uri.toString());
		}
	}

	/**
	 * Created at the end of onCreate and used by both review methods.
	 */
	ReviewManager reviewManager;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Order matters below: preferences, URL patterns and views must be set before
		// configureWebView and the first load, because routing and the clients read them.
		setContentView(R.layout.activity_web_view);

		webViewVersion = WebViewHelper.INSTANCE.getWebViewVersion(getPackageManager());
		if (webViewVersion != null) {
			Crashlytics.setString("web_view_ver", webViewVersion);
		}

		connectivityReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent)
			{
				// Only changes are reported, so repeated broadcasts with the same state send
				// nothing.
				boolean isOnline = ConnectionUtil.isConnected(context);
				if (isOnline != online) {
					online = isOnline;
					sendConnectionState(isOnline);
				}
			}
		};

		LocationServices.getFusedLocationProviderClient(this);
		progressDialog = new ProgressDialog(this);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setCancelable(false);

		preferences = AppPreferences.getInstance();
		urlPatterns = preferences.getUrlPatterns();
		progressBar = findViewById(R.id.progress);
		errorLayout = findViewById(R.id.error_layout);
		retryButton = findViewById(R.id.error);
		webView = findViewById(R.id.webview);

		configureWebView();

		// Loaded before intents are handled; a push or deep link load afterwards replaces the home
		// page.
		webView.loadUrl(getHomeUrl());

		retryButton.setOnClickListener(v -> webView.reload());

		if (getResources().getBoolean(R.bool.only_portrait)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		ViewModelProvider.Factory factory = Injection.createBillingFactory(this);
		billingViewModel = ViewModelProviders.of(this, factory).get(BillingViewModel.class);

		//Observing Sku's
		billingViewModel.getSkuDetails().observe(this, skuDetailsList -> {
			// Every emission refills the map and, while skusCallbackId is set, answers that same
			// id again.
			if (skuDetailsList != null) {
				ResponseSkus skus = new ResponseSkus();
				for (SkuDetails skuDetail : skuDetailsList) {
					skuDetailsMap.put(skuDetail.getSku(), skuDetail);
					skus.addSku(skuDetail);
				}
				if (!TextUtils.isEmpty(skusCallbackId)) {
					sendRequestResult(skusCallbackId, skus);
				}
			}
		});

		//Observing Statuses
		billingViewModel.getStatus().observe(this, billingStatus -> {
			if (billingStatus == null) {
				return;
			}
			String message = billingStatus.getState() + " " + billingStatus.getMessage();
			Log.d(TAG, "onActivityCreated: " + message);
			switch (billingStatus.getState()) {
				case PROCESSING:
					showCheckingPayment();
					break;
				case SUCCESS:
					dismissProgressDialog();
					onPurchaseSuccess(billingStatus.getPurchase());
					sendRequestResultMap(purchaseCallbackId, new HashMap<String, String>());
					break;
				case ERROR:
					dismissProgressDialog();
					sendErrorResult(skusCallbackId, billingStatus.getMessage());
					sendErrorResult(newInvoiceCallbackId, billingStatus.getMessage());
					sendErrorResult(purchaseCallbackId, billingStatus.getMessage());
					// All three ids are cleared so later statuses do not answer requests that
					// already failed.
					skusCallbackId = newInvoiceCallbackId = purchaseCallbackId = null;
					break;
				case USER_CANCELED:
					String errorMessage = billingStatus.getMessage();
					if (!TextUtils.isEmpty(errorMessage)) {
						// A user cancel is reported only when it carries a message; the page is
						// not answered here.
						ServerLogger.report(String.format("Error purchasing. Result failed: %s", errorMessage));
					}
					break;
				case NETWORK_ERROR:
					dismissProgressDialog();
					ToastHelper.show(AppWebActivity.this, R.string.purchase_process_network_error);
					break;
			}
		});

		//Observing new purchases after buy UI task finish
		billingViewModel.getPurchaseUpdates().observe(this, pair -> {
			Log.d(TAG, "newInvoice: " + pair + " callback: " + newInvoiceCallbackId);
			// The pair holds the invoice id and the purchase. It is forwarded only while a page
			// purchase is pending, and the id is not cleared after sending.
			if (newInvoiceCallbackId != null) {
				Purchase purchase = pair.getSecond();
				sendPurchaseResult(newInvoiceCallbackId, pair.getFirst(), purchase);
			}
		});

		//Observing purchases from in-app
		billingViewModel.getConsumedPurchases().observe(this, pair -> {
			Log.d(TAG, "unprocessedPayments: " + pair);
			// Purchases reported by the billing layer outside a page request reach the page as
			// "unprocessed_payment" events.
			sendUnprocessedPayment(pair.getFirst(), pair.getSecond());
		});

		billingViewModel.getGpsLocation().observe(this, pair -> {
			// Answers the last getLocation caller, together with the current permission and
			// location-setting states.
			if (pair != null && pair.second != null) {
				boolean permissionDenied = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
						&& ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED;
				boolean shouldShowRequestPermission = PermissionUtils.shouldShowRationale(this, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
				boolean isLocationEnabled = AndroidUtils.isLocationEnabled(this);
				sendLocationResult(locationCallbackId, pair.second, !permissionDenied, shouldShowRequestPermission, isLocationEnabled);
			}
		});

		// A push intent that loads a WebView URL takes precedence; otherwise the same intent is
		// tried as a deep link.
		if (!handleExternalIntent(getIntent(), true)) {
			handleDeepLink(getIntent());
		}

		reviewManager = ReviewManagerFactory.create(this);
	}

	public void launchInAppReviewFlow(ReviewInfo reviewInfo)
	{
		Log.d(TAG, "-------------> launchInAppReviewFlow()");
		// A null ReviewInfo does nothing, and the page then receives no review event.
		if (reviewInfo != null) {
			Task<Void> flow = reviewManager.launchReviewFlow(this, reviewInfo);

			// The page is told the review succeeded once the flow completes
			flow.addOnCompleteListener(task -> {
				sendInAppReviewResult(true);
			});
		}
	}

	public void requestLocation(String callbackId)
	{
		locationCallbackId = callbackId;
		// The fix is sent by the getGpsLocation observer in onCreate, which answers
		// locationCallbackId.
		billingViewModel.reload();
	}

	public void sendLocationResult(String callbackId, Location location, Boolean permissionRequired, Boolean isShouldShowRequestPermission, Boolean isLocationEnabled)
	{
		// Null arguments leave their keys out. For example, granted permission, location on and a
		// fix give {"permission":"granted","settings":"enabled","latitude":..,"longitude":..},
		// while the settings return sends only "settings".
		Map<String, Object> map = new HashMap<>();
		if (permissionRequired != null) {
			map.put("permission", permissionRequired ? "granted" : "denied");
		}
		if (isShouldShowRequestPermission != null) {
			map.put("shouldShowRequestPermission", isShouldShowRequestPermission);
		}
		if (isLocationEnabled != null) {
			map.put("settings", isLocationEnabled ? "enabled" : "disabled");
		}
		if (location != null) {
			map.put("latitude", location.getLatitude());
			map.put("longitude", location.getLongitude());
		}
		// Posted to the main thread because callers include bridge methods.
		runOnUiThread(() -> sendRequestResultMap(callbackId, map));
	}

	public void requestNotificationState(String callbackId)
	{
		FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(task -> {
			NotificationManagerCompat notificationManager = NotificationManagerCompat.from(AppWebActivity.this);
			Map<String, String> map = new HashMap<>();
			// Disabled notifications are reported as "default", never "denied". The token is null
			// when the instance-id task fails.
			map.put("permission", notificationManager.areNotificationsEnabled() ? "granted" : "default");
			map.put("deviceToken", task.isSuccessful() ? task.getResult().getToken() : null);
			AppWebActivity.this.sendRequestResultMap(callbackId, map);
		});
	}

	@Override
	protected void onDestroy()
	{
		Log.d(TAG, "----------> ChangeActivityState: onDestroy()");
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(
			int requestCode, int resultCode,
			Intent data)
	{
		Log.d(TAG, "----------> onActivityResult() requestCode = " + requestCode + " | resultCode = " + resultCode + " | data = " + data);
		if (requestCode == REQUEST_INPUT_FILE) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				Log.d(TAG, "onActivityResult REQUEST_INPUT_FILE: API >= 21 ");
				if (filePathCallbacks != null) {
					Uri[] uris = null;
					// A cancelled chooser leaves uris null, and passing null tells the WebView the
					// chooser closed without a file.
					if (resultCode == Activity.RESULT_OK) {
						if (data != null && data.getData() != null) {
							String dString = data.getDataString();
							if (dString != null) {
								uris = new Uri[]{Uri.parse(dString)};
							}
						}
						else {
							// Camera captures return no data, so the prepared photo URI is the
							// result.
							if (photoPath != null) {
								uris = new Uri[]{Uri.parse(photoPath)};
							}
						}
					}
					filePathCallbacks.onReceiveValue(uris);
					// Cleared so the next onShowFileChooser does not cancel an already answered
					// callback.
					filePathCallbacks = null;
					return;
				}
			}
			else {
				Log.d(TAG, "onActivityResult REQUEST_INPUT_FILE: API < 21 ");
				if (fileCallback != null) {
					Uri uri = (data != null && resultCode == Activity.RESULT_OK) ? data.getData() : null;
					fileCallback.onReceiveValue(uri);
					fileCallback = null;
					return;
				}
			}
		}
		else if (requestCode == REQUEST_NOTIFICATION_PERMISSIONS) {
			requestNotificationState(pendingPermissionCallback);
			return;
		}
		else if (requestCode == REQUEST_SETTINGS) {
			boolean isLocationEnabled = AndroidUtils.isLocationEnabled(this);
			sendLocationResult(settingsCallbackId, null, null, null, isLocationEnabled);
			return;
		}
		// Reached only for an input-file result with no pending callback for the running API path.
		if (requestCode == REQUEST_INPUT_FILE && filePathCallbacks != null) {
			super.onActivityResult(requestCode, resultCode, data);
			return;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed()
	{
		// Back navigates the WebView history first and leaves the activity only when there is
		// none.
		if (webView.canGoBack()) {
			webView.goBack();
		}
		else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		// For an intent arriving at a running activity, push extras become a page event instead of
		// a navigation.
		handleExternalIntent(intent, false);
	}

	@Override
	protected void onPause()
	{
		Log.d(TAG, "----------> ChangeActivityState: onPause()");
		super.onPause();
		webView.onPause();
		// Pairs with the registration in onResume, so the receiver is active only while the
		// activity is resumed.
		unregisterReceiver(connectivityReceiver);
	}

	@SuppressLint("MissingPermission")
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		switch (requestCode) {
			case REQUEST_STORAGE_PERMISSIONS:
				// The storage result is ignored; the page must open the file chooser again after
				// permission is granted.
				break;
			case REQUEST_LOCATION_PERMISSIONS:
				// The permission flag comes from PermissionUtils.isGranted over the grant results
				// and becomes the "permission" field.
				boolean hasAccessFineLocationPermission = PermissionUtils.isGranted(grantResults);
				sendLocationResult(locationPermissionCallbackId, null, hasAccessFineLocationPermission, null, null);
				break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	@Override
	protected void onResume()
	{
		Log.d(TAG, "----------> ChangeActivityState: onResume()");
		super.onResume();
		webView.onResume();
		IntentFilter connectivityFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		// Registered on every resume and removed in onPause.
		registerReceiver(connectivityReceiver, connectivityFilter);
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		// Patterns are fetched only after the stored expiry time has passed; otherwise the
		// patterns loaded in onCreate stay in use.
		if (System.currentTimeMillis() > preferences.getUrlPatternsExpire()) {
			Application.getMyLoveService().getUrlPatterns().enqueue(new Callback<CommandResponse<UrlPatterns>>()
			{
				@Override
				public void onResponse(@NonNull Call<CommandResponse<UrlPatterns>> call, @NonNull Response<CommandResponse<UrlPatterns>> response)
				{
					Log.d(TAG, "onResponse: " + response);
					if (response.body() != null) {
						UrlPatterns data = response.body().getData();
						ErrorApi<Object> error = response.body().getError();
						if (response.isSuccessful() && data != null) {
							urlPatterns = data.getUrlPatterns();
							// Highest priority first; priorities 1, 5, 3 become 5, 3, 1, which is
							// the order resolveUrlType tries them in.
							Collections.sort(urlPatterns, (p1, p2) -> Integer.compare(p2.getPriority(), p1.getPriority()));
							preferences.setUrlPatterns(urlPatterns);
							preferences.setEmbedJs(data.getEmbedJs());
							// The ttl is in seconds, so 3600 gives 3,600,000 ms. A missing ttl
							// expires the patterns at once, and the next onStart fetches again.
							int ttl = response.body().getTtl() != null ? response.body().getTtl() * 1000 : 0;
							preferences.setUrlPatternsExpire(System.currentTimeMillis() + ttl);
						}
						else if (error != null) {
							// Error code 18 triggers the app version check; other errors and
							// network failures keep the current patterns.
							if (error.getCode() == 18) {
								CheckVersionHelper.checkVersion(AppWebActivity.this);
							}
						}
					}
				}

				@Override
				public void onFailure(@NonNull Call<CommandResponse<UrlPatterns>> call, @NonNull Throwable t)
				{
					Log.d(TAG, "onFailure: " + t);
				}
			});
		}
	}

	@Override
	protected void onStop()
	{
		Log.d(TAG, "----------> ChangeActivityState: onStop()");
		super.onStop();
		// Writes the session cookies to storage so they survive process death after the activity
		// stops.
		CookieManager.getInstance().flush();
	}

}
