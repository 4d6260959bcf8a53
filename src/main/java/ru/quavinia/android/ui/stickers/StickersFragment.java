/*
 * Sticker panel that travels as JSON. newInstance stores the Stickers object as a string in the
 * arguments, onCreate parses it back into the stickers list, and onCreateView builds an emoji-tab
 * button above a four-column grid whose images Glide loads from the app's base URL. Taps on either
 * go to the parent fragment or, failing that, the hosting activity, whichever implements
 * OnStickerClickListener. When neither does, taps are ignored.
 */
package ru.quavinia.android.ui.stickers;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import ru.damochka.android.R;
import ru.quavinia.android.Application;
import ru.quavinia.android.api.vo.Stickers;

/**
 * The sticker panel under the chat's input: a grid of the server's stickers and a tab back to the
 * emoji. A tap on a sticker goes to the parent fragment (or activity) as its code.
 */
public class StickersFragment extends Fragment {

    /**
     * A host implements this callback to receive sticker codes and the emoji-tab tap. It is looked
     * up on each tap rather than stored.
     */
    public interface OnStickerClickListener {
        void onStickerClick(String code);

        void onEmojiTabClick(View view);
    }

    /**
     * The list starts empty, so the grid shows zero cells when the arguments hold no usable
     * sticker data.
     */
    private List<Stickers.Sticker> stickers = new ArrayList<>();

    public static StickersFragment newInstance(Stickers stickers) {
        Bundle args = new Bundle();
        // The JSON string sits in the arguments bundle, which the framework restores on
        // recreation, so onCreate can rebuild the list every time.
        args.putString("stickers", new Gson().toJson(stickers));
        StickersFragment fragment = new StickersFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Stickers data = new Gson().fromJson(requireArguments().getString("stickers"), Stickers.class);
        // Gson returns null for a null string, and a payload without a list leaves getStickers
        // null; in both cases the empty list stays.
        if (data != null && data.getStickers() != null) stickers = data.getStickers();
    }

    /** The text a sticker is sent as: its code. */
    public String getStickerText(String code) {
        return code;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        Button emojiTab = new Button(inflater.getContext());
        emojiTab.setText(R.string.emoji);
        emojiTab.setOnClickListener(v -> {
            // The listener is resolved at tap time, so the current parent or activity is used even
            // after a reattach.
            OnStickerClickListener listener = listener();
            if (listener != null) listener.onEmojiTabClick(v);
        });
        root.addView(emojiTab);

        GridView grid = new GridView(inflater.getContext());
        grid.setNumColumns(4);
        grid.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return stickers.size();
            }

            @Override
            public Object getItem(int position) {
                return stickers.get(position);
            }

            @Override
            public long getItemId(int position) {
                // The position is the id. The list is only assigned in onCreate, so ids stay
                // stable while the view lives.
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Only an ImageView is reused as a cell. Glide's into on a reused view cancels its
                // earlier load, so a recycled cell does not end up with a stale sticker.
                ImageView view = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(parent.getContext());
                view.setMinimumHeight(parent.getResources().getDimensionPixelSize(R.dimen.sticker_size));
                view.setContentDescription(stickers.get(position).getCode());
                // encodedPath replaces the base URL's whole path with the sticker's url unescaped.
                // For example, a base whose path is /api and a sticker url /st/1.png give the
                // base's scheme and host with path /st/1.png.
                Uri uri = Uri.parse(Application.getBaseUrl()).buildUpon().encodedPath(stickers.get(position).getUrl()).build();
                Glide.with(view).load(uri).placeholder(R.drawable.ic_sticker_placeholder).into(view);
                return view;
            }
        });
        grid.setOnItemClickListener((parent, view, position, id) -> {
            OnStickerClickListener listener = listener();
            if (listener != null) listener.onStickerClick(stickers.get(position).getCode());
        });
        // A height of 0 with weight 1 makes the grid take all the height left below the emoji
        // button.
        root.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        return root;
    }

    /**
     * The parent fragment wins over the activity. A null result means no one listens, and callers
     * then skip the tap.
     */
    private OnStickerClickListener listener() {
        if (getParentFragment() instanceof OnStickerClickListener) return (OnStickerClickListener) getParentFragment();
        if (getActivity() instanceof OnStickerClickListener) return (OnStickerClickListener) getActivity();
        return null;
    }
}
