// Stand-in for the VK Android SDK (com.vk:androidsdk 1.x), whose served build (1.6.9) is built on the
// old Android support library, which no registry here serves. VK sign-in is an outside service:
// trackers are registered, but as no token is ever issued here, none changes.
package com.vk.sdk;

public abstract class VKAccessTokenTracker {

    private boolean tracking;

    public abstract void onVKAccessTokenChanged(VKAccessToken oldToken, VKAccessToken newToken);

    public void startTracking() {
        if (!tracking) {
            tracking = true;
            VKSdk.addVKTokenTracker(this);
        }
    }
}
