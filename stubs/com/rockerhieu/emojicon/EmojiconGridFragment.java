// Stand-in for the emoji keyboard library's EmojiconGridFragment (com.rockerhieu.emojicon), which no registry here serves.
// Only its click listener is used.
package com.rockerhieu.emojicon;

import androidx.fragment.app.Fragment;

import com.rockerhieu.emojicon.emoji.Emojicon;

public class EmojiconGridFragment extends Fragment {

    public interface OnEmojiconClickedListener {
        void onEmojiconClicked(Emojicon emojicon);
    }
}
