// Stand-in for the VK Android SDK (com.vk:androidsdk 1.x), whose served build (1.6.9) is built on the
// old Android support library, which no registry here serves. VK is an outside service:
// the answer to a request.
package com.vk.sdk.api;

public class VKResponse {

    public Object parsedModel;
}
