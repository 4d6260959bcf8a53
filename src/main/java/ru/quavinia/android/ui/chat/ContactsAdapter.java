/*
 * Shows paged conversation rows with their last message and unread count, and appends one loading
 * row while the network state is RUNNING. DIFF decides which rows rebind when a new paged list
 * arrives, setNetworkState inserts or removes the extra row, and setFolder switches the trash
 * button between trash and restore. getItemCount, getItemViewType and onBindViewHolder all place
 * the loading row, when present, at the last position, just after the paged items.
 */
package ru.quavinia.android.ui.chat;

import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.paging.PagedList;
import androidx.paging.PagedListAdapter;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Objects;

import ru.damochka.android.R;
import ru.quavinia.android.glide.GlideRequests;
import ru.quavinia.android.model.chat.ChatContact;
import ru.quavinia.android.repository.NetworkState;
import ru.quavinia.android.views.TimeView;
import ru.quavinia.android.vo.Contact;
import ru.quavinia.android.vo.ContactAndLastMessage;

/**
 * The conversations of a folder, page by page. A row slides left to show its trash, favourite and
 * block actions; a loading row follows the list while a page is on its way.
 */
public class ContactsAdapter extends PagedListAdapter<ContactAndLastMessage, RecyclerView.ViewHolder> {

    /**
     * Each callback receives the Contact of the row, as it was when the row was last bound.
     */
    public interface ContactOnClickListener {
        void onContactClick(Contact contact);

        void onTrashClick(Contact contact);

        void onFavoriteClick(Contact contact);

        void onBlockClick(Contact contact);
    }

    private static final int TYPE_CONTACT = 0;
    private static final int TYPE_LOADING = 1;

    /**
     * Rows are matched by contact id; a matched row rebinds only if its folder, unread count,
     * names or last message id differ, so a change in any other field keeps the old view.
     */
    private static final DiffUtil.ItemCallback<ContactAndLastMessage> DIFF = new DiffUtil.ItemCallback<ContactAndLastMessage>() {
        @Override
        public boolean areItemsTheSame(@NonNull ContactAndLastMessage a, @NonNull ContactAndLastMessage b) {
            return a.contact.getContactId().equals(b.contact.getContactId());
        }

        @Override
        public boolean areContentsTheSame(@NonNull ContactAndLastMessage a, @NonNull ContactAndLastMessage b) {
            // A missing last message compares as a null id, so two rows without one are equal on
            // that point.
            return Objects.equals(a.contact.getFolder(), b.contact.getFolder()) && Objects.equals(a.contact.getUnreadCount(), b.contact.getUnreadCount())
                    && Objects.equals(a.contact.getFirstName(), b.contact.getFirstName()) && Objects.equals(a.contact.getLastName(), b.contact.getLastName())
                    && Objects.equals(a.lastMessage == null ? null : a.lastMessage.getId(), b.lastMessage == null ? null : b.lastMessage.getId());
        }
    };

    private final ContactOnClickListener listener;
    /**
     * Null means no loading row, the same as any status other than RUNNING.
     */
    private NetworkState networkState;
    /**
     * Null until setFolder is called, which shows the trash label.
     */
    private String folder;

    /** The layout's placeholder is the only avatar, so glide is not needed. */
    public ContactsAdapter(GlideRequests glide, ContactOnClickListener listener) {
        super(DIFF);
        this.listener = listener;
    }

    /** Called with each new list once it is shown. */
    public void onPagedListChanged(PagedList<ContactAndLastMessage> pagedList) {
    }

    @Override
    public void onCurrentListChanged(PagedList<ContactAndLastMessage> previousList, PagedList<ContactAndLastMessage> currentList) {
        super.onCurrentListChanged(previousList, currentList);
        // Passes each newly shown list on to the hook.
        onPagedListChanged(currentList);
    }

    public void setNetworkState(NetworkState newState) {
        // The extra row is inserted or removed only when the state moves to or from RUNNING: with
        // 20 items, going to RUNNING inserts at 20 and getItemCount becomes 21.
        boolean hadRow = hasLoadingRow();
        networkState = newState;
        boolean hasRow = hasLoadingRow();
        int count = super.getItemCount();
        if (hadRow && !hasRow) notifyItemRemoved(count);
        else if (!hadRow && hasRow) notifyItemInserted(count);
    }

    /** The folder shown; in the trash the trash action restores. */
    public void setFolder(String folder) {
        this.folder = folder;
        // Rebinds only the contact rows, because the loading row shows no folder.
        notifyItemRangeChanged(0, super.getItemCount());
    }

    private boolean hasLoadingRow() {
        return networkState != null && networkState.getStatus() == NetworkState.Status.RUNNING;
    }

    @Override
    public int getItemCount() {
        return super.getItemCount() + (hasLoadingRow() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // Only the last position can be the loading row, and only while that row exists.
        return hasLoadingRow() && position == getItemCount() - 1 ? TYPE_LOADING : TYPE_CONTACT;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_LOADING) {
            return new RecyclerView.ViewHolder(inflater.inflate(R.layout.list_item_network_state, parent, false)) {
            };
        }
        return new ContactViewHolder(inflater.inflate(R.layout.list_item_contact, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The loading row has nothing to bind.
        if (holder instanceof ContactViewHolder) {
            ((ContactViewHolder) holder).bind(getItem(position));
        }
    }

    private class ContactViewHolder extends RecyclerView.ViewHolder {
        final View row;
        final TextView name;
        final TimeView time;
        final TextView lastMessage;
        final TextView unread;
        final TextView trash;
        final View favorite;
        final View block;

        ContactViewHolder(View view) {
            super(view);
            row = view.findViewById(R.id.contact_row);
            name = view.findViewById(R.id.contact_name);
            time = view.findViewById(R.id.contact_time);
            lastMessage = view.findViewById(R.id.contact_last_message);
            unread = view.findViewById(R.id.contact_unread);
            trash = view.findViewById(R.id.contact_trash);
            favorite = view.findViewById(R.id.contact_favorite);
            block = view.findViewById(R.id.contact_block);
        }

        void bind(ContactAndLastMessage item) {
            // getItem gives null for a row that is not loaded yet; the row is then shown blank
            // with the unread badge hidden.
            if (item == null) {
                name.setText(null);
                lastMessage.setText(null);
                time.setTime(null);
                unread.setVisibility(View.GONE);
                return;
            }
            Contact contact = item.contact;
            name.setText(ChatContact.fullName(contact.getFirstName(), contact.getLastName()));
            if (item.lastMessage != null) {
                lastMessage.setText(item.lastMessage.getText() == null ? null : Html.fromHtml(item.lastMessage.getText()));
                // The date's milliseconds become whole seconds as text, the form setTime receives:
                // 5000 ms gives "5".
                time.setTime(item.lastMessage.getDate() == null ? null : String.valueOf(item.lastMessage.getDate().getTime() / 1000));
            } else {
                lastMessage.setText(null);
                time.setTime(null);
            }
            Integer count = contact.getUnreadCount();
            // The badge shows only for a positive count, and its text is set even when the badge
            // is hidden.
            unread.setVisibility(count != null && count > 0 ? View.VISIBLE : View.GONE);
            unread.setText(count == null ? null : String.valueOf(count));
            // In the trash folder the same button reads restore, and onTrashClick is called either
            // way.
            trash.setText("trash".equals(folder) ? R.string.restore : R.string.trash);
            // Listeners are set again on every bind because holders are reused for other contacts.
            row.setOnClickListener(v -> listener.onContactClick(contact));
            trash.setOnClickListener(v -> listener.onTrashClick(contact));
            favorite.setOnClickListener(v -> listener.onFavoriteClick(contact));
            block.setOnClickListener(v -> listener.onBlockClick(contact));
        }
    }
}
