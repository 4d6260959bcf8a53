// Stand-in for the VK Android SDK (com.vk:androidsdk 1.x), whose served build (1.6.9) is built on the
// old Android support library, which no registry here serves. VK is an outside service:
// the error of a sign-in or a request.
package com.vk.sdk.api;

public class VKError {

    public static final int VK_CANCELED = -102;
    public static final int VK_REQUEST_NOT_PREPARED = -103;

    public int errorCode;
    public String errorReason;

    public VKError(int errorCode) {
        this.errorCode = errorCode;
    }
}
