/*
 * Runs a sign-in inside a WebView with JavaScript on. It loads the base URL plus "oauth/" plus the
 * service, for example "oauth/ok". Every navigation the page makes goes through finishWithCode. A
 * URL with a non-empty "code" query parameter ends the activity with RESULT_OK and the extras
 * "code", "state" and "service". If the user leaves first, no result is set and the caller gets
 * RESULT_CANCELED.
 */
package ru.quavinia.android.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import ru.quavinia.android.Application;

/**
 * Sign-in through a web service ("mr", "ok", "fb", "gp"): opens the site's sign-in page for the
 * service and, once the page comes back with a "code", returns "code", "state" and "service".
 */
public class AuthWebActivity extends AppCompatActivity {

    private static final String EXTRA_SERVICE = "service";

    private String service;

    public static void startForResult(Fragment fragment, String service, int requestCode) {
        Intent intent = new Intent(fragment.requireContext(), AuthWebActivity.class);
        intent.putExtra(EXTRA_SERVICE, service);
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        service = getIntent().getStringExtra(EXTRA_SERVICE);
        WebView webView = new WebView(this);
        setContentView(webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops the WebView from loading a URL that carried the code;
                // returning false lets it load as usual.
                return finishWithCode(Uri.parse(url));
            }
        });
        webView.loadUrl(Application.getBaseUrl() + "oauth/" + service);
    }

    private boolean finishWithCode(Uri uri) {
        // Opaque URIs such as "mailto:x" have no query, and Uri.getQueryParameter throws on them,
        // so they are checked for hierarchy first and count as having no code.
        final String code = uri.isHierarchical() ? uri.getQueryParameter("code") : null;
        if (TextUtils.isEmpty(code)) {
            return false;
        }
        Intent data = new Intent();
        data.putExtra("code", code);
        // The state is null if the returned URL has no "state" parameter; the caller receives it
        // unchanged.
        data.putExtra("state", uri.getQueryParameter("state"));
        data.putExtra("service", service);
        setResult(RESULT_OK, data);
        finish();
        return true;
    }
}
