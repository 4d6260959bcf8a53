/*
 * Receives Firebase Cloud Messaging events and turns each message into either a
 * hosts-configuration update or a system notification. onMessageReceived first offers the message
 * to handleHostsAction. A data payload whose action is "hosts" is parsed with Gson into HostsApi
 * and handed to the network repository, and such a message never produces a notification. Any
 * other message goes to showNotification, which copies the data payload into an intent for
 * AppWebActivity and posts a notification only when the message carries a notification part.
 * onNewToken only logs the token change.
 */
package ru.quavinia.android.fcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;

import java.util.Map;

import ru.damochka.android.R;
import ru.quavinia.android.Injection;
import ru.quavinia.android.ui.AppWebActivity;
import ru.quavinia.android.utils.AppPreferences;
import ru.quavinia.android.utils.ServerLogger;
import ru.quavinia.android.utils.network.CookieUtil;
import ru.quavinia.android.vo.HostsApi;

public class FcmService extends FirebaseMessagingService {

    /**
     * Returns true whenever the action is "hosts", even when the hosts field is empty or fails to
     * parse, so that message is consumed without a notification. Null data, a missing action or
     * any other action value return false.
     */
    private static boolean handleHostsAction(RemoteMessage message) {
        Map<String, String> data = message.getData();
        if (data != null) {
            String action = data.get("action");
            if (action != null) {
                switch (action) {
                    case "hosts":
                        final String hostsJson = data.get("hosts");
                        if (!TextUtils.isEmpty(hostsJson)) {
                            try {
                                HostsApi vo = new Gson().fromJson(hostsJson, HostsApi.class);
                                // Reached only when Gson produced an object without throwing. An
                                // exception from parsing or from applying the hosts is swallowed,
                                // and the method still returns true.
                                Injection.createNetworkRepository().applyHostsApi(vo);
                            } catch (Exception ex) {
                                // a malformed hosts payload is ignored
                            }
                        }
                        return true;
                }
            }
        }
        return false;
    }

    /**
     * @param message FCM message object.
     */
    @Override
    public void onMessageReceived(RemoteMessage message) {
        Crashlytics.log(Log.INFO, FcmService.class.getSimpleName(),  "onMessageReceived");
        if (handleHostsAction(message)) {
            return;
        }
        showNotification(message);
    }

    /**
     * Called if InstanceID token is updated.
     *
     * @param token new fcm token
     */
    @Override
    public void onNewToken(String token) {
        Log.d(FcmService.class.getSimpleName(), "New token: " + token);
        // Reads whether the saved preferences hold full credentials; the result is used only in
        // the log line below.
        boolean isAuthorized = CookieUtil.hasFullCredentials(AppPreferences.getInstance());
        // Logs the token's hashCode rather than the token itself, or "null" when the token is null
        // or empty. For example, a token whose hashCode is 12345 is logged as "token_hash:12345
        // auth:true".
        ServerLogger.log(Log.DEBUG, FcmService.class.getSimpleName(), "onNewToken() " +
                "token_hash:" + (TextUtils.isEmpty(token) ? "null" : token.hashCode()) +
                " auth:" + isAuthorized
        );
    }

    public void showNotification(RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();

        Intent intent = new Intent(this, AppWebActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // Every data entry becomes a string extra under the same key, so AppWebActivity receives
        // the whole payload.
        if (data != null && !data.isEmpty()) {
            for (Map.Entry<String, String> entry : data.entrySet()) {
                intent.putExtra(entry.getKey(), entry.getValue());
            }
        }

        RemoteMessage.Notification notification = remoteMessage.getNotification();

        // Data-only messages have no notification part and end here with nothing shown.
        if (notification != null) {

            // Put after the data loop, so the notification body overrides any data entry that is
            // also named "text".
            intent.putExtra("text", notification.getBody());

            // With request code 0 and FLAG_UPDATE_CURRENT, every notification shares one pending
            // intent whose extras are replaced by the latest message. FLAG_ONE_SHOT lets that
            // intent fire only once.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                    intent,
                    PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            String channelId = getString(R.string.default_notification_channel_id);
            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            NotificationCompat.Builder notificationBuilder =
                    new NotificationCompat.Builder(this, channelId)
                            .setSmallIcon(R.drawable.ic_push)
                            .setColor(getResources().getColor(R.color.ic_push_bkgcolor))
                            .setContentTitle(notification.getTitle())
                            .setContentText(notification.getBody())
                            .setAutoCancel(true)
                            .setSound(defaultSoundUri)
                            .setContentIntent(pendingIntent);

            // Notifications that share the same non-empty tag are grouped; a notification with no
            // tag stays ungrouped.
            if(!TextUtils.isEmpty(notification.getTag())){
                notificationBuilder.setGroup(notification.getTag());
            }

            NotificationManager notificationManager = (NotificationManager)
                                                              getSystemService(Context.NOTIFICATION_SERVICE);

            if (notificationManager != null) {
                // The id is fixed, so each new notification replaces the one posted before it
                // instead of stacking.
                int notificationId = 1;
                try {
                    // Since android Oreo notification channel is needed.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        NotificationChannel channel = new NotificationChannel(channelId,
                                getString(R.string.page_notifications),
                                NotificationManager.IMPORTANCE_DEFAULT);
                        // Runs for every notification; creating a channel whose id already exists
                        // does not add a second channel.
                        notificationManager.createNotificationChannel(channel);
                    }
                    notificationManager.notify(notificationId, notificationBuilder.build());

                } catch (Exception ex) {
                    // Device, payload and sound URI are attached as Crashlytics keys before the
                    // exception is logged, to give the report context. The failure is not
                    // rethrown, and no notification is shown.
                    Crashlytics.setString("device", Build.DEVICE);
                    Crashlytics.setString("data", String.valueOf(data));
                    Crashlytics.setString("push_sound", defaultSoundUri == null ? "_null_" : defaultSoundUri.toString());
                    Crashlytics.logException(ex);
                }
            }
        }
    }
}
