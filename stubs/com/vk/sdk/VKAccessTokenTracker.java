// Stand-in for the VK Android SDK (com.vk:androidsdk 1.x), whose served build (1.6.9) is built on the
// old Android support library, which no registry here serves. VK sign-in is an outside service:
// no token is ever issued here, so no tracker ever hears of a change.
package com.vk.sdk;

public abstract class VKAccessTokenTracker {

    public abstract void onVKAccessTokenChanged(VKAccessToken oldToken, VKAccessToken newToken);

    public void startTracking() {
    }
}
