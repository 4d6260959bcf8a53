/*
 * Robolectric tests drive the profile screen for alice's own profile and for other users'
 * profiles. Each test builds the activity, waits in loaded() for the section list, then taps menu
 * items, section rows or action buttons. Results are read back from views, toasts, broadcasts, the
 * clipboard or started intents. Several tests check a change on the server by opening a second
 * screen for the same user and reading its menu or buttons. startedAndReloads() checks a screen
 * started for a result and then that returning from it reloads the profile.
 */
package ru.quavinia.android.ui.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.foxykeep.datadroid.requestmanager.Request;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import ru.damochka.android.R;
import ru.quavinia.android.Application;
import ru.quavinia.android.ServerApplication;
import ru.quavinia.android.TestUtil;
import ru.quavinia.android.activities.AbuseUserActivity;
import ru.quavinia.android.activities.ProfileContactsEditActivity;
import ru.quavinia.android.activities.ProfileInfoEditActivity;
import ru.quavinia.android.activities.ProfilePropertyEditActivity;
import ru.quavinia.android.activities.ProfileTypeEditActivity;
import ru.quavinia.android.activities.PutOnMapActivity;
import ru.quavinia.android.activities.SexSettingsActivity;
import ru.quavinia.android.operations.DefaultRequestListener;
import ru.quavinia.android.service.MyLoveRequestManager;
import ru.quavinia.android.ui.chat.ChatActivity;
import ru.quavinia.android.ui.feedback.FeedbackCategoriesActivity;
import ru.quavinia.android.ui.gift.SendGiftActivity;
import ru.quavinia.android.ui.login.IndexActivity;
import ru.quavinia.android.ui.profile.interests.ProfileInterestsEditActivity;
import ru.quavinia.android.ui.settings.SettingsActivity;
import ru.quavinia.android.ui.vip.BuyVipActivityWithHistory;
import ru.quavinia.android.utils.AppPreferences;

/**
 * The profile as ProfileActivity (own) and ProfileAlienActivity (another user) start it, against
 * the stand-in server, signed in as alice; the abuse report as AbuseUserActivity starts it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ServerApplication.class, qualifiers = "w480dp-h4000dp")
public class ProfileFragmentTest {

    /**
     * Application context, used for string resources, intents, the clipboard and the list of sent
     * broadcasts.
     */
    private final Context context = ApplicationProvider.getApplicationContext();

    @Before
    public void signIn() {
        // The service sign-in and the stored login are both set before any test builds its
        // activity, so every screen opens as alice.
        TestUtil.login(Application.getMyLoveService(), "alice", "alice-pass");
        AppPreferences.getInstance().setLogin("alice");
    }

    private AppCompatActivity own() {
        // setup() takes the activity through create, start and resume; loaded() then waits for the
        // data.
        return loaded(Robolectric.buildActivity(ProfileActivity.class).setup().get());
    }

    private AppCompatActivity alien(String login) {
        // The intent carries the login of the profile to show and the string "search", passed as
        // it stands.
        return loaded(Robolectric.buildActivity(ProfileAlienActivity.class,
                ProfileAlienActivity.newIntent(context, login, "search")).setup().get());
    }

    /** Waits until the batch 209-213 has filled the sections. */
    private static AppCompatActivity loaded(AppCompatActivity activity) {
        // TestUtil.await polls until the section list is visible; without this wait the assertions
        // would read an empty or half-filled list.
        TestUtil.await(() -> activity.findViewById(R.id.recycler_view).getVisibility() == View.VISIBLE);
        return activity;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The texts of the section rows shown. */
    private static List<String> rows(Activity activity) {
        // Only rows the RecyclerView has laid out are its children, so this relies on the
        // 4000dp-tall screen set in @Config to attach every section.
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            collect(list.getChildAt(i), texts);
        }
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // Visibility is checked only on the TextView itself, not on its parents, and a Button
        // counts as a TextView; groups are walked depth first in child order.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                collect(((android.view.ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private static Menu menu(Activity activity) {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // Waits until the toolbar menu holds the profile_link item, taken as the sign that the
        // menu is built, before the menu is handed out.
        TestUtil.await(() -> toolbar.getMenu().findItem(R.id.profile_link) != null);
        return toolbar.getMenu();
    }

    private static boolean[] shown(Menu menu, int... ids) {
        boolean[] shown = new boolean[ids.length];
        for (int i = 0; i < ids.length; i++) {
            // findItem returns null for an id the menu lacks, so every id passed must be in the
            // menu or this throws; the result keeps the order of ids.
            shown[i] = menu.findItem(ids[i]).isVisible();
        }
        return shown;
    }

    private void awaitToast(String text) {
        // Only the latest toast is compared, so an earlier toast with the same text would also end
        // the wait.
        TestUtil.await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The screen the profile started, with its extras; its result reloads the profile. */
    private static Intent startedAndReloads(AppCompatActivity activity, Class<?> screen) {
        // Takes the next activity started for result; if none was started, started is null and the
        // next line throws.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(screen.getName(), started.intent.getComponent().getClassName());
        // Only the low 16 bits are compared, so a code with upper bits set still counts, e.g.
        // 0x10003 & 0xffff is 3.
        assertEquals(3, started.requestCode & 0xffff);
        // Even a cancelled result with no data must make the profile show its wait view again,
        // which the next line checks before loaded() waits for the reload.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.profile_wait).getVisibility());
        // Returns with the profile loaded again, so a test can tap the next section or button
        // straight away.
        loaded(activity);
        return started.intent;
    }

    @Test
    public void ownProfileLoadsItsSections() {
        AppCompatActivity activity = own();
        assertEquals("Alice Smirnova", text(activity, R.id.name));
        List<String> rows = rows(activity);
        assertTrue(rows.contains("At the cinema"));
        assertTrue(rows.contains("I like long walks and good films."));
        assertTrue(rows.contains("168 cm"));
        assertTrue(rows.contains("music"));
        // own_empty is expected among alice's rows, while the other-user test asserts it is absent
        // for bob.
        assertTrue(rows.contains(context.getString(R.string.own_empty)));
        RecyclerView photos = activity.findViewById(R.id.photos);
        // The photo strip has its own adapter, separate from the section list.
        assertEquals(2, photos.getAdapter().getItemCount());
    }

    @Test
    public void anotherUsersProfileLoadsItsSections() {
        AppCompatActivity activity = alien("bob");
        assertEquals("Bob Ivanov", text(activity, R.id.name));
        List<String> rows = rows(activity);
        assertTrue(rows.contains("Engineer, cyclist."));
        assertTrue(rows.contains("182 cm"));
        assertFalse(rows.contains(context.getString(R.string.own_empty)));
        assertEquals(1, ((RecyclerView) activity.findViewById(R.id.photos)).getAdapter().getItemCount());
        assertEquals(context.getString(R.string.sent_sympathy), text(activity, R.id.alien_action_sympathy));
    }

    @Test
    public void favouriteReachesTheServer() {
        AppCompatActivity activity = alien("bob");
        // clickMenuItem sends the item straight to the activity's menu handling, without opening
        // the overflow menu.
        shadowOf(activity).clickMenuItem(R.id.menu_favorite);
        awaitToast("Bob Ivanov is added to your favourites");
        // The open screen's menu offers the removal at once, as the screen opened again does.
        String remove = context.getString(R.string.delete_from_favorites);
        TestUtil.await(() -> remove.equals(menu(activity).findItem(R.id.menu_favorite).getTitle().toString()));
        assertEquals(remove, menu(alien("bob")).findItem(R.id.menu_favorite).getTitle().toString());
    }

    @Test
    public void blockReachesTheServerAndTellsTheChat() {
        AppCompatActivity activity = alien("dan");
        shadowOf(activity).clickMenuItem(R.id.menu_block);
        awaitToast("Dan Akhmetov is blocked");
        // The list holds every broadcast sent so far in the test; the block notice must be the
        // last one.
        List<Intent> broadcasts = shadowOf((android.app.Application) context).getBroadcastIntents();
        Intent broadcast = broadcasts.get(broadcasts.size() - 1);
        assertEquals("ru.quavinia.android.fragments.MessagesChatFragment.BLOCK_CONTACT_ACTION", broadcast.getAction());
        assertTrue(broadcast.getBooleanExtra("isBlocked", false));
        assertEquals("dan", broadcast.getStringExtra("userLogin"));
        // A fresh screen for dan reads the block back from the server, so its menu offers the
        // unblock title.
        assertEquals(context.getString(R.string.unblock), menu(alien("dan")).findItem(R.id.menu_block).getTitle().toString());
    }

    @Test
    public void whenReturnReachesTheServer() {
        AppCompatActivity activity = alien("bob");
        shadowOf(activity).clickMenuItem(R.id.menu_when_return);
        awaitToast(context.getString(R.string.when_return_subscribe_on));
        // The title is read from a newly opened screen, so it shows the subscription as the server
        // holds it.
        assertEquals(context.getString(R.string.stop_when_return),
                menu(alien("bob")).findItem(R.id.menu_when_return).getTitle().toString());
    }

    @Test
    public void abuseReportReachesTheServer() {
        AppCompatActivity profile = alien("bob");
        shadowOf(profile).clickMenuItem(R.id.menu_abuse);
        // The report screen is started as a plain activity, not for result, with the login in the
        // "login" extra.
        Intent intent = shadowOf(profile).getNextStartedActivity();
        assertEquals("bob", intent.getStringExtra("login"));
        // Built from the intent the profile sent, so it receives the same extras.
        Activity activity = Robolectric.buildActivity(AbuseUserActivity.class, intent).setup().get();
        ((Spinner) activity.findViewById(R.id.abuse_reason)).setSelection(2);
        ((EditText) activity.findViewById(R.id.abuse_message)).setText("  rude messages ");
        // The report sends position 2 of the reason list and the message with its surrounding
        // spaces; toast and finishing are checked at once, before the server answers.
        activity.findViewById(R.id.abuse_submit).performClick();
        assertEquals(context.getString(R.string.complaint_was_sent), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        // The requests run in order: once a later one is back, the report has its answer, and an
        // error answer would have shown its toast.
        boolean[] done = {false};
        // A one-element array lets the anonymous listener set a flag that the lambda below reads,
        // since captured locals must be effectively final; request 212 for bob is queued after the
        // report on the same manager.
        MyLoveRequestManager.from(context).execute(new Request(212).put("login", "bob"),
                new DefaultRequestListener(context) {
                    @Override
                    public void onComplete() {
                        done[0] = true;
                    }
                });
        TestUtil.await(() -> done[0]);
        assertEquals(context.getString(R.string.complaint_was_sent), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void copiesTheProfileLink() {
        AppCompatActivity activity = alien("bob");
        shadowOf(activity).clickMenuItem(R.id.profile_link);
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied text is the first item of the primary clip.
        assertEquals("https://dating.example/bob", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(context.getString(R.string.profile_link_copied), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deletingAGiftsMessageClearsItInTheGiftList() {
        AppCompatActivity activity = own();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        View gift = null;
        // Scans every laid-out row for a gift text of "For you"; the last match wins, and with
        // none gift stays null and the click throws.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.gift_text);
            if (text != null && text.getText().toString().equals("For you")) gift = list.getChildAt(i);
        }
        gift.performClick();
        // Idling the main looper lets the gift dialog show before it is read; the second idle does
        // the same for the confirmation dialog.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.gift_delete_text).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The row goes away only after the server answers and the list is redrawn, so this waits
        // instead of asserting at once.
        TestUtil.await(() -> !rows(activity).contains("For you"));
    }

    @Test
    public void settingsAndSupportOpen() {
        AppCompatActivity activity = own();
        shadowOf(activity).clickMenuItem(R.id.settings);
        // getNextStartedActivity removes the intent it returns, so the second call sees the
        // support screen, not settings again.
        assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        shadowOf(activity).clickMenuItem(R.id.support);
        assertEquals(FeedbackCategoriesActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void logoutClearsTheSessionAndOpensLogin() {
        AppCompatActivity activity = own();
        shadowOf(activity).clickMenuItem(R.id.logout);
        // The stored login must already be cleared when the tap returns, before the login screen
        // is checked.
        assertNull(AppPreferences.getInstance().getLogin());
        assertEquals(IndexActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void vipWriteAndGiftOpenWithTheirExtras() {
        AppCompatActivity activity = alien("bob");
        shadowOf(activity).clickMenuItem(R.id.vip);
        // Each of the three starts goes through startedAndReloads, so the next button is tapped on
        // a reloaded screen.
        Intent vip = startedAndReloads(activity, BuyVipActivityWithHistory.class);
        assertEquals("bob", vip.getStringExtra("login"));
        // With a default of true, a missing extra makes this assertion fail.
        assertFalse(vip.getBooleanExtra("isMy", true));
        assertEquals("Bob Ivanov", vip.getStringExtra("name"));

        activity.findViewById(R.id.alien_action_write).performClick();
        assertEquals("bob", startedAndReloads(activity, ChatActivity.class).getStringExtra("login"));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        activity.findViewById(R.id.alien_action_gift).performClick();
        Intent gift = startedAndReloads(activity, SendGiftActivity.class);
        assertEquals("bob", gift.getStringExtra("login"));
        assertEquals("b", gift.getStringExtra("sex"));
        // Only the end of the address is checked, so the host part may vary.
        assertTrue(gift.getStringExtra("photoUrl").endsWith("/img/bob-1.jpg"));
    }

    @Test
    public void sympathyReachesTheServer() {
        AppCompatActivity activity = alien("bob");
        activity.findViewById(R.id.alien_action_sympathy).performClick();
        Button sympathy = activity.findViewById(R.id.alien_action_sympathy);
        // The label turns to the cancel text once the server has taken the sympathy.
        TestUtil.await(() -> context.getString(R.string.cancel_sympathy).equals(sympathy.getText().toString()));
        // Bob had sent one to alice already, so the server now has it mutual.
        assertEquals(context.getString(R.string.sympathy_mutual), text(alien("bob"), R.id.alien_action_sympathy));
    }

    /** Taps the edit action of the section with this title. */
    private static void edit(Activity activity, int titleRes) {
        // Compares each laid-out row's title with the string resource and taps that row's edit
        // view; the first match wins, and a section not laid out ends in AssertionError.
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView title = row.findViewById(R.id.section_title);
            if (title != null && title.getText().toString().equals(activity.getString(titleRes))) {
                row.findViewById(R.id.section_edit).performClick();
                return;
            }
        }
        throw new AssertionError("no section " + activity.getString(titleRes));
    }

    @Test
    public void sectionEditorsOpenWithTheirExtras() {
        AppCompatActivity activity = own();
        edit(activity, R.string.contacts);
        assertEquals("alice", startedAndReloads(activity, ProfileContactsEditActivity.class).getStringExtra("login"));
        edit(activity, R.string.i_find);
        assertEquals("alice", ((ru.quavinia.android.object.User) startedAndReloads(activity, ProfileInfoEditActivity.class)
                .getParcelableExtra("user")).getLogin());
        edit(activity, R.string.interests);
        // The interests go out as a parcelable array, here two entries.
        assertEquals(2, startedAndReloads(activity, ProfileInterestsEditActivity.class).getParcelableArrayExtra("interests").length);
        edit(activity, R.string.type);
        // The height 168 in the parcelable matches the "168 cm" row the first test reads.
        assertEquals(168, ((ru.quavinia.android.object.Profile) startedAndReloads(activity, ProfileTypeEditActivity.class)
                .getParcelableExtra("profile")).getHeight());
        edit(activity, R.string.property);
        assertEquals("alice", startedAndReloads(activity, ProfilePropertyEditActivity.class).getStringExtra("login"));
        edit(activity, R.string.sexual_preferences);
        assertEquals("alice", startedAndReloads(activity, SexSettingsActivity.class).getStringExtra("login"));
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // The place row is opened by tapping its text, the row whose text starts with "Moscow";
        // every such row is clicked.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView row = list.getChildAt(i).findViewById(R.id.section_text);
            if (row != null && row.getText().toString().startsWith("Moscow")) {
                row.performClick();
            }
        }
        Intent map = startedAndReloads(activity, PutOnMapActivity.class);
        // Compared within 1e-4; the default of 0 would fail if the extra were missing.
        assertEquals(37.6173, map.getDoubleExtra("longitude", 0), 1e-4);
        // The default is true, so false must come from the intent.
        assertFalse(map.getBooleanExtra("male", true));
    }

    @Test
    public void actionsShownForOwnOtherAndServiceLogins() {
        // Menu ids in the order of the expected arrays: three items for the own profile, then five
        // for other users.
        int[] ids = {R.id.settings, R.id.support, R.id.logout, R.id.vip, R.id.menu_favorite, R.id.menu_block,
                R.id.menu_abuse, R.id.menu_when_return};
        AppCompatActivity own = own();
        // The own profile shows settings, support and logout and none of the other-user items.
        assertArrayEquals(new boolean[]{true, true, true, false, false, false, false, false}, shown(menu(own), ids));
        assertEquals(View.GONE, own.findViewById(R.id.photo).getVisibility());
        // The write action is not in the own profile's layout at all, so findViewById gives null
        // rather than a hidden view.
        assertNull(own.findViewById(R.id.alien_action_write));

        assertArrayEquals(new boolean[]{false, false, false, true, true, true, true, true}, shown(menu(alien("bob")), ids));
        // For admin, block and when-return are hidden while vip, favourite and abuse stay shown.
        assertArrayEquals(new boolean[]{false, false, false, true, true, false, true, false}, shown(menu(alien("admin")), ids));
    }

    private static void assertArrayEquals(boolean[] expected, boolean[] actual) {
        // Wraps JUnit's boolean-array assert, which is not among the static imports.
        org.junit.Assert.assertArrayEquals(expected, actual);
    }
}
