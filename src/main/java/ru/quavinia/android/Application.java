/*
 * Sets up process-wide services when the app starts. In onCreate it initializes analytics, crash
 * reporting, remote config, preferences and VK login, then builds the Retrofit API interfaces, the
 * service client and the database and keeps them in static fields. Other classes reach these
 * through the static getters, which return null until onCreate has run. The base URL comes from
 * getBaseUrl, so an admin API string saved in preferences points every client built here at
 * another server and turns on sandbox mode.
 */
package ru.quavinia.android;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import androidx.multidex.MultiDex;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.FirebaseApp;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKAccessTokenTracker;
import com.vk.sdk.VKSdk;

import retrofit2.Retrofit;

import ru.damochka.android.R;
import ru.quavinia.android.analytic.ApplicationAnalytics;
import ru.quavinia.android.analytic.YandexMetricaHelper;
import ru.quavinia.android.api.MyLoveService;
import ru.quavinia.android.api.model.BillingModelApi;
import ru.quavinia.android.api.model.CashModelApi;
import ru.quavinia.android.api.model.DataModelApi;
import ru.quavinia.android.api.model.InfoModelApi;
import ru.quavinia.android.api.model.SearchModelApi;
import ru.quavinia.android.api.model.UserModelApi;
import ru.quavinia.android.api.model.UtilModelApi;
import ru.quavinia.android.api.rest.RetrofitClient;
import ru.quavinia.android.data.DataManager;
import ru.quavinia.android.database.MyLoveDatabase;
import ru.quavinia.android.firebase.AnalyticsUtils;
import ru.quavinia.android.firebase.RemoteConfigUtils;
import ru.quavinia.android.service.MyLoveRequestManager;
import ru.quavinia.android.utils.AppPreferences;
import ru.quavinia.android.utils.AppViewsHelper;
import ru.quavinia.android.utils.HttpsTrustManager;
import ru.quavinia.android.utils.I18n;
import ru.quavinia.android.utils.ToastHelper;

public class Application extends android.app.Application {

    /**
     * Uses the default host unless preferences hold an admin API string. That string loses all
     * trailing slashes and exactly one is added back, so a value ending in "//" ends in a single
     * "/", as Retrofit base URLs require. AppPreferences.init must have run first.
     */
    public static String getBaseUrl() {
        String baseUrl = "https://api.dating.example";

        if (AppPreferences.getInstance().getAdminApiString() != null) {
            baseUrl = AppPreferences.getInstance().getAdminApiString().replaceAll("/+$", "");
        }

        return baseUrl + "/";
    }

    /**
     * These fields are assigned only in onCreate and stay null before it.
     */
    private static UtilModelApi utilModelApi;
    private static InfoModelApi infoModelApi;
    private static UserModelApi userModelApi;
    private static CashModelApi cashModelApi;
    private static SearchModelApi searchModelApi;

    private static MyLoveDatabase database;
    private static MyLoveService myLoveService;
    private static DataManager dataManager;

    /**
     * Throws ClassCastException if the activity's application object is not this class.
     */
    public static Application fromActivity(Activity activity) {
        return ((Application) activity.getApplication());
    }

    public static CashModelApi getCashModelApi() {
        return cashModelApi;
    }

    public static DataManager getDataManager() {
        return dataManager;
    }

    public static InfoModelApi getInfoModelApi() {
        return infoModelApi;
    }

    public static MyLoveService getMyLoveService() {
        return myLoveService;
    }

    @Deprecated
    public static SearchModelApi getSearchModelApi() {
        return searchModelApi;
    }

    public static UserModelApi getUserModelApi() {
        return userModelApi;
    }

    public static UtilModelApi getUtilModelApi() {
        return utilModelApi;
    }

    /**
     * @return Database
     */
    public static MyLoveDatabase getDatabase() {
        return database;
    }

    @Override
    protected void attachBaseContext(Context base) {
        // MultiDex is installed here, before onCreate, so classes from secondary dex files can
        // load during the rest of startup.
        super.attachBaseContext(base);
        // multidex support
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        YandexMetricaHelper.activate(this, "YOUR_APPMETRICA_API_KEY");
        // FirebaseApp is initialized before Crashlytics, analytics and remote config are set up on
        // the following lines.
        FirebaseApp.initializeApp(this);

        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
        AnalyticsUtils.init(this);
        RemoteConfigUtils.setupRemoteConfig();

        // Preferences must be ready before DataManager below and before getBaseUrl reads the admin
        // API string.
        AppPreferences.init(this.getApplicationContext());
        AppViewsHelper.init(this.getApplicationContext());

        dataManager = new DataManager(AppPreferences.getInstance());

        // VKontakte login
        accessTokenTracker.startTracking();
        VKSdk.initialize(this.getApplicationContext());

        // Sandbox mode depends on the same admin API string that getBaseUrl uses, and its trust
        // setup runs before either Retrofit client is built.
        if (AppPreferences.getInstance().hasAdminApiString()) {
            Crashlytics.log(Log.WARN, "Application", "Sandbox mode");
            HttpsTrustManager.installDefaultTrust();
        }

        // The model API interfaces share this one Retrofit client, while MyLoveService comes from
        // a separately built service client with the same base URL.
        Retrofit retrofit = RetrofitClient.createApiClient(this, getBaseUrl());

        /* добавляем API */
        utilModelApi = retrofit.create(UtilModelApi.class);
        infoModelApi = retrofit.create(InfoModelApi.class);
        userModelApi = retrofit.create(UserModelApi.class);
        cashModelApi = retrofit.create(CashModelApi.class);
        DataModelApi dataModelApi = retrofit.create(DataModelApi.class);
        searchModelApi = retrofit.create(SearchModelApi.class);
        BillingModelApi billingModelApi = retrofit.create(BillingModelApi.class);
        myLoveService = RetrofitClient.createServiceClient(this, getBaseUrl()).create(MyLoveService.class);

        database = MyLoveDatabase.getInstance(this);

        I18n.init(this);

        ApplicationAnalytics.init(this);

        MyLoveRequestManager.init(getApplicationContext());
    }

    /**
     * Created together with the Application object, before onCreate starts tracking. When the new
     * token is null it shows the VK auth-canceled message as a toast.
     */
    VKAccessTokenTracker accessTokenTracker = new VKAccessTokenTracker() {
        @Override
        public void onVKAccessTokenChanged(VKAccessToken oldToken, VKAccessToken newToken) {
            if (newToken == null) {
                String message = Application.this.getResources().getString(R.string.vk_auth_canceled);
                ToastHelper.show(getApplicationContext(), message);
            }
        }
    };

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

}
