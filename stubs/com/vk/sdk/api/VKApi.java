// Stand-in for the VK Android SDK (com.vk:androidsdk 1.x), whose served build (1.6.9) is built on the
// old Android support library, which no registry here serves. VK is an outside service:
// the entry to the API method groups.
package com.vk.sdk.api;

import com.vk.sdk.api.methods.VKApiUsers;

public class VKApi {

    public static VKApiUsers users() {
        return new VKApiUsers();
    }
}
