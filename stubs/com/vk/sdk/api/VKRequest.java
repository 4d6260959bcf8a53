// Stand-in for the VK Android SDK (com.vk:androidsdk 1.x), whose served build (1.6.9) is built on the
// old Android support library, which no registry here serves. VK is an outside service:
// a request needs a VK access token, and none is ever issued here, so it ends in an error on the
// main thread, as the real SDK's callbacks do.
package com.vk.sdk.api;

import android.os.Handler;
import android.os.Looper;

public class VKRequest {

    public final String methodName;
    public int attempts = 1;

    public VKRequest(String methodName, VKParameters parameters) {
        this.methodName = methodName;
    }

    public void executeWithListener(VKRequestListener listener) {
        VKError error = new VKError(VKError.VK_REQUEST_NOT_PREPARED);
        error.errorReason = "Not logged in to VK: " + methodName;
        new Handler(Looper.getMainLooper()).post(() -> listener.onError(error));
    }

    public abstract static class VKRequestListener {

        public void onComplete(VKResponse response) {
        }

        public void attemptFailed(VKRequest request, int attemptNumber, int totalAttempts) {
        }

        public void onError(VKError error) {
        }
    }
}
