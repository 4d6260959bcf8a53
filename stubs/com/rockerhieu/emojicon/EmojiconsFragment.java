// Stand-in for the emoji keyboard library's EmojiconsFragment (com.rockerhieu.emojicon), which no registry here serves.
// Its backspace listener and the static helpers that type into or delete from a field.
package com.rockerhieu.emojicon;

import android.text.Editable;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.rockerhieu.emojicon.emoji.Emojicon;

public class EmojiconsFragment extends Fragment {

    public interface OnEmojiconBackspaceClickedListener {
        void onEmojiconBackspaceClicked(View v);
    }

    /** Deletes the selection, or the character (a whole surrogate pair) before the cursor. */
    public static void backspace(EditText editText) {
        Editable text = editText.getText();
        int start = Math.min(editText.getSelectionStart(), editText.getSelectionEnd());
        int end = Math.max(editText.getSelectionStart(), editText.getSelectionEnd());
        if (start < 0) {
            start = end = text.length();
        }
        if (start == end && start > 0) {
            start -= Character.charCount(Character.codePointBefore(text, start));
        }
        if (start < end) {
            text.delete(start, end);
        }
    }

    /** Types the emoji in place of the selection, or at the cursor. */
    public static void input(EditText editText, Emojicon emojicon) {
        if (editText == null || emojicon == null) {
            return;
        }
        Editable text = editText.getText();
        int start = Math.min(editText.getSelectionStart(), editText.getSelectionEnd());
        int end = Math.max(editText.getSelectionStart(), editText.getSelectionEnd());
        if (start < 0) {
            text.append(emojicon.getEmoji());
        } else {
            text.replace(start, end, emojicon.getEmoji());
        }
    }
}
