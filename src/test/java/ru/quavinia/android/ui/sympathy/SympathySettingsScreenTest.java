/*
 * Robolectric tests of the sympathy settings screen. They cover the target list built from the
 * stored sex and interests, the loaded target, ages, goal and place, and the country, region and
 * city spinners that narrow one another. They also cover saving with Apply and the network-error
 * toasts. Each test signs alice in and stores a sex before building the activity; open() builds
 * it, openLoaded() also waits for data and opens the age and place pickers, and select() sets a
 * spinner and waits for its listener. The local await() drives the main looper while server work
 * goes on elsewhere.
 */
package ru.quavinia.android.ui.sympathy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.test.core.app.ApplicationProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.function.BooleanSupplier;

import ru.damochka.android.R;
import ru.quavinia.android.Application;
import ru.quavinia.android.TestUtil;
import ru.quavinia.android.ui.profile.ProfileActivity;
import ru.quavinia.android.utils.AppPreferences;

import server.StubServer;

/** The sympathy settings screen as its host activity starts it, signed in as alice on the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = SympathySettingsScreenTest.ServerApplication.class)
public class SympathySettingsScreenTest {

    /**
     * A fresh server for each test, on the first one's port: the repositories are singletons that
     * keep the first test's client.
     */
    public static class ServerApplication extends ru.quavinia.android.ServerApplication {
        @Override
        public void onCreate() {
            // The branch runs only when a server is already set by an earlier test; it runs before
            // super.onCreate, so the base setup sees the new server.
            if (server != null) {
                int p = server.port();
                server.stop();
                server = StubServer.start(p);
            }
            super.onCreate();
        }
    }

    static {
        // Spinners report a selection on layout, as on a device, not at once from setSelection.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    /**
     * Replaced by every open(); the helpers below read views from whichever screen was opened
     * last.
     */
    private Activity activity;

    @Before
    public void signIn() {
        TestUtil.login(Application.getMyLoveService(), "alice", "alice-pass");
        // Default user: sex "g", no search interests, achtung off; tests that need another profile
        // call user() again.
        user("g", null, false);
    }

    /** The user's sex and search interests, as the app keeps them. */
    private static void user(String sex, String[] interests, boolean achtung) {
        // commit() writes synchronously, so the next open() sees the values; a null sex or
        // interest set removes that key, as SharedPreferences treats a null value as a removal.
        ApplicationProvider.getApplicationContext().getSharedPreferences("app_preferences", Context.MODE_PRIVATE).edit()
                .putString("sex", sex).putBoolean("achtung", achtung)
                .putStringSet("search_interests", interests == null ? null : new HashSet<>(Arrays.asList(interests))).commit();
    }

    private void open() {
        activity = Robolectric.buildActivity(SympathySettingsActivity.class).setup().get();
    }

    private void openLoaded() {
        open();
        // The country spinner must hold more than one entry, so a list with only its first entry
        // does not count as loaded.
        await(() -> view(R.id.content).getVisibility() == View.VISIBLE && spinner(R.id.settings_country).getCount() > 1);
        // Tapping the age and place summaries opens those pickers so their controls take part in
        // layout, which the tests that use the spinners need.
        view(R.id.age_picker_text).performClick();
        view(R.id.place_picker_text).performClick();
    }

    /**
     * The generic return type lets callers assign to any view type without a cast; a wrong type
     * fails with ClassCastException at the caller.
     */
    private <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    private Spinner spinner(int id) {
        return view(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private static List<String> items(Spinner spinner) {
        List<String> items = new ArrayList<>();
        for (int i = 0; i < spinner.getCount(); i++) {
            // String.valueOf gives each adapter item's text whatever its type, and "null" for a
            // null item.
            items.add(String.valueOf(spinner.getItemAtPosition(i)));
        }
        return items;
    }

    private void select(int id, String item) {
        // Waits first because lists such as regions and cities fill in only after the server
        // answers.
        await(() -> items(spinner(id)).contains(item));
        // indexOf reads the list again after the wait, so the position matches the adapter as it
        // now is.
        spinner(id).setSelection(items(spinner(id)).indexOf(item));
        await(() -> item.equals(String.valueOf(spinner(id).getSelectedItem())));
        // The listener hears of it on the next layout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Runs the main looper, with its clock, until the condition holds (10 s at most). */
    private static void await(BooleanSupplier condition) {
        // The 10 s limit is wall-clock time, not looper time.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Each round moves looper time on by 20 ms and sleeps 10 ms of real time, so replies
            // arriving on other threads can land between checks.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private void clickApply() {
        // The menu built here only checks that the screen's options menu has an apply item; the
        // click itself reaches the activity through clickMenuItem.
        MenuBuilder menu = new MenuBuilder(activity);
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        assertNotNull(menu.findItem(R.id.apply));
        shadowOf(activity).clickMenuItem(R.id.apply);
    }

    @Test
    public void loadShowsTargetAgesGoalAndPlace() {
        openLoaded();
        assertEquals("Guys", spinner(R.id.settings_target).getSelectedItem());
        // The age summary shows the range as "from - to".
        assertEquals("20 - 40", text(R.id.age_picker_text));
        assertEquals("Love", spinner(R.id.settings_goal).getSelectedItem());
        // The place summary fills in later than the spinners, hence the wait.
        await(() -> "Russia".equals(text(R.id.place_picker_text)));
        assertEquals("Russia", String.valueOf(spinner(R.id.settings_country).getSelectedItem()));
    }

    @Test
    public void targetChoicesFollowSexAndInterests() {
        // Each row holds sex, search interests, achtung and the expected targets joined by commas;
        // e.g. g with interest_girl gives six choices, while g with no interests gives Guys,
        // Everyone.
        Object[][] cases = {
                {"b", null, false, "Girls, Everyone"},
                {"b", new String[]{"interest_girl"}, false, "Girls, Everyone"},
                {"b", new String[]{"interest_boy"}, false, "Guys, Girls, Couples, Lesbians, Gays, Everyone"},
                {"b", new String[]{"interest_girl", "interest_boy"}, false, "Girls, Guys, Everyone"},
                {"g", null, false, "Guys, Everyone"},
                {"g", new String[0], false, "Guys, Everyone"},
                {"g", new String[]{"interest_girl"}, false, "Guys, Girls, Couples, Lesbians, Gays, Everyone"},
                {"g", new String[]{"interest_boy"}, false, "Guys, Everyone"},
                {"g", new String[]{"interest_girl", "interest_boy"}, false, "Girls, Guys, Everyone"},
                {"b", null, true, "Guys, Girls, Couples, Lesbians, Gays, Everyone"},
        };
        for (Object[] c : cases) {
            // Preferences are rewritten and a new screen opened for each case, and the assertion
            // message names the row that failed.
            user((String) c[0], (String[]) c[1], (Boolean) c[2]);
            open();
            assertEquals(Arrays.toString(c), c[3], String.join(", ", items(spinner(R.id.settings_target))));
        }
    }

    @Test
    public void signInAndOwnProfileStoreTheSexAndInterestsTheTargetsFollow() {
        // Clears the stored sex and interests, so the target list can come only from what the
        // sign-in stores.
        user(null, null, false);
        TestUtil.signIn("dan", "dan-pass");
        // dan is a man looking for women, whose target is "w".
        openLoaded();
        assertEquals("Girls, Everyone", String.join(", ", items(spinner(R.id.settings_target))));
        assertEquals("Girls", spinner(R.id.settings_target).getSelectedItem());
        clickApply();
        await(() -> activity.isFinishing());
        openLoaded();
        // A screen opened again after the save still selects Girls.
        assertEquals("Girls", spinner(R.id.settings_target).getSelectedItem());

        // Clears them again; opening the own profile must store the sex b, after which the targets
        // are the same Girls, Everyone pair.
        user(null, null, false);
        Robolectric.buildActivity(ProfileActivity.class).setup();
        await(() -> "b".equals(AppPreferences.getInstance().getSex()));
        open();
        assertEquals("Girls, Everyone", String.join(", ", items(spinner(R.id.settings_target))));
    }

    @Test
    public void placeCascade() {
        openLoaded();
        select(R.id.settings_country, "Kazakhstan");
        // Choosing a country reloads the region list and a region reloads the cities; each list
        // begins with "Doesn't matter".
        await(() -> items(spinner(R.id.settings_region)).equals(Arrays.asList("Doesn't matter", "Almaty Region")));
        select(R.id.settings_region, "Almaty Region");
        await(() -> items(spinner(R.id.settings_city)).equals(Arrays.asList("Doesn't matter", "Almaty")));
        select(R.id.settings_city, "Almaty");
        await(() -> "Almaty".equals(text(R.id.place_picker_text)));

        // Going back to "Doesn't matter" for the region leaves the cities with that entry only and
        // the summary falls back to the country; doing the same for the country gives "Anywhere".
        select(R.id.settings_region, "Doesn't matter");
        await(() -> items(spinner(R.id.settings_city)).equals(Arrays.asList("Doesn't matter")));
        await(() -> "Kazakhstan".equals(text(R.id.place_picker_text)));
        select(R.id.settings_region, "Almaty Region");
        select(R.id.settings_city, "Almaty");
        select(R.id.settings_country, "Doesn't matter");
        await(() -> items(spinner(R.id.settings_region)).equals(Arrays.asList("Doesn't matter")));
        await(() -> "Anywhere".equals(text(R.id.place_picker_text)));
    }

    @Test
    public void applySavesShowsToastAndCloses() {
        openLoaded();
        select(R.id.age_from, "25");
        select(R.id.settings_goal, "Friendship");
        select(R.id.settings_country, "Kazakhstan");
        select(R.id.settings_region, "Almaty Region");
        select(R.id.settings_city, "Almaty");
        clickApply();
        await(() -> activity.isFinishing());
        assertEquals("Settings saved", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());

        // The screen opened again shows what was saved, the region and city too, even with these lists
        // still to come from the server (not stored on this device).
        Application.getDatabase().getOpenHelper().getWritableDatabase().execSQL("DELETE FROM regions");
        Application.getDatabase().getOpenHelper().getWritableDatabase().execSQL("DELETE FROM cities");
        openLoaded();
        // The new lower bound 25 with the untouched upper bound 40 reads as "25 - 40".
        assertEquals("25 - 40", text(R.id.age_picker_text));
        assertEquals("Friendship", spinner(R.id.settings_goal).getSelectedItem());
        // Still so once the late lists have arrived (a list just replaced shows its selection on the next layout).
        BooleanSupplier savedPlace = () -> "Almaty".equals(String.valueOf(spinner(R.id.settings_city).getSelectedItem()))
                && "Almaty Region".equals(String.valueOf(spinner(R.id.settings_region).getSelectedItem()))
                && "Almaty".equals(text(R.id.place_picker_text));
        await(savedPlace);
        // After half a second more of looper time the place must still be the saved one, so a list
        // arriving late does not reset it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        await(savedPlace);

        // With the countries and regions stored and the cities to come last, the summary names the
        // city before the place picker is opened.
        Application.getDatabase().getOpenHelper().getWritableDatabase().execSQL("DELETE FROM cities");
        // Opened without openLoaded, so the place picker stays closed, which the GONE check
        // confirms.
        open();
        await(() -> "Almaty".equals(String.valueOf(spinner(R.id.settings_city).getSelectedItem())));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.GONE, view(R.id.place_picker_layout).getVisibility());
        assertEquals("Almaty", text(R.id.place_picker_text));
    }

    @Test
    public void failedLoadAndSaveShowTheNetworkError() {
        String error = ApplicationProvider.getApplicationContext().getString(R.string.error_network_connection);
        openLoaded();
        // Saving with an age from 80 must not close the screen; the failure shows the same
        // network-error text as a failed load.
        select(R.id.age_from, "80");
        clickApply();
        await(() -> error.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());

        // Clears the latest toast so the next wait cannot match the save's toast.
        ShadowToast.reset();
        // Without a cookie the load is expected to fail, so the progress view stays visible and
        // the content never shows.
        AppPreferences.getInstance().setCookie(null);
        open();
        await(() -> error.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, view(R.id.progress).getVisibility());
    }
}
