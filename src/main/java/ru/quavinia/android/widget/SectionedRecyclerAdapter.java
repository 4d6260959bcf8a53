/*
 * Maps a flat RecyclerView position onto a section and a row inside it. It walks the sections in
 * insertion order and subtracts each one's row count until the position falls inside one. Hidden
 * sections count as zero rows through rows(), so they take no positions. The view type is the
 * section's row layout id, which onCreateViewHolder inflates directly.
 */
package ru.quavinia.android.widget;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows its sections one after another, in the order they were added, skipping hidden ones.
 */
public class SectionedRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final List<Section> sections = new ArrayList<>();

    public void addSection(Section section) {
        sections.add(section);
    }

    /** Whether the row at this position spans the whole width (a section header or a full item). */
    public boolean isHeader(int position) {
        // Sections of 3 and 2 rows: position 4 is not below 3, so it becomes 1 and is row 1 of the
        // second section.
        for (Section section : sections) {
            int count = rows(section);
            if (position < count) {
                return section.isFullWidth(position);
            }
            position -= count;
        }
        // Positions past the last row report false instead of throwing.
        return false;
    }

    @Override
    public int getItemCount() {
        int total = 0;
        for (Section section : sections) {
            total += rows(section);
        }
        return total;
    }

    @Override
    public int getItemViewType(int position) {
        for (Section section : sections) {
            int count = rows(section);
            if (position < count) {
                return section.getRowLayout(position);
            }
            position -= count;
        }
        throw new IndexOutOfBoundsException("position " + position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
        // ViewHolder is abstract, so an empty anonymous subclass serves as a holder that only
        // carries itemView.
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        for (Section section : sections) {
            int count = rows(section);
            if (position < count) {
                section.bindRow(holder.itemView, position);
                return;
            }
            position -= count;
        }
    }

    private static int rows(Section section) {
        return section.isVisible() ? section.getRowCount() : 0;
    }
}
