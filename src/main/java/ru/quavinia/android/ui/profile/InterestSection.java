/*
 * Row 0 is the header, followed by one half-width text row per interest, or a single full-width
 * prompt when getState() reports EMPTY. All taps go to one listener. On the own profile the header
 * and the empty prompt call onEditClick, and an interest row calls onInterestClick on any profile.
 */
package ru.quavinia.android.ui.profile;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

import ru.damochka.android.R;
import ru.quavinia.android.object.ProfileInterest;
import ru.quavinia.android.widget.Section;

/**
 * The user's interests, two to a row. A tap on one is handed to the listener; the own profile also
 * gets the edit action.
 */
public class InterestSection extends Section {

    public interface InterestSectionOnClick {
        void onEditClick();

        void onInterestClick(ProfileInterest interest);
    }

    private final boolean isMy;
    private final InterestSectionOnClick listener;
    private List<ProfileInterest> interests = new ArrayList<>();

    public InterestSection(boolean isMy, InterestSectionOnClick listener) {
        this.isMy = isMy;
        this.listener = listener;
    }

    public void setInterests(List<ProfileInterest> interests) {
        // The list is copied, so the row indices stay tied to what was passed at this call.
        this.interests = new ArrayList<>(interests);
    }

    @Override
    protected int getRowCount() {
        // Five interests give 6 rows; the EMPTY state gives 2.
        return 1 + (getState() == State.EMPTY ? 1 : interests.size());
    }

    @Override
    protected int getRowLayout(int row) {
        return row == 0 ? R.layout.item_section_header : R.layout.item_section_text;
    }

    @Override
    protected boolean isFullWidth(int row) {
        return row == 0 || getState() == State.EMPTY;
    }

    @Override
    protected void bindRow(View view, int row) {
        if (row == 0) {
            SectionViews.bindHeader(view, R.string.interests, isMy ? listener::onEditClick : null);
        } else if (getState() == State.EMPTY) {
            SectionViews.bindText(view, view.getContext().getText(R.string.interests_empty),
                    isMy ? v -> listener.onEditClick() : null);
        } else {
            ProfileInterest interest = interests.get(row - 1);
            // Interest rows reuse the text layout, and bindText clears any drawable left from a
            // recycled contact row.
            SectionViews.bindText(view, interest.getName(), v -> listener.onInterestClick(interest));
        }
    }
}
