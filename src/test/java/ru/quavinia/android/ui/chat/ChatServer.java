package ru.quavinia.android.ui.chat;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import ru.quavinia.android.Application;
import ru.quavinia.android.database.MyLoveDatabase;
import ru.quavinia.android.repository.MessagesRepository;
import ru.quavinia.android.repository.UserRepository;
import ru.quavinia.android.repository.UtilRepository;
import ru.quavinia.android.service.MyLoveRequestManager;
import ru.quavinia.android.utils.AppPreferences;

import server.StubServer;

/** The chat tests' server stand-in, the signed-in app and a second user's view of the server. */
final class ChatServer {

    final StubServer server = StubServer.start(0);

    /** Points the app at the server (as Application does with the admin API string) and signs in. */
    ChatServer signIn(String login, String password) {
        // Singletons made by an earlier test keep that test's server and stored data.
        for (Class<?> c : new Class<?>[]{MessagesRepository.class, UtilRepository.class, UserRepository.class, MyLoveDatabase.class, MyLoveRequestManager.class}) {
            try {
                java.lang.reflect.Field f = c.getDeclaredField("instance");
                f.setAccessible(true);
                f.set(null, null);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }
        AppPreferences prefs = AppPreferences.getInstance();
        prefs.setAdminApiString("http://127.0.0.1:" + server.port());
        Application app = ApplicationProvider.getApplicationContext();
        app.onCreate();
        JsonObject auth = get(null, "login", "login=" + login + "&password=" + password);
        prefs.setCookie(auth.get("cookie").getAsString());
        prefs.setMuid(auth.get("muid").getAsString());
        prefs.setLogin(login);
        prefs.setAuthorized(true);
        return this;
    }

    /** A session of another user, for looking at the server as that user. */
    String session(String login, String password) {
        return get(null, "login", "login=" + login + "&password=" + password).get("cookie").getAsString();
    }

    /** GET /1/method?query as the session's user; the answer's data. */
    JsonObject get(String session, String method, String query) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + "/1/" + method + "?" + query).openConnection();
            if (session != null) c.setRequestProperty("Cookie", "MLSID=" + session);
            try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A")) {
                JsonObject reply = JsonParser.parseString(s.next()).getAsJsonObject();
                if (!reply.get("success").getAsBoolean()) throw new AssertionError(reply.toString());
                return reply.getAsJsonObject("data");
            }
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    void stop() {
        server.stop();
    }

    /** Runs the main looper until the condition holds (10 s at most). */
    static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
