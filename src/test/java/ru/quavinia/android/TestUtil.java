package ru.quavinia.android;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.EditText;

import androidx.lifecycle.LiveData;
import androidx.room.Room;
import androidx.test.core.app.ApplicationProvider;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import ru.damochka.android.R;
import ru.quavinia.android.api.MyLoveService;
import ru.quavinia.android.api.rest.RetrofitClient;
import ru.quavinia.android.database.MyLoveDatabase;
import ru.quavinia.android.ui.login.IndexActivity;
import ru.quavinia.android.utils.AppPreferences;
import ru.quavinia.android.vo.Contact;
import ru.quavinia.android.vo.Login;

import server.StubServer;

/** Helpers of the tests: a fresh database, a client of the stand-in server, a restarted app, waiting. */
public final class TestUtil {

    /**
     * Starts the app again against the server: the singletons given lose the instance an earlier test
     * made (it keeps that test's server and state), the admin API string points at the server.
     */
    public static Application restartApp(StubServer server, Class<?>... singletons) {
        for (Class<?> c : singletons) {
            try {
                Field f = c.getDeclaredField("instance");
                f.setAccessible(true);
                f.set(null, null);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }
        AppPreferences.getInstance().setAdminApiString("http://127.0.0.1:" + server.port());
        Application app = ApplicationProvider.getApplicationContext();
        app.onCreate();
        return app;
    }

    /** GET /1/method?query on the server as the session's user (null: none); the answer's data, which must be a success. */
    public static JsonObject get(StubServer server, String session, String method, String query) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + "/1/" + method + "?" + query).openConnection();
            if (session != null) c.setRequestProperty("Cookie", "MLSID=" + session);
            try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A")) {
                JsonObject reply = JsonParser.parseString(s.next()).getAsJsonObject();
                if (!reply.get("success").getAsBoolean()) throw new AssertionError(reply.toString());
                return reply.getAsJsonObject("data");
            }
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** A server on a free loopback port that answers every request with status and no body, keeping "METHOD uri body" of each. */
    public static HttpServer recorder(int status, List<String> requests) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", exchange -> {
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " "
                    + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            exchange.sendResponseHeaders(status, -1);
            exchange.close();
        });
        http.start();
        return http;
    }

    public static MyLoveDatabase memoryDatabase() {
        return Room.inMemoryDatabaseBuilder(ApplicationProvider.getApplicationContext(), MyLoveDatabase.class)
                .allowMainThreadQueries().build();
    }

    public static Contact contact(String id) {
        return new Contact(id, id, "", "inbox", null, 0, false);
    }

    /** The folders a contact is in, sorted. */
    public static List<String> folders(MyLoveDatabase database, String contactId) {
        List<String> folders = new ArrayList<>();
        try (Cursor cursor = database.query("SELECT folder FROM folders_contacts WHERE contactId = ? ORDER BY folder",
                new Object[]{contactId})) {
            while (cursor.moveToNext()) {
                folders.add(cursor.getString(0));
            }
        }
        return folders;
    }

    /** The app's client of the server, as Application makes it with the admin API string set. */
    public static MyLoveService service(StubServer server) {
        AppPreferences.getInstance().setAdminApiString("http://127.0.0.1:" + server.port());
        return RetrofitClient.createServiceClient(ApplicationProvider.getApplicationContext(),
                AppPreferences.getInstance().getAdminApiString() + "/").create(MyLoveService.class);
    }

    /** Signs in through the service; the session cookie goes to AppPreferences as the app keeps it. */
    public static void login(MyLoveService service, String login, String password) {
        List<ru.quavinia.android.api.Response<Login, ?>> replies = observe(service.login(login, password));
        await(() -> !replies.isEmpty());
        Login session = replies.get(0).getResult();
        AppPreferences.getInstance().setCookie(session.getCookie());
        AppPreferences.getInstance().setMuid(session.getMuid());
    }

    /** Signs in as a user does: through the login screen, which closes once the session is stored. */
    public static void signIn(String login, String password) {
        IndexActivity activity = Robolectric.buildActivity(IndexActivity.class).setup().get();
        // The screen learns the network state from the connectivity broadcast.
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.login_tab).performClick();
        ((EditText) activity.findViewById(R.id.login_login)).setText(login);
        ((EditText) activity.findViewById(R.id.login_password)).setText(password);
        activity.findViewById(R.id.submit_login).performClick();
        await(activity::isFinishing);
    }

    /** Every value the LiveData emits, in order. */
    public static <T> List<T> observe(LiveData<? extends T> liveData) {
        List<T> values = new ArrayList<>();
        liveData.observeForever(values::add);
        return values;
    }

    /** Runs the main looper until the condition holds (10 s at most). */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
