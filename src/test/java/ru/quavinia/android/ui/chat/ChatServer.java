package ru.quavinia.android.ui.chat;

import com.google.gson.JsonObject;

import ru.quavinia.android.TestUtil;
import ru.quavinia.android.comet.Realplexer;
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
        TestUtil.restartApp(server, MessagesRepository.class, UtilRepository.class, UserRepository.class, MyLoveDatabase.class, MyLoveRequestManager.class, Realplexer.class);
        AppPreferences prefs = AppPreferences.getInstance();
        JsonObject auth = get(null, "login", "login=" + login + "&password=" + password);
        prefs.setCookie(auth.get("cookie").getAsString());
        prefs.setMuid(auth.get("muid").getAsString());
        prefs.setUserId(auth.get("uid").getAsString());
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
        return TestUtil.get(server, session, method, query);
    }

    void stop() {
        server.stop();
    }
}
