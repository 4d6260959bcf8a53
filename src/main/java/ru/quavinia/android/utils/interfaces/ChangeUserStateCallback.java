/*
 * Callback that reports a user's new status, which may be null, together with a ban flag.
 */
package ru.quavinia.android.utils.interfaces;

import org.jetbrains.annotations.Nullable;

public interface ChangeUserStateCallback {

    public abstract void onUserStateChanged(@Nullable String status, boolean isBan);

}
