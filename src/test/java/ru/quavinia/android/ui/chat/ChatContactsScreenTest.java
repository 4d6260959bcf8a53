/*
 * Drives the contacts tab of the navigation activity under Robolectric against a stub chat server,
 * signing in as one user before each test and tearing down the activity, the real-time channel and
 * the server after it. Each test acts on the screen through its rows, folder spinner, dialogs and
 * menu. It then checks the outcome twice: on screen, by laying out the recycler view and reading
 * each row's name, and on the server, through a session of the same user opened by the test. Loads
 * are asynchronous, so checks go through await with conditions that are evaluated again on each
 * poll.
 */
package ru.quavinia.android.ui.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static ru.quavinia.android.TestUtil.await;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import ru.damochka.android.R;
import ru.quavinia.android.comet.Realplexer;
import ru.quavinia.android.ui.navigation.NavigationActivity;
import ru.quavinia.android.vo.ContactAndLastMessage;
import ru.quavinia.android.vo.Folder;
import ru.quavinia.android.views.OnlineView;
import ru.quavinia.android.views.TimeView;

/** The contacts tab: the tab screen's Messages tab, as the app opens it. */
@RunWith(RobolectricTestRunner.class)
public class ChatContactsScreenTest {

    /**
     * Created fresh in each setUp; it also gives the tests their own view of what the server
     * holds.
     */
    private ChatServer server;
    private ActivityController<NavigationActivity> controller;
    /**
     * Reassigned inside waits after returning from the filter screen, because the list view found
     * in setUp is then no longer the one shown.
     */
    private RecyclerView list;

    @Before
    public void setUp() {
        // Signing in before the activity is built means the screen starts authorized and loads
        // from this server.
        server = new ChatServer().signIn("alice", "alice-pass");
        // setup() takes the activity through its lifecycle to resumed, which starts the fragment's
        // loads.
        controller = Robolectric.buildActivity(NavigationActivity.class,
                NavigationActivity.newTabIntent(ApplicationProvider.getApplicationContext(), 2)).setup();
        list = controller.get().findViewById(R.id.chat_contacts_recycler_view);
        // Every test can assume the first folder's contacts are bound, because setUp waits for the
        // row named Bob.
        await(() -> names().contains("Bob"));
    }

    @After
    public void tearDown() {
        // Teardown runs in a fixed order: the activity, then the real-time connection reached
        // through the application context, then the server it talks to.
        controller.destroy();
        Realplexer.getInstance(ApplicationProvider.getApplicationContext()).disconnect();
        server.stop();
    }

    /**
     * Returns the first word of each bound row's name in child order; a row reading "Bob Ivanov"
     * gives "Bob". The list is measured and laid out at a fixed 1080×1920 on every call, so rows
     * bound since the last call are children by the time the loop reads them.
     */
    private List<String> names() {
        List<String> out = new ArrayList<>();
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.contact_name);
            // Children without a name view add nothing.
            if (name != null) out.add(name.getText().toString().split(" ")[0]);
        }
        return out;
    }

    private View row(String firstName) {
        // Called only for its layout pass; the returned list is ignored.
        names();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.contact_name);
            // Matches on a prefix of the full name, so the first row whose name starts with the
            // given text wins.
            if (name != null && name.getText().toString().startsWith(firstName)) return list.getChildAt(i);
        }
        // The message lists the names that were present, to show what the list held.
        throw new AssertionError(firstName + " not in " + names());
    }

    private Spinner spinner() {
        return controller.get().findViewById(R.id.spinner);
    }

    private void selectFolder(String id) {
        // The folder list arrives by its own request, so the entry is awaited before it is
        // selected, and the selection is awaited again until it has taken.
        await(() -> position(id) >= 0);
        spinner().setSelection(position(id));
        await(() -> ((Folder) spinner().getSelectedItem()).getId().equals(id));
    }

    /**
     * Linear search by folder id. It returns -1 when the id is absent, which the first wait in
     * selectFolder guards against.
     */
    private int position(String id) {
        for (int i = 0; i < spinner().getCount(); i++) {
            if (((Folder) spinner().getItemAtPosition(i)).getId().equals(id)) return i;
        }
        return -1;
    }

    /**
     * Lists each of the four folders in turn and returns the first whose listing holds the login
     * with a matching folder field, or null. Because both fields are compared, a listing that also
     * carries contacts from other folders cannot give a wrong answer.
     */
    private String serverFolderOf(String contact) {
        for (String folder : new String[]{"inbox", "favorites", "black", "trash"}) {
            for (JsonElement c : server.get(serverSession(), "messages/contact-list2", "folder=" + folder).getAsJsonArray("contacts")) {
                if (folder.equals(c.getAsJsonObject().get("folder").getAsString()) && contact.equals(c.getAsJsonObject().get("login").getAsString())) return folder;
            }
        }
        return null;
    }

    private String session;

    private String serverSession() {
        // Opened on first use and reused for the rest of the test; JUnit makes a new instance, and
        // so a new session, for each test.
        if (session == null) session = server.session("alice", "alice-pass");
        return session;
    }

    @Test
    public void contactsOfAFolderLoadAndTheSpinnerSwitchesFolder() {
        assertTrue(names().contains("Carol"));
        // The folder list comes by its own request, which may answer after the contacts.
        await(() -> spinner().getSelectedItem() != null);
        assertEquals("inbox", ((Folder) spinner().getSelectedItem()).getId());
        // Passes when no dialog was ever shown, because getLatestDialog is then null, and also
        // when the last one has been closed.
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
        selectFolder("favorites");
        await(() -> names().equals(java.util.Collections.singletonList("Carol")));
        selectFolder("black");
        // An empty folder must both render no rows and make the empty-list view visible.
        await(() -> names().isEmpty() && controller.get().findViewById(R.id.empty_list).getVisibility() == View.VISIBLE);
    }

    @Test
    public void foldersAreAddedRenamedAndDeletedOnTheServer() {
        // Selecting the new-folder entry opens the add dialog, which is awaited before it is
        // filled in.
        selectFolder("new_folder_action");
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog add = (AlertDialog) ShadowDialog.getLatestDialog();
        // The padded name is found later by an exact server lookup for "Dates", so the surrounding
        // spaces must not reach the server.
        findEdit(add).setText(" Dates ");
        add.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> folderNamed("Dates") != null);

        ChatContactsActivityFragment screen = screen();
        // The folder menu is opened by calling the fragment's handler directly; entry 0 leads to
        // the rename dialog and entry 1, further down, to the delete dialog.
        screen.onFolderEditClick(folderNamed("Dates"));
        AlertDialog options = (AlertDialog) ShadowDialog.getLatestDialog();
        options.getListView().performItemClick(null, 0, 0);
        AlertDialog rename = (AlertDialog) ShadowDialog.getLatestDialog();
        findEdit(rename).setText("Walks");
        rename.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> folderNamed("Walks") != null);

        screen.onFolderEditClick(folderNamed("Walks"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        AlertDialog remove = (AlertDialog) ShadowDialog.getLatestDialog();
        ((CheckBox) remove.findViewById(R.id.checkbox)).setChecked(true);
        // The checkbox is ticked before confirming; afterwards only the folder's absence on the
        // server is checked.
        remove.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> folderNamed("Walks") == null);
    }

    private static EditText findEdit(AlertDialog dialog) {
        // The whole window's view tree is searched, because no id is used for the dialog's edit
        // field.
        View content = dialog.getWindow().getDecorView();
        return findEditIn(content);
    }

    /**
     * Depth-first search that returns the first EditText found, or null when the tree has none.
     */
    private static EditText findEditIn(View view) {
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                EditText e = findEditIn(((android.view.ViewGroup) view).getChildAt(i));
                if (e != null) return e;
            }
        }
        return null;
    }

    /** The folder as the server has it, or null. */
    private Folder folderNamed(String name) {
        // Empty folders are asked for too, so a folder just created with no contacts is still
        // found; only the id and name of the returned Folder are taken from the server.
        for (JsonElement f : server.get(serverSession(), "messages/folders", "action=get-messages-count&with-empty-folders=true").getAsJsonArray("folders")) {
            JsonObject o = f.getAsJsonObject();
            if (name.equals(o.get("name").getAsString())) return new Folder(o.get("id").getAsString(), name, 0, 0);
        }
        return null;
    }

    private ChatContactsActivityFragment screen() {
        // The navigation host is the activity's primary navigation fragment, and the screen shown
        // is the host's own primary navigation child; the cast fails if another destination is on
        // top.
        NavHostFragment host = (NavHostFragment) controller.get().getSupportFragmentManager().getPrimaryNavigationFragment();
        return (ChatContactsActivityFragment) host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    @Test
    public void rowActionsMoveTheContactOnTheServerAndInTheList() {
        // On an inbox row the trash button moves the contact to the trash. The toast is asserted
        // straight after the click, while the server change is awaited.
        row("Bob").findViewById(R.id.contact_trash).performClick();
        assertEquals("Bob Ivanov was moved to the trash", ShadowToast.getTextOfLatestToast());
        await(() -> "trash".equals(serverFolderOf("bob")) && !names().contains("Bob"));

        selectFolder("trash");
        await(() -> names().contains("Bob"));
        // The same button on a row in the trash folder restores the contact to the inbox instead,
        // so its action depends on the folder being shown.
        row("Bob").findViewById(R.id.contact_trash).performClick();
        assertEquals("Bob Ivanov was restored from the trash", ShadowToast.getTextOfLatestToast());
        await(() -> "inbox".equals(serverFolderOf("bob")) && !names().contains("Bob"));

        selectFolder("inbox");
        await(() -> names().contains("Bob"));
        row("Bob").findViewById(R.id.contact_favorite).performClick();
        await(() -> "favorites".equals(serverFolderOf("bob")));
        // Favouriting only the server state is awaited, while blocking must also take the row out
        // of the list.
        row("Bob").findViewById(R.id.contact_block).performClick();
        assertEquals("Bob Ivanov was blocked", ShadowToast.getTextOfLatestToast());
        await(() -> "black".equals(serverFolderOf("bob")) && !names().contains("Bob"));
    }

    @Test
    public void theFilterScreenOpensFromTheMenu() {
        // A fake menu item with the filter id is passed to the options handler directly; true
        // means the fragment handled it.
        org.robolectric.fakes.RoboMenuItem item = new org.robolectric.fakes.RoboMenuItem(R.id.menu_filter);
        assertTrue(screen().onOptionsItemSelected(item));
        // Success is the filter screen's title view appearing in the activity.
        await(() -> controller.get().findViewById(R.id.chat_filter_title) != null);
    }

    @Test
    public void openingARowStartsTheChat() {
        row("Bob").findViewById(R.id.contact_row).performClick();
        // Robolectric records the started intent instead of running it, so its target class and
        // login extra can be read here.
        Intent next = org.robolectric.Shadows.shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("bob", next.getStringExtra("login"));
    }

    @Test
    public void aChosenFilterIsKeptAndTheListReloadsWithIt() {
        assertTrue(screen().onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.menu_filter)));
        await(() -> controller.get().findViewById(R.id.chat_filter_title) != null);
        // The filter options are taken as the second child of the title's parent, and each option
        // is a TextView matched by its visible label.
        android.view.ViewGroup filters = (android.view.ViewGroup) ((android.view.ViewGroup) controller.get().findViewById(R.id.chat_filter_title).getParent()).getChildAt(1);
        for (int i = 0; i < filters.getChildCount(); i++) {
            if ("Online now".contentEquals(((TextView) filters.getChildAt(i)).getText())) filters.getChildAt(i).performClick();
        }
        controller.get().onBackPressed();
        // Back pops the filter screen and brings back a new list view, so list is fetched again
        // inside the wait before names reads it.
        await(() -> (list = controller.get().findViewById(R.id.chat_contacts_recycler_view)) != null && names().equals(java.util.Collections.singletonList("Carol")));
        // The chosen filter is persisted in preferences as "online".
        assertEquals("online", ru.quavinia.android.utils.AppPreferences.getInstance().getChatFilter());
    }

    @Test
    public void backFromTheFilterScreenTheListAnswersEachFailureOnce() {
        assertTrue(screen().onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.menu_filter)));
        await(() -> controller.get().findViewById(R.id.chat_filter_title) != null);
        controller.get().onBackPressed();
        await(() -> (list = controller.get().findViewById(R.id.chat_contacts_recycler_view)) != null && names().contains("Bob"));

        // Earlier toasts are cleared so that the count below covers only the failed rename.
        ShadowToast.reset();
        // The server has no such folder, so the rename fails.
        screen().onFolderEditClick(new Folder("gone", "Gone", 0, 0));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        AlertDialog rename = (AlertDialog) ShadowDialog.getLatestDialog();
        findEdit(rename).setText("Walks");
        rename.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> ShadowToast.shownToastCount() > 0);
        // After the first toast a further half second passes, leaving room for a repeated report
        // of the same failure to show, before exactly one toast is required.
        long end = System.currentTimeMillis() + 500;
        await(() -> System.currentTimeMillis() > end);
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void anOnlineViewKeepsItsLayoutsAttributeAndAGivenColour() {
        // The attribute set carries online=true as a layout would. A time of now in epoch seconds
        // must still read as the online text, so the attribute decides over the time.
        OnlineView view = new OnlineView(controller.get(), Robolectric.buildAttributeSet().addAttribute(R.attr.online, "true").build());
        view.setText(String.valueOf(System.currentTimeMillis() / 1000));
        assertEquals(controller.get().getString(R.string.online_view_online), view.getTime().toString());

        // With online cleared, a colour set before setText must survive the text change.
        view.setOnline(false);
        view.setTextColor(Color.RED);
        view.setText(String.valueOf(System.currentTimeMillis() / 1000));
        assertEquals(Color.RED, view.getCurrentTextColor());
    }

    @Test
    public void theAddEntryIsLabelledAndPickingItLeavesTheListOnItsFolder() {
        await(() -> position("new_folder_action") >= 0);
        // The adapter renders the add entry's drop-down view directly, so its label can be checked
        // without opening the spinner.
        View entry = spinner().getAdapter().getDropDownView(position("new_folder_action"), null, spinner());
        assertEquals("New folder", ((TextView) entry.findViewById(R.id.folder_name_view)).getText().toString());
        selectFolder("new_folder_action");
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        // Longer than the failed-load retry's 2 s: the list must not have gone to the entry's "folder".
        long end = System.currentTimeMillis() + 2500;
        await(() -> System.currentTimeMillis() > end);
        // Rows of the previous folder are still shown, so the list did not reload for the entry as
        // if it were a folder.
        assertTrue(names().contains("Bob"));
    }

    private String shownFolderOf(String contact) {
        // Reads the folder from the adapter's current data rather than from row views.
        for (ContactAndLastMessage c : ((ContactsAdapter) list.getAdapter()).getCurrentList()) {
            if (contact.equals(c.contact.getContactId())) return c.contact.getFolder();
        }
        return null;
    }

    @Test
    public void aFavouriteFromTheInboxLeavesFavouritesOnTheSecondTap() {
        // The first tap moves an inbox contact to favourites and the second tap moves it back to
        // the inbox; after each tap the server and the list must agree.
        row("Bob").findViewById(R.id.contact_favorite).performClick();
        assertEquals("Bob Ivanov was added to favourites", ShadowToast.getTextOfLatestToast());
        await(() -> "favorites".equals(serverFolderOf("bob")) && "favorites".equals(shownFolderOf("bob")));
        row("Bob").findViewById(R.id.contact_favorite).performClick();
        assertEquals("Bob Ivanov was removed from favourites", ShadowToast.getTextOfLatestToast());
        await(() -> "inbox".equals(serverFolderOf("bob")) && "inbox".equals(shownFolderOf("bob")));
    }

    @Test
    public void aTimeFromYesterdayReadsYesterdayAndARowWithoutATimeShowsNone() {
        TimeView time = row("Bob").findViewById(R.id.contact_time);
        // The time is set 86400 seconds, one day, before now, which the view must render starting
        // with "yesterday at".
        time.setTime(String.valueOf(System.currentTimeMillis() / 1000 - 86400));
        assertTrue(time.getTime().toString(), time.getTime().toString().startsWith("yesterday at"));
        // A favourite never written to has no last message.
        server.get(serverSession(), "user/favorites", "action=add&login=dan");
        selectFolder("favorites");
        await(() -> names().contains("Dan"));
        assertEquals("", ((TimeView) row("Dan").findViewById(R.id.contact_time)).getTime().toString());
    }
}
