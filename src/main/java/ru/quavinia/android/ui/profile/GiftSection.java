/*
 * The gifts live in one owned list that setGifts replaces and removeGift shrinks. Row count,
 * layout, width and binding all branch on whether that list is empty. With gifts, row 0 is the
 * header and row n shows gift n-1. With none on another user's profile, row 1 is a full-width text
 * naming the user, and tapping it also starts sending a gift.
 */
package ru.quavinia.android.ui.profile;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import ru.damochka.android.R;
import ru.quavinia.android.object.Gift;
import ru.quavinia.android.object.User;
import ru.quavinia.android.widget.Section;

/**
 * The gifts the user has received, two to a row. Another user's section also offers sending one;
 * the own section is hidden while there are none.
 */
public class GiftSection extends Section {

    public interface GiftOnClickListener {
        void onGiftClick(Gift gift);

        void onSendGiftClick();
    }

    private final boolean isMy;
    private final GiftOnClickListener listener;
    /**
     * The list is final and owned here; setGifts copies into it, so no caller list is kept.
     */
    private final List<Gift> gifts = new ArrayList<>();
    private String userName;

    public GiftSection(boolean isMy, GiftOnClickListener listener) {
        this.isMy = isMy;
        this.listener = listener;
    }

    public void setGifts(ArrayList<Gift> gifts, User user) {
        this.gifts.clear();
        if (gifts != null) {
            this.gifts.addAll(gifts);
        }
        // The name is read only by the no-gifts text.
        this.userName = user != null ? user.getName() : null;
    }

    public void removeGift(Gift gift) {
        // Removal relies on Gift equality, and a gift not in the list leaves it unchanged. Nothing
        // is notified here.
        gifts.remove(gift);
    }

    @Override
    protected int getRowCount() {
        if (gifts.isEmpty()) {
            // Another user with no gifts still gets the header plus the prompt, which makes 2
            // rows.
            return isMy ? 0 : 2;
        }
        return 1 + gifts.size();
    }

    @Override
    protected int getRowLayout(int row) {
        if (row == 0) {
            return R.layout.item_section_header;
        }
        return gifts.isEmpty() ? R.layout.item_section_text : R.layout.item_section_gift;
    }

    @Override
    protected boolean isFullWidth(int row) {
        return row == 0 || gifts.isEmpty();
    }

    @Override
    protected void bindRow(View view, int row) {
        if (row == 0) {
            // The header action is labelled send_gift and is shown only on another user's profile.
            SectionViews.bindHeader(view, R.string.gifts, R.string.send_gift,
                    isMy ? null : () -> listener.onSendGiftClick());
        } else if (gifts.isEmpty()) {
            SectionViews.bindText(view, view.getContext().getString(R.string.no_gifts_yet, userName),
                    v -> listener.onSendGiftClick());
        } else {
            Gift gift = gifts.get(row - 1);
            ImageView image = view.findViewById(R.id.gift_image);
            // Glide ties the load to the image view, so a recycled cell's earlier request is
            // replaced by this one.
            Glide.with(image).load(gift.getImageUrl()).into(image);
            ((TextView) view.findViewById(R.id.gift_text)).setText(gift.getText());
            view.setOnClickListener(v -> listener.onGiftClick(gift));
        }
    }
}
