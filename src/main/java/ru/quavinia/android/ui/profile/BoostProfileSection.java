/*
 * A single-row section bound to item_section_boost: an info line built from the raise position and
 * price, a status text, the raise button and the boost button. The setters only store values.
 * bindRow reads them each time the row is bound, so changes show on the next bind.
 */
package ru.quavinia.android.ui.profile;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import ru.damochka.android.R;
import ru.quavinia.android.widget.Section;

/**
 * The own place in search with the raise action, and the boost switch with its status.
 */
public class BoostProfileSection extends Section {

    private final View.OnClickListener raiseClick;
    private final View.OnClickListener boostClick;
    private int raisePosition;
    private int raisePrice;
    private String text;
    private boolean active;

    public BoostProfileSection(View.OnClickListener raiseClick, View.OnClickListener boostClick) {
        this.raiseClick = raiseClick;
        this.boostClick = boostClick;
    }

    public void setRaiseInfo(int raisePosition, int raisePrice) {
        this.raisePosition = raisePosition;
        this.raisePrice = raisePrice;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    @Override
    protected int getRowCount() {
        return 1;
    }

    @Override
    protected int getRowLayout(int row) {
        return R.layout.item_section_boost;
    }

    @Override
    protected void bindRow(View view, int row) {
        // Zero or negative values are left out of the line. With position 5 and price 0 only the
        // position text appears; with 5 and 30 the line is the position text, then ". ", then the
        // price text.
        StringBuilder info = new StringBuilder();
        if (raisePosition > 0) {
            info.append(view.getContext().getString(R.string.raise_position, raisePosition));
        }
        if (raisePrice > 0) {
            info.append(info.length() > 0 ? ". " : "").append(view.getContext().getString(R.string.raise_price, raisePrice));
        }
        ((TextView) view.findViewById(R.id.boost_raise_info)).setText(info);
        TextView status = view.findViewById(R.id.boost_status);
        status.setText(text);
        // A null or empty status hides its view instead of leaving a blank line.
        status.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        view.findViewById(R.id.boost_raise).setOnClickListener(raiseClick);
        Button boost = view.findViewById(R.id.boost_boost);
        // While active, the button shows boost_active and is disabled, so boostClick cannot fire
        // until setActive(false) is called and the row is bound again.
        boost.setText(active ? R.string.boost_active : R.string.boost);
        boost.setEnabled(!active);
        boost.setOnClickListener(boostClick);
    }
}
