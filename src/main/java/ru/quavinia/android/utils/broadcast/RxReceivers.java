/*
 * Wraps broadcast registration in an Observable. Each subscription registers its own receiver on
 * the application context, emits every matching intent, and unregisters that receiver when
 * disposed.
 */
package ru.quavinia.android.utils.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * Broadcasts matching a filter as an Observable: the receiver is registered on subscribe and
 * unregistered on dispose.
 */
public final class RxReceivers {

    private RxReceivers() {
    }

    public static Observable<Intent> fromIntentFilter(IntentFilter filter, Context context) {
        // The application context keeps the receiver independent of any activity's lifecycle.
        final Context appContext = context.getApplicationContext();
        // The subscribeOn below makes this registration run on the main thread.
        return Observable.<Intent>create(emitter -> {
            BroadcastReceiver receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context c, Intent intent) {
                    emitter.onNext(intent);
                }
            };
            // From API 33 the receiver is registered as not exported, so other apps cannot deliver
            // broadcasts to it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                appContext.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                appContext.registerReceiver(receiver, filter);
            }
            emitter.setCancellable(() -> appContext.unregisterReceiver(receiver));
        }).subscribeOn(AndroidSchedulers.mainThread());
    }

    public static Observable<Intent> receive(IntentFilter filter, Context context) {
        // Alias of fromIntentFilter.
        return fromIntentFilter(filter, context);
    }
}
