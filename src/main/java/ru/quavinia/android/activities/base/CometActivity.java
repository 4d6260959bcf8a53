/*
 * Base activity that ties background work to the visible lifecycle. onResume registers a
 * connectivity broadcast receiver and, for a logged-in user, gets the shared Realplexer instance
 * and subscribes its channels. onPause undoes both by unregistering the receiver and
 * disconnecting. onStart and onStop report activity start and stop to Google Analytics, and
 * setContentView runs a version check for logged-in users once the layout is set.
 */
package ru.quavinia.android.activities.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.analytics.GoogleAnalytics;

import ru.quavinia.android.Application;
import ru.quavinia.android.comet.Realplexer;
import ru.quavinia.android.utils.CheckVersionHelper;
import ru.quavinia.android.utils.network.ConnectionUtil;

public abstract class CometActivity extends AppCompatActivity {

    private Realplexer realplexer;
    /**
     * Registered only between onResume and onPause; each connectivity broadcast calls
     * ConnectionUtil.isConnected with the receiving context.
     */
    private BroadcastReceiver connectionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectionUtil.isConnected(context);
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Pairs with the registerReceiver call in onResume; the helper swallows the
        // RuntimeException that unregisterReceiver throws when the receiver is not registered.
        unregisterConnectionReceiver();

        // realplexer stays null until an onResume runs while logged in, and the static isConnected
        // check skips disconnecting a client that is not connected.
        if (realplexer != null && Realplexer.isConnected()) {
            realplexer.disconnect();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        registerReceiver(connectionReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        if(Application.getDataManager().isLoggedIn()) {
            initRealplexerSettings();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();

        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        if(Application.getDataManager().isLoggedIn()) {
            CheckVersionHelper.checkVersion(this);
        }
    }

    private void unregisterConnectionReceiver() {
        try {
            if (connectionReceiver != null) {
                unregisterReceiver(connectionReceiver);
            }
        } catch (final RuntimeException ignored) {
        }
    }

    private void initRealplexerSettings() {
        // Passes the application context, not the activity, to the shared getInstance.
        realplexer = Realplexer.getInstance(getApplicationContext());
        // Subscribes the three channels only while Realplexer.isSubscribed() returns false; the
        // flag passed is true for the global channel only.
        if (!Realplexer.isSubscribed()) {
            realplexer.subscribe("global", true);
            realplexer.subscribe("notify_", false);
            realplexer.subscribe("chat_chat_command_", false);
        }
    }
}
