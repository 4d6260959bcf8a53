/*
 * Lays out a header row, then an optional location row, then one row per contact. getRowCount,
 * getRowLayout and bindRow share the same offset: a non-empty location name takes row 1 and moves
 * the contacts to start at row 2. The setters only store values or copies; nothing here triggers a
 * redraw.
 */
package ru.quavinia.android.ui.profile;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ru.damochka.android.R;
import ru.quavinia.android.widget.Section;

/**
 * The user's place (with the distance to the viewer when known) and contact links. Another user's
 * section shows nothing while it has neither.
 */
public class ContactSection extends Section {

    public static class Contact {
        final int iconRes;
        final String link;

        public Contact(int iconRes, String link) {
            this.iconRes = iconRes;
            this.link = link;
        }
    }

    public interface OnLinkClickListener {
        void onLinkClick(String url);
    }

    private final boolean isMy;
    private final View.OnClickListener onEdit;
    private final View.OnClickListener onLocationClick;
    private final OnLinkClickListener onLinkClick;
    private List<Contact> contacts = new ArrayList<>();
    private String locationName;
    private String distance;

    public ContactSection(boolean isMy, View.OnClickListener onEdit, View.OnClickListener onLocationClick,
                          OnLinkClickListener onLinkClick) {
        this.isMy = isMy;
        this.onEdit = onEdit;
        this.onLocationClick = onLocationClick;
        this.onLinkClick = onLinkClick;
    }

    public void setContacts(List<Contact> contacts) {
        // The list is copied, so later changes to the caller's list cannot shift the row indices
        // used by bindRow.
        this.contacts = new ArrayList<>(contacts);
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    /** The coordinates are kept by the caller's profile; the row shows the name. */
    public void setLocation(String name, double longitude, double latitude) {
        this.locationName = name;
    }

    private boolean hasLocation() {
        return !TextUtils.isEmpty(locationName);
    }

    @Override
    protected int getRowCount() {
        int rows = (hasLocation() ? 1 : 0) + contacts.size();
        // Another user's profile with no location and no contacts gives 0 rows, not even a header.
        // The own profile with the same data gives 1, the header alone, so its edit action stays
        // reachable.
        return rows == 0 && !isMy ? 0 : 1 + rows;
    }

    @Override
    protected int getRowLayout(int row) {
        return row == 0 ? R.layout.item_section_header : R.layout.item_section_text;
    }

    @Override
    protected void bindRow(View view, int row) {
        if (row == 0) {
            // The header's runnable calls onEdit with this row view as the click source.
            SectionViews.bindHeader(view, R.string.contacts, isMy ? () -> onEdit.onClick(view) : null);
            return;
        }
        if (hasLocation() && row == 1) {
            // A location "City" with distance "3 km" shows as "City, 3 km"; a null or empty
            // distance shows the name alone.
            String text = TextUtils.isEmpty(distance) ? locationName : locationName + ", " + distance;
            SectionViews.bindText(view, text, onLocationClick);
            return;
        }
        // With a location, row 2 maps to contact 0; without one, row 1 does.
        Contact contact = contacts.get(row - (hasLocation() ? 2 : 1));
        TextView textView = SectionViews.bindText(view, contact.link, v -> onLinkClick.onLinkClick(contact.link));
        // This is set after bindText, which clears the drawables, so each contact row gets its own
        // icon and a recycled view keeps no stale one.
        textView.setCompoundDrawablesRelativeWithIntrinsicBounds(contact.iconRes, 0, 0, 0);
    }
}
