package ru.quavinia.android.ui.chat;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import ru.damochka.android.R;

/**
 * The conversations filter screen, reached from the contacts menu; it shows its title.
 */
public class ChatFilterFragment extends Fragment {

    public ChatFilterFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView title = new TextView(inflater.getContext());
        title.setId(R.id.chat_filter_title);
        title.setText(R.string.chat_filter_title);
        title.setGravity(Gravity.CENTER);
        title.setTextSize(20);
        return title;
    }
}
