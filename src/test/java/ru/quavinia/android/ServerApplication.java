package ru.quavinia.android;

import ru.quavinia.android.utils.AppPreferences;

import server.StubServer;

/**
 * The app with the server stand-in started on a free loopback port, pointed at it through the admin API
 * and web URLs as the login screen's admin dialog sets them: for the tests and the start command. One
 * server serves a test class: the app's repositories keep the first client they get.
 */
public class ServerApplication extends Application {
    public static StubServer server;

    @Override
    public void onCreate() {
        if (server == null) server = StubServer.start(0);
        String url = "http://127.0.0.1:" + server.port();
        AppPreferences.init(this);
        AppPreferences.getInstance().setAdminApiString(url);
        AppPreferences.getInstance().setAdminWebUrl(url);
        super.onCreate();
    }
}
