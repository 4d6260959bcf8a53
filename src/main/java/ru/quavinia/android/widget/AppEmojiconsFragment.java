/*
 * Builds the emoji panel entirely in code: a row with a wide stickers button and a backspace
 * button sits above a six-column grid of the EMOJI strings. Each click goes to whichever of the
 * parent fragment or the host activity implements the matching listener interface. listener()
 * looks that host up at click time, so nothing is held between clicks. onCreateView never calls
 * the base class's version, so the base class's layout is not used here.
 */
package ru.quavinia.android.widget;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ArrayAdapter;

import androidx.fragment.app.Fragment;

import com.rockerhieu.emojicon.EmojiconGridFragment;
import com.rockerhieu.emojicon.EmojiconsFragment;
import com.rockerhieu.emojicon.emoji.Emojicon;

import ru.damochka.android.R;

/**
 * The emoji panel under the chat's input: a grid of emoji, a backspace key and a tab that switches
 * to the stickers. Clicks go to the parent fragment (or the activity) through the emojicon
 * listeners and OnEmojiClickListener.
 */
public class AppEmojiconsFragment extends EmojiconsFragment {

    /**
     * Implemented by the parent fragment or activity to switch the panel to stickers; it receives
     * the clicked button.
     */
    public interface OnEmojiClickListener {
        void onStickerTabClick(View view);
    }

    /**
     * The grid's contents: 18 entries, which fill three rows of six. A grid position is an index
     * into this array.
     */
    private static final String[] EMOJI = {
            "\uD83D\uDE00", "\uD83D\uDE02", "\uD83D\uDE09", "\uD83D\uDE0A", "\uD83D\uDE0D", "\uD83D\uDE18",
            "\uD83D\uDE0E", "\uD83D\uDE42", "\uD83D\uDE41", "\uD83D\uDE22", "\uD83D\uDE2E", "\uD83D\uDE21",
            "\uD83D\uDC4D", "\uD83D\uDC4B", "\uD83D\uDE4F", "\u2764\uFE0F", "\uD83C\uDF39", "\uD83C\uDF89"};

    /**
     * The flag is stored in the arguments Bundle under useSystemDefaults, which the fragment
     * manager keeps when it recreates the fragment.
     */
    public static Fragment newInstance(boolean useSystemDefault) {
        Bundle args = new Bundle();
        args.putBoolean("useSystemDefaults", useSystemDefault);
        AppEmojiconsFragment fragment = new AppEmojiconsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);

        LinearLayout tabs = new LinearLayout(inflater.getContext());
        Button stickersTab = new Button(inflater.getContext());
        stickersTab.setText(R.string.stickers);
        // The listener is looked up on every click, so a host attached later or replaced still
        // gets the event; with no host, the click does nothing.
        stickersTab.setOnClickListener(v -> {
            Object listener = listener(OnEmojiClickListener.class);
            if (listener != null) ((OnEmojiClickListener) listener).onStickerTabClick(v);
        });
        Button backspace = new Button(inflater.getContext());
        backspace.setText("\u232B");
        backspace.setOnClickListener(v -> {
            Object listener = listener(OnEmojiconBackspaceClickedListener.class);
            if (listener != null) ((OnEmojiconBackspaceClickedListener) listener).onEmojiconBackspaceClicked(v);
        });
        // Zero width with weight 1 lets the stickers button take all the width that the
        // wrap-content backspace button leaves.
        tabs.addView(stickersTab, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        tabs.addView(backspace);
        root.addView(tabs);

        GridView grid = new GridView(inflater.getContext());
        grid.setNumColumns(6);
        grid.setAdapter(new ArrayAdapter<String>(inflater.getContext(), android.R.layout.simple_list_item_1, EMOJI) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // simple_list_item_1 is a single TextView, which is what makes this cast hold.
                TextView view = (TextView) super.getView(position, convertView, parent);
                view.setGravity(Gravity.CENTER);
                return view;
            }
        });
        grid.setOnItemClickListener((parent, view, position, id) -> {
            Object listener = listener(EmojiconGridFragment.OnEmojiconClickedListener.class);
            if (listener != null) {
                ((EmojiconGridFragment.OnEmojiconClickedListener) listener).onEmojiconClicked(new Emojicon(EMOJI[position]));
            }
        });
        // Zero height with weight 1 gives the grid all the height below the tab row.
        root.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        return root;
    }

    private Object listener(Class<?> type) {
        // The parent fragment wins when both it and the activity implement the type.
        // isInstance(null) is false, so an unnested fragment falls through to the activity, and
        // null comes back when neither matches.
        if (type.isInstance(getParentFragment())) return getParentFragment();
        if (type.isInstance(getActivity())) return getActivity();
        return null;
    }
}
