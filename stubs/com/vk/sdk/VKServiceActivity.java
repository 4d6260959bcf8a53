// Stand-in for the VK Android SDK (com.vk:androidsdk 1.x), whose served build (1.6.9) is built on the
// old Android support library, which no registry here serves. VK sign-in is an outside service:
// this sign-in screen has no VK page to show, so it closes at once as cancelled. Needs a manifest
// entry, as the real SDK's does.
package com.vk.sdk;

import android.app.Activity;
import android.os.Bundle;

public class VKServiceActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
