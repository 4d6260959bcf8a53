/*
 * Robolectric tests that drive the sign-in and registration screen hosted by IndexActivity through
 * its views. Each test checks what the screen stores in AppPreferences and which activity it
 * starts next. Requests go to the server held in ServerApplication.server, which every test in the
 * class shares. Most tests call open() first. Tests that preset preferences do so before open(),
 * so the screen reads them when it starts. Replies arrive asynchronously, so results are polled
 * with TestUtil.await. The helpers type, click, error, started and dialogAfter wrap view lookup
 * and shadow inspection, so each test reads as a sequence of user steps.
 */
package ru.quavinia.android.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;

import androidx.lifecycle.ViewModelProviders;

import com.google.android.material.textfield.TextInputLayout;
import com.vk.sdk.api.model.VKApiUserFull;

import java.net.URL;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import ru.damochka.android.R;
import ru.quavinia.android.Injection;
import ru.quavinia.android.ServerApplication;
import ru.quavinia.android.TestUtil;
import ru.quavinia.android.activities.AuthWebActivity;
import ru.quavinia.android.ui.navigation.NavigationActivity;
import ru.quavinia.android.utils.AppPreferences;

/** The login screen as IndexActivity opens it, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ServerApplication.class)
public class IndexFragmentTest {

    /**
     * Kept so tabChoiceIsRemembered can pause, stop, destroy and recreate the same activity. Each
     * open() replaces both this field and activity.
     */
    private ActivityController<IndexActivity> controller;
    private IndexActivity activity;

    /**
     * The server is shared by every test in the class, so it is stopped once after all of them
     * rather than after each one.
     */
    @AfterClass
    public static void tearDown() {
        ServerApplication.server.stop();
    }

    private void open() {
        // setup() takes the activity through create, start and resume, so the fragment's views
        // exist before tests look them up by id.
        controller = Robolectric.buildActivity(IndexActivity.class).setup();
        activity = controller.get();
        // The fragment learns the network state from the connectivity broadcast.
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Idling runs the queued main-looper work, including delivery of the broadcast, so every
        // test step starts from a settled screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private IndexFragment fragment() {
        // IndexActivity must place the fragment in the content container; the cast fails if a
        // different fragment sits there.
        return (IndexFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    /**
     * Unlike click, this does not idle the looper. The text is only read when a later click
     * submits the form.
     */
    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private void click(int id) {
        // Idling after the click lets handlers the click posted run before the test asserts.
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String error(int layoutId) {
        // A layout with no error gives null, so tests can assertNull on a field that is valid or
        // has been cleared. The id must belong to a TextInputLayout or the cast fails.
        CharSequence error = ((TextInputLayout) activity.findViewById(layoutId)).getError();
        return error == null ? null : error.toString();
    }

    private String started() {
        // Peeking while waiting leaves the intent in place; getNextStartedActivity then removes
        // it. Successive calls therefore return successive screens, as quickRegistration relies on
        // for the confirmation form followed by navigation.
        TestUtil.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    /** The next dialog the screen shows other than the progress and the given one. */
    private AlertDialog dialogAfter(Dialog previous) {
        // ProgressDialog is a subclass of AlertDialog, so it is excluded explicitly. Passing null
        // accepts the first other dialog that is showing.
        TestUtil.await(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            return d != null && d != previous && !(d instanceof ProgressDialog) && d.isShowing();
        });
        // Reads the latest dialog again after the wait, so a dialog shown in between would be
        // returned instead of the one that ended the wait.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Waits as long as a reply would take and checks that the view model got none. */
    private void assertNoRequest(boolean login) {
        // A fixed 500 ms deadline; await simply polls until the clock passes it.
        long end = System.currentTimeMillis() + 500;
        TestUtil.await(() -> System.currentTimeMillis() > end);
        // ViewModelProviders.of is bound to the fragment, so it returns the view model the
        // fragment already holds; the factory is used only when none exists.
        IndexViewModel viewModel = ViewModelProviders.of(fragment(), Injection.createIndexFactory()).get(IndexViewModel.class);
        // A null LiveData value means no result was ever posted, which shows the validator blocked
        // the request. The login flag chooses which result is checked.
        assertNull(login ? viewModel.loginResult().getValue() : viewModel.registrationResult().getValue());
    }

    @Test
    public void rightPasswordStoresSessionAndOpensNavigation() {
        open();
        // The login tab is clicked explicitly because, in these tests, the screen opens on the
        // registration panel.
        click(R.id.login_tab);
        type(R.id.login_login, "alice");
        type(R.id.login_password, "alice-pass");
        click(R.id.submit_login);

        // started() waits for the navigation intent, so the preference checks below run only after
        // the login reply has been handled.
        assertEquals(NavigationActivity.class.getName(), started());
        AppPreferences prefs = AppPreferences.getInstance();
        assertEquals("alice", prefs.getLogin());
        assertEquals("1", prefs.getMuid());
        assertFalse(prefs.getCookie().isEmpty());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void wrongPasswordShowsTheServersFieldError() {
        open();
        click(R.id.login_tab);
        type(R.id.login_login, "alice");
        type(R.id.login_password, "wrong");
        click(R.id.submit_login);

        TestUtil.await(() -> "Wrong password".equals(error(R.id.password_layout)));
        assertNull(error(R.id.login_layout));
        // A rejected sign-in must leave no cookie behind.
        assertNull(AppPreferences.getInstance().getCookie());
    }

    @Test
    public void loginValidatorStopsAtTheFirstEmptyField() {
        open();
        click(R.id.login_tab);
        // With both fields empty, only the login field is checked first. The second submit shows
        // that the earlier error is cleared once the field is filled.
        click(R.id.submit_login);
        assertEquals(activity.getString(R.string.login_require), error(R.id.login_layout));

        type(R.id.login_login, "alice");
        click(R.id.submit_login);
        assertNull(error(R.id.login_layout));
        assertEquals(activity.getString(R.string.password_require), error(R.id.password_layout));
        // A failed check must send nothing, so the test waits out a reply time and finds no login
        // result.
        assertNoRequest(true);
    }

    @Test
    public void registrationValidatorChecksNameThenEmail() {
        open();
        type(R.id.signup_email, "eve@mail.example");
        click(R.id.submit_registration);
        assertEquals(activity.getString(R.string.name_require), error(R.id.name_input));

        type(R.id.signup_name, "Eve");
        // An address with no dot after the @ fails the e-mail check, while the name error set by
        // the previous submit is cleared.
        type(R.id.signup_email, "eve@mail");
        click(R.id.submit_registration);
        assertNull(error(R.id.name_input));
        assertEquals(activity.getString(R.string.email_require), error(R.id.email_layout));
        assertNoRequest(false);
    }

    @Test
    public void quickRegistrationStoresSessionAndOpensConfirmationForm() {
        open();
        type(R.id.signup_name, "Eve Adams");
        type(R.id.signup_email, "eve@mail.example");
        click(R.id.submit_registration);

        // The confirmation form is started before navigation; started() returns them in that
        // order.
        assertEquals(ConfirmationFormActivity.class.getName(), started());
        assertEquals(NavigationActivity.class.getName(), started());
        assertEquals("eve", AppPreferences.getInstance().getLogin());
        // After quick registration the stored tab is 100; tabChoiceIsRemembered expects 101 once
        // the registration tab is chosen.
        assertEquals(100, AppPreferences.getInstance().getTab());
    }

    @Test
    public void vkResultAsksForEmailAndLoginThenSignsUp() {
        open();
        // The user is built by hand and passed straight to registerWithVk, so no VK SDK sign-in
        // runs in the test.
        VKApiUserFull user = new VKApiUserFull();
        user.id = 2002;
        user.first_name = "Alice";
        user.last_name = "Vk";
        user.sex = 1;
        user.bdate = "7.3.1996";
        fragment().registerWithVk(user, "vk-token", null, null);

        // A new VK user without an e-mail: the server asks for one.
        AlertDialog emailDialog = dialogAfter(null);
        // The dialog's custom view is a ViewGroup whose child at index 1 is the e-mail EditText.
        // Reordering that layout breaks this lookup.
        ViewGroup form = (ViewGroup) shadowOf(emailDialog).getView();
        ((EditText) form.getChildAt(1)).setText("alice@vk.example");
        // The positive button submits the e-mail, and the flow continues to the next server reply.
        emailDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // "alice" is taken: the server offers free logins.
        AlertDialog loginDialog = dialogAfter(emailDialog);
        // Picks the first offered login; the test expects the server's first suggestion to be
        // "alice1".
        shadowOf(loginDialog).clickOnItem(0);
        assertFalse(loginDialog.isShowing());

        assertEquals(NavigationActivity.class.getName(), started());
        assertEquals("alice1", AppPreferences.getInstance().getLogin());
    }

    @Test
    public void webSignInThroughTheServicePageSignsInWithTheEnteredEmail() throws Exception {
        open();
        // btn_mail starts AuthWebActivity for a result; started() consumes the plain start record.
        click(R.id.btn_mail);
        assertEquals(AuthWebActivity.class.getName(), started());
        // The for-result record keeps the request intent, which is reused below to deliver the
        // result back.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        AuthWebActivity web = Robolectric.buildActivity(AuthWebActivity.class, request.intent).setup().get();
        // Assumes the WebView is the first child of AuthWebActivity's content view.
        WebView webView = (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
        // The browser's part: load the page AuthWebActivity asks for and follow its sign-in link.
        String page;
        // The shadow WebView renders nothing, so the test fetches the last requested URL itself.
        // The "\\A" delimiter makes next() return the whole stream as a single token.
        try (Scanner in = new Scanner(new URL(shadowOf(webView).getLastLoadedUrl()).openStream(), "UTF-8").useDelimiter("\\A")) {
            page = in.next();
        }
        // The first href in the page is taken as the sign-in link.
        Matcher link = Pattern.compile("href=\"([^\"]+)\"").matcher(page);
        assertTrue(page, link.find());
        // The href is HTML-encoded, so &amp; is turned back into & before the URL is handed over.
        // A true return means the activity's client handled the link itself instead of loading it.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, link.group(1).replace("&amp;", "&")));
        assertEquals("mr", shadowOf(web).getResultIntent().getStringExtra("service"));

        // Delivers AuthWebActivity's result code and intent to IndexActivity, as the framework
        // would on return.
        shadowOf(activity).receiveResult(request.intent, shadowOf(web).getResultCode(), shadowOf(web).getResultIntent());
        AlertDialog emailDialog = dialogAfter(null);
        ((EditText) ((ViewGroup) shadowOf(emailDialog).getView()).getChildAt(1)).setText("bob@mail.example");
        emailDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        assertEquals(NavigationActivity.class.getName(), started());
        assertEquals("bob", AppPreferences.getInstance().getLogin());
    }

    @Test
    public void storedAuthKeyLogsInOnceByRequest19() {
        // Set before open() so the screen finds the key when it starts.
        AppPreferences.getInstance().setAuth("key-alice-1");
        open();

        assertEquals(NavigationActivity.class.getName(), started());
        assertEquals("alice", AppPreferences.getInstance().getLogin());
        // After a successful sign-in the key is cleared, so it is used only once.
        assertNull(AppPreferences.getInstance().getAuth());
    }

    @Test
    public void storedAuthKeyIsKeptWhenTheServerIsUnreachable() {
        AppPreferences.getInstance().setAuth("key-alice-1");
        // Port 1 on the loopback address, so the connection attempt fails.
        AppPreferences.getInstance().setAdminApiString("http://127.0.0.1:1");
        open();

        // The attempt is over once the latest dialog is a progress dialog that is no longer
        // showing.
        TestUtil.await(() -> ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog
                && !ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // A failed attempt keeps the key for a later try and stores no session.
        assertEquals("key-alice-1", AppPreferences.getInstance().getAuth());
        assertNull(AppPreferences.getInstance().getCookie());
    }

    @Test
    public void tabChoiceIsRemembered() {
        // The last login is later prefilled into the login field.
        AppPreferences.getInstance().setLastLogin("bob");
        open();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.registration_panel).getVisibility());
        click(R.id.login_tab);
        // A full teardown, so the next open() builds a new activity that must restore the tab from
        // stored state alone.
        controller.pause().stop().destroy();

        open();
        assertTrue(((RadioButton) activity.findViewById(R.id.login_tab)).isChecked());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.login_panel).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.registration_panel).getVisibility());
        assertEquals("bob", ((EditText) activity.findViewById(R.id.login_login)).getText().toString());

        click(R.id.registration_tab);
        // recreate() rebuilds the activity in place; the new instance must be fetched again and
        // the looper idled before checking.
        controller.recreate();
        activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.registration_panel).getVisibility());
        // 101 is the stored value for the registration tab.
        assertEquals(101, AppPreferences.getInstance().getTab());
    }

    @Test
    public void adminDialogStoresApiUrlAndDebugSession() {
        PackageInfo dev = new PackageInfo();
        dev.packageName = "com.dating.dev";
        open();
        // The package is installed after open() and before the logo clicks that bring up the admin
        // dialog.
        shadowOf(activity.getPackageManager()).installPackage(dev);
        // Points at the running server's port, so the stored API address still reaches it.
        String url = "http://127.0.0.1:" + ServerApplication.server.port() + "/v2";

        // Five clicks on the logo open the admin dialog.
        for (int i = 0; i < 5; i++) click(R.id.index_logo);
        AlertDialog dialog = dialogAfter(null);
        ((EditText) dialog.findViewById(R.id.input)).setText(url);
        ((EditText) dialog.findViewById(R.id.input_debug_session)).setText("IDE");
        ((CheckBox) dialog.findViewById(R.id.check_debug_session)).setChecked(true);
        // Idling after confirming lets the dialog's handler save the values before they are
        // asserted.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(url, AppPreferences.getInstance().getAdminApiString());
        assertEquals("IDE", AppPreferences.getInstance().getAdminDebugSession());

        for (int i = 0; i < 5; i++) click(R.id.index_logo);
        // Passing the earlier dialog keeps it from being mistaken for the new one.
        dialog = dialogAfter(dialog);
        // The test confirms the reopened dialog without ticking the checkbox again, and the stored
        // debug session is cleared.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(AppPreferences.getInstance().getAdminDebugSession());
    }
}
