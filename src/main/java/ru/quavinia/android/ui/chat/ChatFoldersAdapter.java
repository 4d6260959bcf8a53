/*
 * Renders Folder entries for a spinner through one bind method, which serves both the closed view
 * and the open list. Only the open list shows the selected folder in bold and the edit button,
 * whose click goes to the listener.
 */
package ru.quavinia.android.ui.chat;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import androidx.annotation.NonNull;

import java.util.Arrays;
import java.util.List;

import ru.damochka.android.R;
import ru.quavinia.android.adapters.viewholders.FolderViewHolder;
import ru.quavinia.android.utils.interfaces.OnArrayAdapterItemClick;
import ru.quavinia.android.vo.Folder;

/**
 * The folder spinner's rows: the name, a dot while the folder has unread messages and, in the open
 * list, an edit button on the user's own folders.
 */
public class ChatFoldersAdapter extends ArrayAdapter<Folder> {

    /**
     * Ids of folders that never get an edit button, including the add-folder entry; any other id
     * is treated as a user folder.
     */
    private static final List<String> FIXED_FOLDERS = Arrays.asList("inbox", "favorites", "black", "trash", ContactsViewModel.NEW_FOLDER_ACTION);

    private final int layoutId;
    private final OnArrayAdapterItemClick<Folder> listener;
    private Folder selectedFolder;

    public ChatFoldersAdapter(Context context, int layoutId, List<Folder> folders, OnArrayAdapterItemClick<Folder> listener) {
        super(context, layoutId, folders);
        this.layoutId = layoutId;
        this.listener = listener;
    }

    /**
     * Only stores the folder; rows show it at their next bind.
     */
    public void setSelectedFolder(Folder folder) {
        selectedFolder = folder;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        return bind(position, convertView, parent, false);
    }

    @Override
    public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
        return bind(position, convertView, parent, true);
    }

    private View bind(int position, View convertView, ViewGroup parent, boolean dropDown) {
        View view = convertView;
        FolderViewHolder holder;
        // A row's FolderViewHolder is kept in its tag, so a recycled row reuses it instead of
        // looking the views up again.
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(layoutId, parent, false);
            holder = new FolderViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (FolderViewHolder) view.getTag();
        }
        Folder folder = getItem(position);
        // The add-folder entry shows a fixed label instead of its name.
        holder.folderName.setText(ContactsViewModel.NEW_FOLDER_ACTION.equals(folder.getId()) ? getContext().getString(R.string.add_folder) : folder.getName());
        boolean selected = selectedFolder != null && selectedFolder.getId().equals(folder.getId());
        holder.folderName.setTypeface(null, dropDown && selected ? Typeface.BOLD : Typeface.NORMAL);
        Integer count = folder.getCount();
        // A null count is treated as no unread messages; INVISIBLE hides the dot but keeps its
        // space.
        holder.messageIndicator.setVisibility(count != null && count > 0 ? View.VISIBLE : View.INVISIBLE);
        boolean editable = dropDown && !FIXED_FOLDERS.contains(folder.getId());
        holder.editImage.setVisibility(editable ? View.VISIBLE : View.GONE);
        // The click is cleared on rows that are not editable because a recycled view may still
        // hold one: a view bound to a user folder and then to "inbox" would otherwise keep the
        // edit click.
        holder.editImage.setOnClickListener(editable ? v -> listener.onFolderEditClick(folder) : null);
        return view;
    }
}
