/*
 * Robolectric tests for NavigationActivity, the tab screen, signed in against a server started
 * fresh for each test. setUp starts a StubServer on a free port and has TestUtil.restartApp
 * rebuild the listed repositories and Realplexer on it. tearDown disconnects Realplexer, resets
 * RxJava hooks and stops the server, in that order. Most tests sign in through the server's login
 * call, then build the activity with start(), which first drains earlier started intents so
 * started() reports only new screens. started() encodes each intent as a short class name plus
 * tab, mode, confirm or web markers, which the deep-link and push tables compare against.
 */
package ru.quavinia.android.ui.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.quavinia.android.TestUtil.await;

import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;
import androidx.test.core.app.ApplicationProvider;

import com.google.gson.JsonObject;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import q.rorbin.badgeview.QBadgeView;
import ru.damochka.android.R;
import ru.quavinia.android.Application;
import ru.quavinia.android.Injection;
import ru.quavinia.android.TestUtil;
import ru.quavinia.android.activities.QuickAuthActivity;
import ru.quavinia.android.activities.base.CometActivity;
import ru.quavinia.android.comet.Realplexer;
import ru.quavinia.android.repository.MessagesRepository;
import ru.quavinia.android.repository.ReviewRepository;
import ru.quavinia.android.repository.UserRepository;
import ru.quavinia.android.repository.UtilRepository;
import ru.quavinia.android.utils.AppPreferences;
import ru.quavinia.android.utils.DeeplinkProcessor;
import ru.quavinia.android.utils.LinkUtils;
import ru.quavinia.android.utils.VKUtil;
import ru.quavinia.android.vo.Counter;

import server.StubServer;

/** The tab screen as the app starts it, signed in against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class NavigationActivityTest {

    /**
     * The base for deep links in these tests; onlyOwnLinksOfAKnownShapeAreRouted checks that
     * LinkUtils treats this host as its own.
     */
    private static final String SITE = "https://lovesite.example";

    /**
     * The application context is cast to the app's own Application class, which is also used to
     * read shared preferences and started intents.
     */
    private final Application app = ApplicationProvider.getApplicationContext();
    private StubServer server;

    @Before
    public void setUp() {
        // Port 0 lets the system choose a free port, so each test gets its own server.
        server = StubServer.start(0);
        // Repositories made by an earlier test keep that test's server and state.
        TestUtil.restartApp(server, UtilRepository.class, UserRepository.class, MessagesRepository.class, Realplexer.class, ReviewRepository.class);
    }

    @After
    public void tearDown() {
        // Disconnecting comet before the server stops keeps the connection from outliving the
        // test. RxJavaPlugins.reset undoes the scheduler hook set in the bonus test.
        Realplexer.getInstance(app).disconnect();
        RxJavaPlugins.reset();
        server.stop();
    }

    @Test
    public void tabsSwitchAndKeepTheirBackStacks() {
        signIn("alice", "alice-pass");
        NavigationActivity a = start(NavigationActivity.newTabIntent(app, 0));
        // A search screen is pushed onto the first tab's stack before switching tabs.
        host(a).getNavController().navigate(R.id.searchFragment);
        idle();

        a.selectTab(1);
        idle();
        // Each tab has its own NavHostFragment as the primary navigation fragment, with its own
        // graph.
        assertEquals(R.id.nav_guests, host(a).getNavController().getGraph().getId());
        a.selectTab(0);
        idle();
        NavHostFragment search = host(a);
        assertEquals(R.id.nav_search, search.getNavController().getGraph().getId());
        // The pushed entry survives the switch away and back; navigating up then pops it.
        assertEquals(1, search.getChildFragmentManager().getBackStackEntryCount());
        assertTrue(a.onSupportNavigateUp());
        idle();
        assertEquals(0, search.getChildFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void countersPutDotsOnGuestsAndMessagesAndStoreNewGuests() {
        signIn("alice", "alice-pass");
        // Counters are saved before start so the activity reads them at launch: guests 2 and
        // messages 0.
        Injection.createCounterRepository().saveCounter(new Counter(0, "guests", 2));
        Injection.createCounterRepository().saveCounter(new Counter(1, "messages", 0));
        NavigationActivity a = start(NavigationActivity.newTabIntent(app, 0));
        // A dot is text "", so the guests count of 2 shows a dot, while the zero messages count
        // leaves that badge hidden.
        await(() -> "".equals(badge(a, "guestsBadge")));
        assertNull(badge(a, "messagesBadge"));
        // The guests count is written to the app_preferences file under new_guests; the default of
        // -1 would reveal a missing key.
        assertEquals(2, app.getSharedPreferences("app_preferences", 0).getInt("new_guests", -1));

        // The running activity observes later counter updates, so raising messages to 3 shows its
        // dot.
        Injection.createCounterRepository().saveCounter(new Counter(1, "messages", 3));
        await(() -> "".equals(badge(a, "messagesBadge")));
    }

    @Test
    public void aBonusShowsItsMultiplierAndItsDialogOnceWhoseConfirmOpensTheCashScreen() {
        // With the TestScheduler as the computation scheduler, Rx delays advance only when the
        // test moves time forward.
        TestScheduler time = new TestScheduler();
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> time);
        signIn("alice", "alice-pass");
        ActivityController<NavigationActivity> controller = Robolectric.buildActivity(NavigationActivity.class,
                NavigationActivity.newTabIntent(app, 0)).setup();
        NavigationActivity a = controller.get();
        await(() -> "x2".equals(badge(a, "bonusBadge")));
        // Moves time one second per poll until the bonus dialog fragment has been added.
        await(() -> {
            time.advanceTimeBy(1, TimeUnit.SECONDS);
            return bonusDialog(a) != null;
        });
        bonusDialog(a).getView().findViewById(R.id.bonus_confirm).performClick();
        assertEquals(Arrays.asList("CashActivity"), started());

        // Pausing, resuming and moving time 10 s ahead would bring the dialog back if it were not
        // shown only once; the null check below proves it is not.
        controller.pause().resume();
        time.advanceTimeBy(10, TimeUnit.SECONDS);
        idle();
        assertNull(bonusDialog(a));
    }

    @Test
    public void anUnconfirmedRegistrationOpensTheConfirmationForm() {
        signIn("dan", "dan-pass");
        start(NavigationActivity.newTabIntent(app, 0));
        List<String> opened = new ArrayList<>();
        // addAll returns true only when started() gave something, so the opened list accumulates
        // screens across polls until the confirmation form appears.
        await(() -> opened.addAll(started()) && opened.contains("ConfirmationFormActivity"));
    }

    @Test
    public void eachDeepLinkOpensItsScreen() {
        signIn("alice", "alice-pass");
        // The competition path makes the first table row a competition link.
        AppPreferences.getInstance().setCompetitionPath("spring-contest");
        // Each row is a path followed by the screens it should start, in start order.
        String[][] links = {
                {"/bob/spring-contest", "NavigationActivity:2", "ProfileAlienActivity", "CompetitionActivity"},
                {"/confirm/email/111111", "ProfileActivity"},
                {"/confirm/password/222222", "ProfileActivity"},
                {"/confirm/restore/444444", "ProfileActivity"},
                {"/cash/code/upnow?code=COINS100", "ProfileActivity"},
                {"/cash/code/upnow?code=UPNOW", "ProfileActivity:confirm"},
                {"/login?auth_key=key1&back_to=/chat/", "QuickAuthActivity"},
                {"/bob#pay/super", "ProfileActivity", "BuyVipActivityWithHistory"},
                {"/bob", "ProfileAlienActivity"},
                {"/feedback/7", "FeedbackCategoriesActivity"},
                {"/sympathy/received", "NavigationActivity:0", "SympathyListsActivity:1"},
                {"/sympathy/mutual", "NavigationActivity:0", "SympathyListsActivity:2"},
                {"/sympathy/sent", "NavigationActivity:0", "SympathyListsActivity:3"},
                {"/confirm/delete/333333", "IndexActivity"},
        };
        for (String[] link : links) {
            start(new Intent(Intent.ACTION_VIEW, Uri.parse(SITE + link[0])));
            List<String> expected = Arrays.asList(link).subList(1, link.length);
            List<String> opened = new ArrayList<>();
            // Waits until at least as many screens have opened as expected; any extra or
            // misordered one fails the assertEquals.
            await(() -> opened.addAll(started()) && opened.size() >= expected.size());
            assertEquals(link[0], expected, opened);
        }
        // The last row, the delete confirmation, leaves the user signed out and opens
        // IndexActivity.
        assertFalse(Application.getDataManager().isLoggedIn());
    }

    @Test
    public void eachPushPageOpensItsScreen() {
        signIn("alice", "alice-pass");
        String[][] pushes = {
                {"page=search", "NavigationActivity:0"},
                {"page=guests", "NavigationActivity:1"},
                {"page=message", "NavigationActivity:2"},
                {"page=message&login=bob", "NavigationActivity:2", "ChatActivity"},
                {"page=sympathy_received", "NavigationActivity:0", "SympathyListsActivity:1"},
                {"page=sympathy_mutual", "NavigationActivity:0", "SympathyListsActivity:2"},
                {"page=cash", "NavigationActivity:0", "CashActivity"},
                {"page=notification", "NavigationActivity:4"},
                {"scheme=https&domain=lovesite.example&uri=/bob/", "ProfileAlienActivity"},
                {"scheme=https&domain=lovesite.example&uri=/chat/bob/", "NavigationActivity:2", "ChatActivity"},
                {"scheme=https&domain=lovesite.example&uri=/bob/albums/x", "NavigationActivity:0:web"},
        };
        for (String[] push : pushes) {
            // Each push starts from a tab intent; every key=value pair in the row becomes a string
            // extra, so values must contain no '=' or '&'.
            Intent intent = NavigationActivity.newTabIntent(app, 0);
            for (String pair : push[0].split("&")) {
                intent.putExtra(pair.split("=")[0], pair.split("=")[1]);
            }
            start(intent);
            // No await is needed here, because these screens are started during setup and the
            // looper idle in start().
            assertEquals(push[0], Arrays.asList(push).subList(1, push.length), started());
        }
    }

    @Test
    public void theSiteRootFromOutsideAScreenOpensTheTabScreenInANewTask() {
        // Drains leftover intents so the next one read is the deep link's.
        started();
        assertTrue(DeeplinkProcessor.getInstance().handleDeeplink(app, true, Uri.parse(SITE + "/")));
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(NavigationActivity.class.getName(), next.getComponent().getClassName());
        // The flags are compared exactly, so any additional flag fails the test.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, next.getFlags());
    }

    @Test
    public void theConnectionReceiverIsRegisteredWhileTheScreenIsResumed() {
        ActivityController<NavigationActivity> controller = Robolectric.buildActivity(NavigationActivity.class,
                NavigationActivity.newTabIntent(app, 0)).setup();
        // Only receivers declared inside CometActivity are counted, so other receivers for the
        // connectivity action are ignored.
        assertEquals(1, connectionReceivers());
        controller.pause();
        assertEquals(0, connectionReceivers());
        controller.resume();
        assertEquals(1, connectionReceivers());
    }

    private int connectionReceivers() {
        int count = 0;
        for (BroadcastReceiver receiver : shadowOf(app).getReceiversForIntent(new Intent(ConnectivityManager.CONNECTIVITY_ACTION))) {
            // getEnclosingClass matches inner and anonymous receiver classes written in
            // CometActivity.
            if (receiver.getClass().getEnclosingClass() == CometActivity.class) count++;
        }
        return count;
    }

    @Test
    public void onlyOwnLinksOfAKnownShapeAreRouted() {
        signIn("alice", "alice-pass");
        // Links in this group start no screen but show the URI dialog: a foreign host, or the own
        // host with a path of no known shape.
        for (String link : new String[]{"https://lovesite.example.net/bob", SITE + "/alice", SITE + "/confirm/email", SITE + "/sympathy/all"}) {
            NavigationActivity a = start(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
            assertEquals(link, new ArrayList<String>(), started());
            assertNotNull(link, a.getSupportFragmentManager().findFragmentByTag("URI_DIALOG_TAG"));
        }
        // These links start nothing and show no dialog either.
        for (String link : new String[]{SITE + "/confirm/other/123", SITE + "/login"}) {
            NavigationActivity a = start(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
            assertEquals(link, new ArrayList<String>(), started());
            assertNull(link, a.getSupportFragmentManager().findFragmentByTag("URI_DIALOG_TAG"));
        }
        assertTrue(LinkUtils.isOwnLink(Uri.parse("https://m.lovesite.example/chat/")));
        assertFalse(LinkUtils.isOwnLink(Uri.parse("https://notlovesite.example/chat/")));
        // parseParams returns query values decoded, then fragment values, in order: "A%20B"
        // becomes "A B", then "1" and "2".
        assertEquals(Arrays.asList("A B", "1", "2"), Arrays.asList(VKUtil.parseParams(SITE + "/cash/x/upnow?code=A%20B&n=1#t=2")));
    }

    @Test
    public void cometSubscribesWhileSignedInAndAnIncomingMessageAndAVisitRaiseTheirBadges() {
        signIn("alice", "alice-pass");
        Injection.createCounterRepository().saveCounter(new Counter(0, "guests", 0));
        Injection.createCounterRepository().saveCounter(new Counter(1, "messages", 0));
        ActivityController<NavigationActivity> controller = Robolectric.buildActivity(NavigationActivity.class,
                NavigationActivity.newTabIntent(app, 0)).setup();
        assertTrue(Realplexer.isSubscribed());
        // bob signs in directly with the server; his cookie lets the test act as bob.
        String bob = TestUtil.get(server, null, "login", "login=bob&password=bob-pass").get("cookie").getAsString();
        // An array, so the lambda can update the time of the last send.
        long[] sent = {0};
        await(() -> {
            // The first poll only hears what comes after it reached the server, so bob writes again.
            if (System.currentTimeMillis() - sent[0] > 1000) {
                // Resends at most once a second, until the messages dot appears.
                TestUtil.get(server, bob, "messages/chat", "action=message-send&contact=alice&text=hi");
                sent[0] = System.currentTimeMillis();
            }
            return "".equals(badge(controller.get(), "messagesBadge"));
        });
        // No visit has happened yet, so the guests badge is still hidden.
        assertNull(badge(controller.get(), "guestsBadge"));
        // bob opening alice's profile counts as a visit and raises her guests dot.
        TestUtil.get(server, bob, "user/profile", "login=alice");
        await(() -> "".equals(badge(controller.get(), "guestsBadge")));
        controller.pause();
        // Pausing the screen drops the comet subscription.
        assertFalse(Realplexer.isSubscribed());
    }

    @Test
    public void quickAuthLinkSignsInWithTheKeyAndGoesOnAndAUsedKeyShowsTheServersMessage() {
        signIn("bob", "bob-pass");
        // The same key is used twice: the first use signs in and the second is rejected.
        for (int i = 0; i < 2; i++) {
            start(new Intent(Intent.ACTION_VIEW, Uri.parse(SITE + "/login?auth_key=key-alice-1&back_to=/carol")));
            // The QuickAuthActivity intent that the link started is built into a real activity.
            QuickAuthActivity quick = Robolectric.buildActivity(QuickAuthActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
            if (i == 0) {
                await(quick::isFinishing);
                // back_to is appended to the site base to form the link opened next.
                assertEquals(SITE + "/carol", shadowOf(app).getNextStartedActivity().getDataString());
                assertEquals("alice", AppPreferences.getInstance().getLogin());
            } else {
                // On reuse the server's message appears as a toast and the activity stays open.
                await(() -> "The sign-in link is invalid or used".equals(ShadowToast.getTextOfLatestToast()));
                assertFalse(quick.isFinishing());
            }
        }
    }

    @Test
    public void remoteConfigTurnsOnTheVersionCheckAndTheReviewPromptWhoseAnswersAreKept() {
        // Sets the remote config values as system properties. A minimum version code of 999999
        // makes the update prompt appear.
        System.setProperty("min_version_code", "999999");
        System.setProperty("review_enabled", "true");
        try {
            signIn("alice", "alice-pass");
            NavigationActivity a = start(NavigationActivity.newTabIntent(app, 0));
            // The first shown AlertDialog is taken as the update prompt.
            AlertDialog update = (AlertDialog) ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof AlertDialog).findFirst().get();
            assertEquals(app.getString(R.string.new_version_message), ((TextView) update.findViewById(android.R.id.message)).getText().toString());
            update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
            assertEquals("market://details?id=" + app.getPackageName(), shadowOf(app).getNextStartedActivity().getDataString());

            review(a).getView().findViewById(R.id.confirm_negative).performClick();
            // A negative answer postpones the review into the future, so the next start shows no
            // prompt.
            assertTrue(AppPreferences.getInstance().getReviewPostponedUntil() > System.currentTimeMillis());
            assertNull(review(start(NavigationActivity.newTabIntent(app, 0))));

            // Clearing the postponement lets the prompt show again.
            AppPreferences.getInstance().setReviewPostponedUntil(0);
            review(start(NavigationActivity.newTabIntent(app, 0))).getView().findViewById(R.id.confirm_positive).performClick();
            assertEquals("market://details?id=" + app.getPackageName(), shadowOf(app).getNextStartedActivity().getDataString());
            // After a positive answer the next start shows no prompt.
            assertNull(review(start(NavigationActivity.newTabIntent(app, 0))));
        } finally {
            // Cleared in finally so later tests do not see these config values.
            System.clearProperty("min_version_code");
            System.clearProperty("review_enabled");
        }
    }

    private static DialogFragment review(NavigationActivity a) {
        return (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("ReviewDialogFragment");
    }

    private void signIn(String login, String password) {
        // The login reply's JSON supplies the cookie, muid and uid that the app would store after
        // a real sign-in.
        JsonObject auth = TestUtil.get(server, null, "login", "login=" + login + "&password=" + password);
        AppPreferences prefs = AppPreferences.getInstance();
        prefs.setCookie(auth.get("cookie").getAsString());
        prefs.setMuid(auth.get("muid").getAsString());
        prefs.setUserId(auth.get("uid").getAsString());
        prefs.setLogin(login);
        prefs.setAuthorized(true);
    }

    private NavigationActivity start(Intent intent) {
        // Drains earlier started intents, so a later started() sees only what this activity opens.
        started();
        NavigationActivity a = Robolectric.buildActivity(NavigationActivity.class, intent).setup().get();
        idle();
        return a;
    }

    /** The screens started since the last call in their order, e.g. "NavigationActivity:2" for a tab or "SympathyListsActivity:1" for a mode. */
    private List<String> started() {
        List<String> names = new ArrayList<>();
        // Robolectric's queue hands back the newest intent first, so inserting each name at index
        // 0 restores start order.
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            // Drops everything up to the last dot, so ".ui.navigation.NavigationActivity" becomes
            // "NavigationActivity".
            String name = i.getComponent().getShortClassName().replaceAll(".*\\.", "");
            // For example, tab_position 2 gives "NavigationActivity:2"; a missing extra adds
            // nothing.
            name += i.hasExtra("tab_position") ? ":" + i.getIntExtra("tab_position", -1) : "";
            name += i.hasExtra("mode") ? ":" + i.getIntExtra("mode", -1) : "";
            name += i.hasExtra("confirm") ? ":confirm" : "";
            name += i.hasExtra("uriForWeb") ? ":web" : "";
            names.add(0, name);
        }
        return names;
    }

    private static NavHostFragment host(NavigationActivity a) {
        // The current tab's NavHostFragment is the primary navigation fragment.
        return (NavHostFragment) a.getSupportFragmentManager().getPrimaryNavigationFragment();
    }

    private static DialogFragment bonusDialog(NavigationActivity a) {
        return (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("bonus_dialog");
    }

    /** The badge's text: null while hidden, "" for a dot. */
    private static String badge(NavigationActivity a, String name) {
        try {
            // Reads private fields by name, so renaming the badge fields or QBadgeView's text
            // field breaks this helper.
            Field badge = NavigationActivity.class.getDeclaredField(name);
            badge.setAccessible(true);
            Field text = QBadgeView.class.getDeclaredField("text");
            text.setAccessible(true);
            return (String) text.get(badge.get(a));
        } catch (ReflectiveOperationException e) {
            // Reflection failures are reported as test failures rather than checked exceptions.
            throw new AssertionError(e);
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
