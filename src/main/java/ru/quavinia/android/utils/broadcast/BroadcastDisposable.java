/*
 * Wraps a registered BroadcastReceiver as an RxJava Disposable, so that disposing it unregisters
 * the receiver from the Context it was built with.
 */
package ru.quavinia.android.utils.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;

import io.reactivex.disposables.Disposable;

class BroadcastDisposable implements Disposable {

    private BroadcastReceiver receiver;
    private Context context;
    private boolean disposed = false;

    BroadcastDisposable(BroadcastReceiver receiver, Context context) {
        this.receiver = receiver;
        this.context = context;
    }

    @Override
    public void dispose() {
        // The flag makes dispose idempotent, because unregistering a receiver a second time makes
        // Android throw IllegalArgumentException.
        if (!disposed) {
            context.unregisterReceiver(receiver);
            disposed = true;
        }
    }

    @Override
    public boolean isDisposed() {
        return disposed;
    }
}
