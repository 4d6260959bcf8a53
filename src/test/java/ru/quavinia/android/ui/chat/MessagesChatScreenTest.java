package ru.quavinia.android.ui.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static ru.quavinia.android.ui.chat.ChatServer.await;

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
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import ru.damochka.android.R;

/** The chat with one contact, started as the contacts list and links start it. */
@RunWith(RobolectricTestRunner.class)
public class MessagesChatScreenTest {

    private ChatServer server;
    private ActivityController<ChatActivity> controller;
    private RecyclerView list;

    @Before
    public void setUp() {
        server = new ChatServer().signIn("alice", "alice-pass");
        controller = Robolectric.buildActivity(ChatActivity.class, ChatActivity.newIntent(ApplicationProvider.getApplicationContext(), "bob")).setup();
        list = controller.get().findViewById(R.id.messages_list);
        await(() -> texts().contains("How are you?"));
    }

    @After
    public void tearDown() {
        controller.destroy();
        server.stop();
    }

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
        String session = server.session("bob", "bob-pass");
        List<String> out = new ArrayList<>();
        for (JsonElement m : server.get(session, "messages/chat", "contact=alice").getAsJsonArray("messages")) {
            out.add(m.getAsJsonObject().get("text").getAsString());
        }
        return out;
    }

    private androidx.fragment.app.DialogFragment question() {
        return (androidx.fragment.app.DialogFragment) controller.get().getSupportFragmentManager().findFragmentByTag("remove_dialog");
    }

    private void send(String text) {
        EditText field = controller.get().findViewById(R.id.message_field);
        field.setText(text);
        controller.get().findViewById(R.id.send_button).performClick();
    }

    @Test
    public void theChatLoadsItsContactAndMessages() {
        TextView title = controller.get().findViewById(R.id.action_bar_title);
        assertTrue(title.getText().toString().startsWith("Bob Ivanov"));
        assertTrue(texts().containsAll(java.util.Arrays.asList("Hi Alice!", "Hi Bob", "How are you?")));
    }

    @Test
    public void aSentMessageReachesTheContact() {
        send("Fine, thanks!");
        await(() -> bobSees().contains("Fine, thanks!") && texts().contains("Fine, thanks!"));
        EditText field = controller.get().findViewById(R.id.message_field);
        assertEquals("", field.getText().toString());
    }

    @Test
    public void emptyTooLongAndRepeatedMessagesAreRefused() {
        send("   ");
        assertEquals("Please enter a message", ShadowToast.getTextOfLatestToast());
        send(new String(new char[4001]).replace('\0', 'a'));
        assertEquals("The message is too long", ShadowToast.getTextOfLatestToast());
        send("Once");
        await(() -> bobSees().contains("Once"));
        send("Once");
        assertEquals("This message was already sent", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aMessageIsDeletedAfterTheQuestion() {
        View own = null;
        texts();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.message_text);
            if ("Hi Bob".contentEquals(text.getText())) own = list.getChildAt(i).findViewById(R.id.message_bubble);
        }
        own.performLongClick();
        android.app.AlertDialog menu = (android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        menu.getListView().performItemClick(null, 1, 1);
        await(() -> question() != null && question().getDialog() != null && question().getDialog().isShowing());
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        androidx.fragment.app.DialogFragment question = question();
        ((AlertDialog) question.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> !texts().contains("Hi Bob"));
        assertEquals("The message was deleted", ShadowToast.getTextOfLatestToast());
        String session = server.session("alice", "alice-pass");
        for (JsonElement m : server.get(session, "messages/chat", "contact=bob").getAsJsonArray("messages")) {
            assertTrue(!"Hi Bob".equals(m.getAsJsonObject().get("text").getAsString()));
        }
    }
}
