/*
 * Builds the filter choices in code as a title and a radio group, checks the stored filter, and
 * hands a tapped filter to the messages repository.
 */
package ru.quavinia.android.ui.chat;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import ru.damochka.android.R;
import ru.quavinia.android.Injection;
import ru.quavinia.android.utils.AppPreferences;

/**
 * The conversations filter screen, reached from the contacts menu: all, unread or online contacts.
 * The choice is kept and the contact list loads again with it.
 */
public class ChatFilterFragment extends Fragment {

    /** The filters 1/messages/contact-list2 takes; null shows all contacts. */
    private static final String[] FILTERS = {null, "unread", "online"};

    /**
     * Each entry labels the entry of FILTERS at the same index, so both arrays must keep the same
     * length and order.
     */
    private static final int[] NAMES = {R.string.chat_filter_all, R.string.chat_filter_unread, R.string.chat_filter_online};

    public ChatFilterFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(inflater.getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(inflater.getContext());
        title.setId(R.id.chat_filter_title);
        title.setText(R.string.chat_filter_title);
        title.setGravity(Gravity.CENTER);
        title.setTextSize(20);
        layout.addView(title);
        RadioGroup group = new RadioGroup(inflater.getContext());
        // TextUtils.equals treats two nulls as equal, so a stored null checks the all-contacts
        // button.
        String chosen = AppPreferences.getInstance().getChatFilter();
        for (int i = 0; i < FILTERS.length; i++) {
            String filter = FILTERS[i];
            RadioButton button = new RadioButton(inflater.getContext());
            button.setText(NAMES[i]);
            button.setChecked(TextUtils.equals(chosen, filter));
            // Each button captures its own filter, and the repository call runs on every tap,
            // including a tap on the button that is already checked.
            button.setOnClickListener(v -> Injection.createMessagesRepository().setContactsFilter(filter));
            group.addView(button);
        }
        layout.addView(group);
        return layout;
    }
}
