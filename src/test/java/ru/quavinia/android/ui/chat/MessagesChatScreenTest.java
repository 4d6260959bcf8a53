/*
 * Opens the chat activity for one contact against the stub server, signed in as one user, and
 * checks each chat feature end to end: loading, sending, validation, deleting, editing, the
 * contact menu, emoji and stickers, photo attachments, broadcast notices and the real-time
 * channel. Outcomes are read on screen, by laying out the message list and reading each row's
 * text, and on the server through fresh sessions, including the contact's own session in bobSees.
 * Screens the chat starts for a result are run by hand in runForResult, which builds the started
 * activity, lets the test act on it, waits until it finishes and hands its result back to the
 * chat.
 */
package ru.quavinia.android.ui.chat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.quavinia.android.TestUtil.await;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.google.gson.JsonElement;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import ru.damochka.android.R;
import ru.quavinia.android.comet.Realplexer;

/** The chat with one contact, started as the contacts list and links start it. */
@RunWith(RobolectricTestRunner.class)
public class MessagesChatScreenTest {

    private ChatServer server;
    private ActivityController<ChatActivity> controller;
    private RecyclerView list;

    @Before
    public void setUp() {
        server = new ChatServer().signIn("alice", "alice-pass");
        // setup() takes the chat to resumed, which starts its loads for the login "bob".
        controller = Robolectric.buildActivity(ChatActivity.class, ChatActivity.newIntent(ApplicationProvider.getApplicationContext(), "bob")).setup();
        list = controller.get().findViewById(R.id.messages_list);
        // Tests can assume the history is bound, because setUp waits for one of the stored
        // messages.
        await(() -> texts().contains("How are you?"));
    }

    @After
    public void tearDown() {
        controller.destroy();
        Realplexer.getInstance(ApplicationProvider.getApplicationContext()).disconnect();
        server.stop();
    }

    /**
     * Returns the full text of each row that has a message text view, in child order; the
     * fixed-size layout pass on every call makes newly bound rows appear as children.
     */
    private List<String> texts() {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.message_text);
            if (text != null) out.add(text.getText().toString());
        }
        return out;
    }

    /** The chat as bob sees it on the server. */
    private List<String> bobSees() {
        // A new login on each call, so every check reads the server fresh as the contact.
        String session = server.session("bob", "bob-pass");
        List<String> out = new ArrayList<>();
        // The contact asks for the chat with contact=alice, which is the same conversation seen
        // from the other side.
        for (JsonElement m : server.get(session, "messages/chat", "contact=alice").getAsJsonArray("messages")) {
            out.add(m.getAsJsonObject().get("text").getAsString());
        }
        return out;
    }

    private androidx.fragment.app.DialogFragment question() {
        // Finds the delete confirmation by its fragment tag; null until it has been added.
        return (androidx.fragment.app.DialogFragment) controller.get().getSupportFragmentManager().findFragmentByTag("remove_dialog");
    }

    private void send(String text) {
        // Sets the text and clicks send, so a validation toast can be asserted right after the
        // call.
        EditText field = controller.get().findViewById(R.id.message_field);
        field.setText(text);
        controller.get().findViewById(R.id.send_button).performClick();
    }

    @Test
    public void theChatLoadsItsContactAndMessages() {
        TextView title = controller.get().findViewById(R.id.action_bar_title);
        // Only a prefix is compared, leaving the title free to carry more text after the name.
        assertTrue(title.getText().toString().startsWith("Bob Ivanov"));
        assertTrue(texts().containsAll(java.util.Arrays.asList("Hi Alice!", "Hi Bob", "How are you?")));
    }

    @Test
    public void aSentMessageReachesTheContact() {
        send("Fine, thanks!");
        await(() -> bobSees().contains("Fine, thanks!") && texts().contains("Fine, thanks!"));
        EditText field = controller.get().findViewById(R.id.message_field);
        // The field is empty only after the send completed, which the wait above has already
        // confirmed.
        assertEquals("", field.getText().toString());
    }

    @Test
    public void emptyTooLongAndRepeatedMessagesAreRefused() {
        // Text made only of spaces is refused as empty.
        send("   ");
        assertEquals("Please enter a message", ShadowToast.getTextOfLatestToast());
        // A fresh char array holds NUL characters, which are replaced to give 4001 'a' characters;
        // the test shows only that this length is refused.
        send(new String(new char[4001]).replace('\0', 'a'));
        assertEquals("The message is too long", ShadowToast.getTextOfLatestToast());
        send("Once");
        // Sent once the app has the server's reply: the field is then emptied.
        await(() -> bobSees().contains("Once")
                && ((EditText) controller.get().findViewById(R.id.message_field)).getText().length() == 0);
        // Sending the same text again after it went through is refused as a repeat.
        send("Once");
        assertEquals("This message was already sent", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aMessageIsDeletedAfterTheQuestion() {
        View own = null;
        texts();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.message_text);
            // Picks the bubble inside the row of the user's own message, since the long click is
            // taken by the bubble.
            if ("Hi Bob".contentEquals(text.getText())) own = list.getChildAt(i).findViewById(R.id.message_bubble);
        }
        own.performLongClick();
        android.app.AlertDialog menu = (android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        // Entry 1 of the message menu leads to the delete confirmation; entry 0 opens the editor,
        // as anOwnMessageIsEditedOnTheServer uses it.
        menu.getListView().performItemClick(null, 1, 1);
        await(() -> question() != null && question().getDialog() != null && question().getDialog().isShowing());
        // Runs all pending main-looper tasks before the dialog's button is fetched and clicked.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        androidx.fragment.app.DialogFragment question = question();
        ((AlertDialog) question.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> !texts().contains("Hi Bob"));
        assertEquals("The message was deleted", ShadowToast.getTextOfLatestToast());
        // A separate session of the user checks that the server copy of the chat no longer holds
        // the message.
        String session = server.session("alice", "alice-pass");
        for (JsonElement m : server.get(session, "messages/chat", "contact=bob").getAsJsonArray("messages")) {
            assertTrue(!"Hi Bob".equals(m.getAsJsonObject().get("text").getAsString()));
        }
    }

    private android.app.AlertDialog contactMenu() {
        // Each call clicks the avatar again and returns the newest menu, so every call opens a new
        // dialog.
        controller.get().findViewById(R.id.contact_avatar).performClick();
        return (android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void theContactMenuAllowsHiddenPhotosAndClearsTheHistory() {
        String session = server.session("alice", "alice-pass");
        // Polls by reopening the menu until it lists four entries.
        await(() -> contactMenu().getListView().getCount() == 4);
        // Entry 2 turns on hidden photos and entry 3 clears the history; the server's watch state
        // confirms the first.
        contactMenu().getListView().performItemClick(null, 2, 2);
        await(() -> "Your hidden photos are shown".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(server.get(session, "messages/hidden-photos", "action=get-state&login=bob").get("watch").getAsBoolean());

        contactMenu().getListView().performItemClick(null, 3, 3);
        await(() -> clearQuestion() != null && clearQuestion().getDialog() != null && clearQuestion().getDialog().isShowing());
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        ((AlertDialog) clearQuestion().getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> texts().isEmpty());
        // Clearing empties both the list and the server's copy of the chat.
        assertEquals(0, server.get(session, "messages/chat", "contact=bob").getAsJsonArray("messages").size());
    }

    private androidx.fragment.app.DialogFragment clearQuestion() {
        return (androidx.fragment.app.DialogFragment) controller.get().getSupportFragmentManager().findFragmentByTag("clear_dialog");
    }

    @Test
    public void emojiAreTypedAndStickersSent() {
        // The emoji panel must become visible, and the first grid inside it is the emoji grid.
        controller.get().findViewById(R.id.show_emoju).performClick();
        assertEquals(View.VISIBLE, controller.get().findViewById(R.id.smiles_holder).getVisibility());
        android.widget.GridView emoji = findGrid(controller.get().findViewById(R.id.smiles_place));
        // Picking the first emoji types it into the field instead of sending it.
        emoji.performItemClick(null, 0, 0);
        EditText field = controller.get().findViewById(R.id.message_field);
        assertEquals("\uD83D\uDE00", field.getText().toString());

        // The sticker grid can appear later, so it is awaited; sending its first item must reach
        // the contact as the text checked below.
        await(() -> findGrid(controller.get().findViewById(R.id.stickers_place)) != null);
        findGrid(controller.get().findViewById(R.id.stickers_place)).performItemClick(null, 0, 0);
        await(() -> bobSees().contains("[smile]"));
    }

    /**
     * Depth-first search that returns the first GridView in the tree, or null.
     */
    private static android.widget.GridView findGrid(View view) {
        if (view instanceof android.widget.GridView) return (android.widget.GridView) view;
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                android.widget.GridView grid = findGrid(((android.view.ViewGroup) view).getChildAt(i));
                if (grid != null) return grid;
            }
        }
        return null;
    }

    @Test
    public void typingAndBlockBroadcastsShowTheirNotices() {
        // Both broadcasts are limited to the app's own package and name the contact's login; a
        // typing_state of 1 must show the typing notice with the contact's full name.
        android.content.Intent typing = new android.content.Intent("ru.quavinia.android.fragments.MessagesChatFragment.CONTACT_IS_TYPING_STATE")
                .putExtra("userLogin", "bob").putExtra("typing_state", 1).setPackage(controller.get().getPackageName());
        controller.get().sendBroadcast(typing);
        await(() -> controller.get().findViewById(R.id.message_typing_view).getVisibility() == View.VISIBLE);
        assertEquals("Bob Ivanov is typing…", ((TextView) controller.get().findViewById(R.id.message_typing_view)).getText().toString());

        android.content.Intent block = new android.content.Intent("ru.quavinia.android.fragments.MessagesChatFragment.BLOCK_CONTACT_ACTION")
                .putExtra("userLogin", "bob").putExtra("isBlocked", true).setPackage(controller.get().getPackageName());
        // A block broadcast for the same login shows the blocked notice and hides the input area.
        controller.get().sendBroadcast(block);
        await(() -> controller.get().findViewById(R.id.notify).getVisibility() == View.VISIBLE);
        assertEquals("You have blocked this user", ((TextView) controller.get().findViewById(R.id.notify)).getText().toString());
        assertEquals(View.GONE, controller.get().findViewById(R.id.show_input_view).getVisibility());
    }

    /**
     * Long-clicks the bubble of every row whose text matches, then picks the given entry from the
     * latest menu, so with duplicates the last menu opened is the one used.
     */
    private void longClickOwn(String message, int item) {
        texts();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.message_text);
            if (message.contentEquals(text.getText())) list.getChildAt(i).findViewById(R.id.message_bubble).performLongClick();
        }
        ((android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getListView().performItemClick(null, item, item);
    }

    /** Runs the screen that the chat started for a result, and hands its result back to the chat. */
    private <A extends android.app.Activity> A runForResult(Class<A> screen, java.util.function.Consumer<A> use) {
        // Takes the intent the chat started for a result; if nothing was started, started is null
        // and reading its intent throws.
        ShadowActivity.IntentForResult started = shadowOf(controller.get()).getNextStartedActivityForResult();
        A activity = Robolectric.buildActivity(screen, started.intent).setup().get();
        use.accept(activity);
        // The result is handed back only once the screen is finishing, and under the same intent,
        // so that the chat matches it to its own request.
        await(activity::isFinishing);
        shadowOf(controller.get()).receiveResult(started.intent, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
        return activity;
    }

    @Test
    public void anOwnMessageIsEditedOnTheServer() {
        // Entry 0 of the message menu opens the editor screen for the chosen message.
        longClickOwn("Hi Bob", 0);
        runForResult(ru.quavinia.android.activities.MessageEditActivity.class, editor -> {
            EditText field = editor.findViewById(R.id.message_edit_field);
            assertEquals("Hi Bob", field.getText().toString());
            field.setText("Hi Bob, edited");
            editor.findViewById(R.id.message_edit_save).performClick();
        });
        await(() -> texts().contains("Hi Bob, edited") && bobSees().contains("Hi Bob, edited"));
    }

    @Test
    public void aPickedPhotoIsSentAndShown() throws Exception {
        android.content.Context app = ApplicationProvider.getApplicationContext();
        // The manifest must request the storage read permission, which is then granted to the app
        // before attaching.
        String[] requested = app.getPackageManager().getPackageInfo(app.getPackageName(), android.content.pm.PackageManager.GET_PERMISSIONS).requestedPermissions;
        assertTrue(java.util.Arrays.asList(requested).contains("android.permission.READ_EXTERNAL_STORAGE"));
        shadowOf((android.app.Application) app).grantPermissions("android.permission.READ_EXTERNAL_STORAGE");
        controller.get().findViewById(R.id.attach_file).performClick();
        // A three-byte image registered with the content resolver under this URI is what the
        // attach screen reads.
        Uri photo = Uri.parse("content://media/external/images/7");
        byte[] bytes = {1, 2, 3};
        ChatAttachFileActivity screen = runForResult(ChatAttachFileActivity.class, attach -> {
            ShadowActivity.IntentForResult picker = shadowOf(attach).getNextStartedActivityForResult();
            // The attach screen must open a picker for any image type.
            assertEquals(Intent.ACTION_GET_CONTENT + " image/*", picker.intent.getAction() + " " + picker.intent.getType());
            shadowOf(attach.getContentResolver()).registerInputStream(photo, new java.io.ByteArrayInputStream(bytes));
            shadowOf(attach).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(photo));
        });
        // The attach screen returns the sent message as a parcelable extra, and its attachment URL
        // is what the list and the server must show.
        String url = ((ru.quavinia.android.object.Message) shadowOf(screen).getResultIntent().getParcelableExtra("message")).getAttachment();
        await(() -> showsImage(url));
        String session = server.session("bob", "bob-pass");
        // The first message in the contact's view of the chat must carry the same URL.
        assertEquals(url, server.get(session, "messages/chat", "contact=alice").getAsJsonArray("messages").get(0).getAsJsonObject().get("attachment").getAsString());
        // Downloading the URL must return exactly the three bytes, so the upload kept the content.
        try (java.io.InputStream in = new java.net.URL(url).openStream()) {
            assertArrayEquals(bytes, okio.Okio.buffer(okio.Okio.source(in)).readByteArray());
        }
    }

    /**
     * True when any row's text is Spanned and holds an ImageSpan whose source is the URL; rows
     * without such text are skipped.
     */
    private boolean showsImage(String url) {
        texts();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.message_text);
            if (text == null || !(text.getText() instanceof Spanned)) continue;
            for (ImageSpan span : ((Spanned) text.getText()).getSpans(0, text.length(), ImageSpan.class)) {
                if (url.equals(span.getSource())) return true;
            }
        }
        return false;
    }

    @Test
    public void aContactsMessageFilterShowsItsReason() {
        // The property and the second activity are undone in finally, so a failed assertion does
        // not leave them for later tests.
        System.setProperty("filter_dialog_is_show", "true");
        // A second chat, for carol, is built here because setUp opens only bob's chat.
        ActivityController<ChatActivity> carol = Robolectric.buildActivity(ChatActivity.class, ChatActivity.newIntent(ApplicationProvider.getApplicationContext(), "carol"));
        try {
            carol.setup();
            await(() -> carol.get().getSupportFragmentManager().findFragmentByTag("filter_dialog") != null);
            androidx.fragment.app.DialogFragment dialog = (androidx.fragment.app.DialogFragment) carol.get().getSupportFragmentManager().findFragmentByTag("filter_dialog");
            await(() -> dialog.getDialog() != null && dialog.getDialog().isShowing());
            TextView reason = dialog.getDialog().findViewById(android.R.id.message);
            assertEquals("Carol Petrova accepts messages from users aged 18 to 25", reason.getText().toString());
        } finally {
            System.clearProperty("filter_dialog_is_show");
            carol.destroy();
        }
    }

    @Test
    public void theContactsTypingArrivesOverTheRealTimeChannel() {
        String bob = server.session("bob", "bob-pass");
        // A one-element array, so the lambda can record when the typing status was last sent.
        long[] sent = {0};
        await(() -> {
            // The first poll only hears what comes after it reached the server, so bob types again.
            if (System.currentTimeMillis() - sent[0] > 1000) {
                // While the notice is awaited, the typing status is sent again at most about once
                // a second.
                server.get(bob, "messages/chat", "action=message-typing&contact=alice&status=1");
                sent[0] = System.currentTimeMillis();
            }
            return controller.get().findViewById(R.id.message_typing_view).getVisibility() == View.VISIBLE;
        });
    }
}
