/*
 * Handles an install-referrer broadcast. It reads the referrer query string, stores pid, login and
 * auth values in AppPreferences, and, when login or auth were found, rewrites the intent's
 * referrer with those values blanked. The intent, rewritten or not, then goes to Google's
 * CampaignTrackingReceiver and to YandexMetricaHelper, so after a rewrite neither sees the stored
 * login or auth. JSON and URI errors are logged to Crashlytics, and the broadcast is still
 * forwarded.
 */
package ru.quavinia.android.analytic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.CampaignTrackingReceiver;

import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.utils.AppPreferences;

public class SourceTrackingReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        //parsing login, pid, auth from referrer
        String referrer = intent.getStringExtra("referrer");
        if (!TextUtils.isEmpty(referrer)) {
            AppPreferences prefs = AppPreferences.getInstance();

            try {
                // encodedQuery treats the referrer as an already-encoded query, so
                // getQueryParameter decodes values, e.g. utm_source=a%20b yields "a b".
                Uri uri = new Uri.Builder().encodedQuery(referrer).build();

                String valuePid = uri.getQueryParameter("utm_source");
                if (valuePid != null) {
                    prefs.setPid(valuePid);
                }

                boolean needUpdateReferrer = false;
                String valueContent = uri.getQueryParameter("utm_content");
                // A pid inside utm_content is written after utm_source, so it overrides it:
                // utm_source=x with utm_content={"pid":"y"} leaves pid y.
                if (valueContent != null) {
                    JSONObject infoObj = new JSONObject(valueContent);
                    if (infoObj.has("pid")) {
                        String valueForPid = infoObj.getString("pid");
                        prefs.setPid(valueForPid);
                    }
                    if (infoObj.has("login")) {
                        String login = infoObj.getString("login");
                        prefs.setLastLogin(login);
                        needUpdateReferrer = true;
                    }
                    if (infoObj.has("auth")) {
                        String auth = infoObj.getString("auth");
                        prefs.setAuth(auth);
                        needUpdateReferrer = true;
                    }
                }
                // Rebuilds the query key by key; for a repeated key getQueryParameter returns only
                // its first value, and utm_content keeps its other JSON fields with login and auth
                // set to empty strings.
                if (needUpdateReferrer) {
                    Uri.Builder builder = new Uri.Builder();
                    for (String key : uri.getQueryParameterNames()) {
                        String val;
                        if (key.equals("utm_content")) {
                            JSONObject queryInfo = new JSONObject(uri.getQueryParameter(key));
                            if (queryInfo.has("login")) {
                                queryInfo.put("login", "");
                            }
                            if (queryInfo.has("auth")) {
                                queryInfo.put("auth", "");
                            }
                            val = queryInfo.toString();
                        } else {
                            val = uri.getQueryParameter(key);
                        }
                        builder.appendQueryParameter(key, val);
                    }
                    //overwrite referrer without critical param
                    intent.putExtra("referrer", builder.build().getEncodedQuery());
                }
            } catch (JSONException | UnsupportedOperationException e) {
                // On failure the intent keeps its original referrer, while preferences written
                // before the error stay set.
                Crashlytics.setString("REFERRER", "error");
                Crashlytics.logException(e);
            }
        }

        //send to google
        new CampaignTrackingReceiver().onReceive(context, intent);
        //send to yandex
        YandexMetricaHelper.handleReferrer(context, intent);
    }
}
