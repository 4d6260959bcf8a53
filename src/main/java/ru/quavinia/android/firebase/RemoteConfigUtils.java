/*
 * Configures and refreshes Firebase Remote Config. setupRemoteConfig installs the settings and the
 * in-app default values, so it belongs before fetchRemoteConfig. On success, the fetch activates
 * the new values and then asks the network repository to reload its hosts.
 */
package ru.quavinia.android.firebase;

import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import ru.damochka.android.R;
import ru.quavinia.android.Injection;
import ru.quavinia.android.log.LogUtils;

public class RemoteConfigUtils {

    public static void setupRemoteConfig() {
        FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(false)
                .build();
        remoteConfig.setConfigSettings(configSettings);
        remoteConfig.setDefaults(R.xml.remote_config_defaults);
    }

    public static void fetchRemoteConfig() {
        final FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        // In seconds: values fetched within the last 1800 seconds (30 minutes) are served from
        // cache instead of through a new request.
        final long cacheExpiration = 1800L;
        Task<Void> task = remoteConfig.fetch(cacheExpiration);
        task.addOnCompleteListener(completedTask -> {
            if (completedTask.isSuccessful()) {
                // Fetched values take effect only after activation, so loadHosts below sees the
                // new config.
                remoteConfig.activateFetched();
                Injection.createNetworkRepository().loadHosts();
            }
        });
        // A failed fetch also reaches the complete listener above, where isSuccessful is false, so
        // only this listener logs it.
        task.addOnFailureListener(e -> LogUtils.logExceptionWithValue(e, "CACHE_EXPIRATION_SECONDS", cacheExpiration));
    }
}
