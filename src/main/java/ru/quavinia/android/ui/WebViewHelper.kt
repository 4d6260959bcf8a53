/*
 * Reads the installed WebView package version as "versionName (versionCode)" and caches it for the
 * process. A missing package yields null, which the resolved flag caches as well.
 */
package ru.quavinia.android.ui

import android.content.pm.PackageManager

object WebViewHelper {

    private var resolved = false
    private var cachedVersion: String? = null

    fun getWebViewVersion(packageManager: PackageManager): String? {
        if (resolved) return cachedVersion
        cachedVersion = try {
            val pkg = packageManager.getPackageInfo("com.google.android.webview", 0)
            "${pkg.versionName} (${pkg.versionCode})"
        } catch (e: PackageManager.NameNotFoundException) {
            null
        }
        resolved = true
        return cachedVersion
    }
}
