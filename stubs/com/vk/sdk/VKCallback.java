// Stand-in for the VK Android SDK (com.vk:androidsdk 1.x), whose served build (1.6.9) is built on the
// old Android support library, which no registry here serves. VK sign-in is an outside service:
// the result of a sign-in.
package com.vk.sdk;

import com.vk.sdk.api.VKError;

public interface VKCallback<RESULT> {

    void onResult(RESULT result);

    void onError(VKError error);
}
