package ru.quavinia.android;

import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.Looper;

import androidx.lifecycle.LiveData;
import androidx.room.Room;
import androidx.test.core.app.ApplicationProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import ru.quavinia.android.api.MyLoveService;
import ru.quavinia.android.api.rest.RetrofitClient;
import ru.quavinia.android.database.MyLoveDatabase;
import ru.quavinia.android.utils.AppPreferences;
import ru.quavinia.android.vo.Contact;
import ru.quavinia.android.vo.Login;

import server.StubServer;

/** Helpers of the data-layer tests: a fresh database, a client of the stand-in server, waiting. */
public final class TestUtil {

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
