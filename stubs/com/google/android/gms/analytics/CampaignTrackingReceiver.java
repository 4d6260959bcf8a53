// Stand-in for Google Analytics v4 (com.google.android.gms.analytics): play-services-analytics
// 17.0.0 ships its classes in play-services-analytics-impl, which no registry here serves. There is
// no analytics backend here: no hit is sent or recorded.
// The install campaign in the referrer is not kept.
package com.google.android.gms.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class CampaignTrackingReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
