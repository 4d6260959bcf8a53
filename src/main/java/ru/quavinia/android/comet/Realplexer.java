/*
 * Runs one long-poll loop against the comet endpoint. subscribe adds a name to the shared channel
 * list and restarts the loop with a copy of it; disconnect stops the loop and empties the list.
 * The loop runs on a daemon thread, asks for events after the last cursor, and hands each event to
 * dispatch. dispatch routes chat messages, typing states and counter updates. The object's monitor
 * guards channels, pollThread and currentCall, and the loop records each call under that same
 * lock.
 */
package ru.quavinia.android.comet;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import ru.quavinia.android.Application;
import ru.quavinia.android.Injection;
import ru.quavinia.android.comet.vo.CometMessage;
import ru.quavinia.android.utils.AppPreferences;
import ru.quavinia.android.vo.Counter;

/**
 * The real-time channel: long-polls the server's comet endpoint for the subscribed channels and
 * hands each event on. On "chat_chat_command_…" a new message goes to MessagesRepository and a
 * typing state to the chat screen's broadcast; on "notify_…" new counters go to the counters
 * table (which the tab badges read).
 */
public class Realplexer {

    /**
     * Also used as the name of the poll thread.
     */
    private static final String TAG = "Realplexer";

    /**
     * A receiver gets typing events only if it registers for exactly this action string.
     */
    private static final String TYPING_ACTION = "ru.quavinia.android.fragments.MessagesChatFragment.CONTACT_IS_TYPING_STATE";

    /**
     * Seconds the server holds a poll open while nothing happens.
     */
    private static final int POLL_TIMEOUT = 25;

    /**
     * Counter ids by name; "cash" is the id the coins screen stores.
     */
    private static final String[] COUNTERS = {"guests", "messages", "cash"};

    /**
     * Set once by getInstance and kept for the life of the process.
     */
    private static Realplexer instance;

    /** Polling runs and there are subscriptions: both from the first subscription until disconnect. */
    private static volatile boolean subscribed;

    /**
     * The application context, so the static instance does not keep an activity alive.
     */
    private final Context context;

    /**
     * A 40-second read timeout (25 + 15), so a poll the server holds open for the full 25 seconds
     * finishes before the client gives up.
     */
    private final OkHttpClient client = new OkHttpClient.Builder()
            .readTimeout(POLL_TIMEOUT + 15, TimeUnit.SECONDS)
            .build();

    /**
     * A separate Gson with snake_case naming, used only to turn message events into CometMessage.
     */
    private final Gson gson = new GsonBuilder()
            .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
            .create();

    /**
     * Every channel subscribed since the last disconnect, with no duplicates; poll threads read
     * copies, never this list.
     */
    private final List<String> channels = new ArrayList<>();

    /**
     * The running loop thread; null when no loop is running.
     */
    private Thread pollThread;

    /**
     * The request the current loop is blocked on, kept so that stopPolling can cancel it.
     */
    private Call currentCall;

    private Realplexer(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Synchronized so that concurrent first calls build only one instance; the context passed on
     * later calls is ignored.
     */
    public static synchronized Realplexer getInstance(Context context) {
        if (instance == null) {
            instance = new Realplexer(context);
        }
        return instance;
    }

    /**
     * True while polling runs.
     */
    public static boolean isConnected() {
        // Reads the same volatile flag as isSubscribed; subscribe sets it and disconnect clears
        // it.
        return subscribed;
    }

    /**
     * True from the first subscription until disconnect.
     */
    public static boolean isSubscribed() {
        return subscribed;
    }

    /**
     * Adds a channel and (re)starts polling. A channel that is not taken as is gets the own user
     * id appended, e.g. "notify_" becomes "notify_7".
     */
    public synchronized void subscribe(String channel, boolean asIs) {
        // With asIs true the name is used unchanged, so a full channel name can be given directly.
        String name = asIs ? channel : channel + AppPreferences.getInstance().getUserId();
        // Subscribing to the same name again adds nothing, but the loop is still restarted below.
        if (!channels.contains(name)) {
            channels.add(name);
        }
        subscribed = true;
        // Interrupts the old loop and cancels its call before the new thread starts, so the new
        // channel list takes effect at once.
        stopPolling();
        // A copy, so the loop can read it without the lock while later subscribes change channels.
        final List<String> polled = new ArrayList<>(channels);
        pollThread = new Thread(() -> poll(polled), TAG);
        // A daemon thread does not keep the process from exiting.
        pollThread.setDaemon(true);
        pollThread.start();
    }

    /**
     * Stops polling and forgets the channels.
     */
    public synchronized void disconnect() {
        // Stops the loop first, so it is not left polling the channels that are being cleared.
        stopPolling();
        channels.clear();
        subscribed = false;
    }

    /**
     * Called only from subscribe and disconnect, which hold the monitor. The interrupt ends the
     * loop at its next check or during its sleep; the cancel makes a blocked execute fail, so the
     * catch sees isCanceled and returns.
     */
    private void stopPolling() {
        if (pollThread != null) {
            pollThread.interrupt();
            pollThread = null;
        }
        if (currentCall != null) {
            currentCall.cancel();
            currentCall = null;
        }
    }

    /**
     * Loops until interrupted. Each pass sends one request, takes the new cursor from the reply
     * and dispatches the reply's events in order. Any failure leads to a 5-second pause and a
     * retry with the same since.
     */
    private void poll(List<String> polled) {
        Thread me = Thread.currentThread();
        // The first request of each loop sends no "since"; later requests send the cursor of the
        // last successful reply.
        String since = null;
        while (!me.isInterrupted()) {
            // The request asks for base URL + "comet" with all channels joined by commas into one
            // "channels" parameter, and "timeout" set to 25.
            HttpUrl.Builder url = HttpUrl.get(Application.getBaseUrl()).newBuilder()
                    .addPathSegment("comet")
                    .addQueryParameter("channels", TextUtils.join(",", polled))
                    .addQueryParameter("timeout", String.valueOf(POLL_TIMEOUT));
            if (since != null) {
                url.addQueryParameter("since", since);
            }
            Call call;
            // The interrupt check and the recording of the call happen under the lock that
            // stopPolling holds. So either stopPolling sees this call and cancels it, or this
            // thread sees the interrupt and returns before opening it.
            synchronized (this) {
                if (me.isInterrupted()) {
                    return;
                }
                call = client.newCall(new Request.Builder().url(url.build()).build());
                currentCall = call;
            }
            // try-with-resources closes the response and its body on every path.
            try (Response response = call.execute()) {
                ResponseBody body = response.body();
                // A non-2xx status or a missing body is turned into an IOException, so it is
                // retried like a network error.
                if (!response.isSuccessful() || body == null) {
                    throw new IOException("HTTP " + response.code());
                }
                // The reply must be an object with a string "cursor" and an "events" array of
                // {channel, data}. Missing or malformed parts throw a RuntimeException, which the
                // catch handles the same way.
                JsonObject reply = JsonParser.parseString(body.string()).getAsJsonObject();
                // The cursor is stored before the events are dispatched. If one event throws, the
                // rest of this reply is skipped, and the next poll still starts after this reply's
                // cursor.
                since = reply.get("cursor").getAsString();
                for (JsonElement event : reply.getAsJsonArray("events")) {
                    JsonObject e = event.getAsJsonObject();
                    dispatch(e.get("channel").getAsString(), e.getAsJsonObject("data"));
                }
            } catch (IOException | RuntimeException e) {
                // An interrupt or a canceled call means stopPolling ended this loop, so it exits
                // without logging.
                if (me.isInterrupted() || call.isCanceled()) {
                    return;
                }
                Log.w(TAG, "poll failed, retrying", e);
                try {
                    // An interrupt during the pause ends the loop at once instead of after the 5
                    // seconds.
                    Thread.sleep(5000);
                } catch (InterruptedException interrupted) {
                    return;
                }
            }
        }
    }

    private void dispatch(String channel, JsonObject data) {
        // A missing command becomes "", which matches none of the branches below, so the event is
        // ignored.
        String command = data.has("command") ? data.get("command").getAsString() : "";
        // Prefix match: any channel that starts with this prefix is treated as a chat channel.
        if (channel.startsWith("chat_chat_command_")) {
            if (command.equals("message")) {
                Injection.createMessagesRepository().handleIncomingMessage(gson.fromJson(data, CometMessage.class));
            } else if (command.equals("typing")) {
                // The event's "contact_id" goes into the "userLogin" extra, and a missing "status"
                // is sent as 0. setPackage delivers the broadcast only to this app.
                context.sendBroadcast(new Intent(TYPING_ACTION)
                        .setPackage(context.getPackageName())
                        .putExtra("userLogin", data.get("contact_id").getAsString())
                        .putExtra("typing_state", data.has("status") ? data.get("status").getAsInt() : 0));
            }
        } else if (channel.startsWith("notify_") && (command.equals("counters") || command.equals("cash"))) {
            // The array index is the counter id: guests 0, messages 1, cash 2. For example,
            // {"command":"counters","messages":3} saves Counter(1, "messages", 3) and leaves the
            // other two counters as stored.
            for (int id = 0; id < COUNTERS.length; id++) {
                if (data.has(COUNTERS[id])) {
                    Injection.createCounterRepository().saveCounter(new Counter(id, COUNTERS[id], data.get(COUNTERS[id]).getAsInt()));
                }
            }
        }
    }
}
