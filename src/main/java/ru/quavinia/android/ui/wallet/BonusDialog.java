/*
 * Shows a bonus offer from values that newInstance packs into the arguments. It displays a title
 * formatted with the multiplier, the description, an optional Glide-loaded image, and an optional
 * line with the end date plus the days and hours left. Both buttons route through close, which
 * runs the matching listener and then dismisses. The listeners are plain fields, not arguments, so
 * after the dialog is recreated they are null until the caller sets them again.
 */
package ru.quavinia.android.ui.wallet;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.bumptech.glide.Glide;

import java.text.DateFormat;
import java.util.Date;

import ru.damochka.android.R;

/**
 * Offers a coin bonus: "xN", its text and picture and, for a bonus with an end, the time left.
 * Confirm and close each run their listener and close the dialog.
 */
public class BonusDialog extends DialogFragment {

    private View.OnClickListener onConfirmListener;
    private View.OnClickListener onDismissListener;

    /**
     * daysLeft and hoursLeft are null for a bonus without an end.
     */
    public static BonusDialog newInstance(Integer multiplier, Date endTime, Integer daysLeft, Integer hoursLeft,
                                          String description, Uri image) {
        Bundle args = new Bundle();
        // putInt unboxes multiplier, so a null multiplier throws NullPointerException.
        args.putInt("multiplier", multiplier);
        args.putSerializable("end_time", endTime);
        // Days and hours are stored only as a pair. If either is null, neither key is written,
        // which onCreateView detects through the absence of days_left.
        if (daysLeft != null && hoursLeft != null) {
            args.putInt("days_left", daysLeft);
            args.putInt("hours_left", hoursLeft);
        }
        args.putString("description", description);
        args.putParcelable("image", image);
        BonusDialog dialog = new BonusDialog();
        dialog.setArguments(args);
        return dialog;
    }

    public void setOnConfirmListener(View.OnClickListener listener) {
        onConfirmListener = listener;
    }

    /**
     * Runs when the user closes the dialog without confirming.
     */
    public void setOnDismissListener(View.OnClickListener listener) {
        onDismissListener = listener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle has to run before the dialog is created. STYLE_NO_TITLE removes the window's
        // own title, leaving the layout's title text as the only one.
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Bundle args = requireArguments();
        View view = inflater.inflate(R.layout.dialog_bonus, container, false);
        ((TextView) view.findViewById(R.id.bonus_title)).setText(getString(R.string.bonus_dialog_title, args.getInt("multiplier")));
        ((TextView) view.findViewById(R.id.bonus_description)).setText(args.getString("description"));

        TextView left = view.findViewById(R.id.bonus_left);
        Date endTime = (Date) args.getSerializable("end_time");
        // The end line shows only when the end time and the days/hours pair were both given. For
        // example, an end time with daysLeft null hides the line.
        if (endTime != null && args.containsKey("days_left")) {
            // The date is formatted in the default locale's default date style, followed by the
            // stored days and hours.
            left.setText(getString(R.string.bonus_dialog_until, DateFormat.getDateInstance().format(endTime),
                    args.getInt("days_left"), args.getInt("hours_left")));
        } else {
            left.setVisibility(View.GONE);
        }

        ImageView image = view.findViewById(R.id.bonus_image);
        Uri imageUri = args.getParcelable("image");
        // With no image, the view is hidden so it takes no space.
        if (imageUri != null) {
            Glide.with(this).load(imageUri).into(image);
        } else {
            image.setVisibility(View.GONE);
        }

        // Either button passes its own view to the listener before the dialog is dismissed.
        view.findViewById(R.id.bonus_confirm).setOnClickListener(v -> close(v, onConfirmListener));
        view.findViewById(R.id.bonus_close).setOnClickListener(v -> close(v, onDismissListener));
        return view;
    }

    private void close(View v, View.OnClickListener listener) {
        if (listener != null) {
            listener.onClick(v);
        }
        dismiss();
    }
}
