/*
 * Shows the user's chat contacts one folder at a time, with a toolbar spinner for choosing the
 * folder, a paged contact list, swipe-to-refresh, and dialogs to add, rename, remove and clear
 * folders. onCreateView binds the views and toolbar first. onActivityCreated then gets the view
 * models, subscribes to their LiveData, builds the spinner and list adapters, and starts the first
 * load of the "inbox" folder. Choosing a spinner entry goes through selectFolder to
 * contactsViewModel.loadContacts, and the results come back through the getContacts observer. The
 * fields currentFolder, selectedPosition, isTrashSelected and isEmptyList hold the selection state
 * that the observers, the menu callbacks and the dialogs share.
 */
package ru.quavinia.android.ui.chat;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.widget.TextViewCompat;
import androidx.lifecycle.ViewModelProviders;
import androidx.navigation.Navigation;
import androidx.paging.PagedList;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.badoo.mobile.util.WeakHandler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import q.rorbin.badgeview.Badge;

import ru.damochka.android.R;
import ru.quavinia.android.Injection;
import ru.quavinia.android.glide.GlideApp;
import ru.quavinia.android.model.chat.ChatContact;
import ru.quavinia.android.repository.NetworkState;
import ru.quavinia.android.ui.common.EventObserver;
import ru.quavinia.android.ui.common.GalleryFragment;
import ru.quavinia.android.ui.common.PaddingDividerItemDecorator;
import ru.quavinia.android.ui.common.QuestionDialog;
import ru.quavinia.android.ui.navigation.NavigationViewModel;
import ru.quavinia.android.ui.navigation.NavigationViewModelFactory;
import ru.quavinia.android.utils.NavigationUtils;
import ru.quavinia.android.utils.ToastHelper;
import ru.quavinia.android.utils.interfaces.OnArrayAdapterItemClick;
import ru.quavinia.android.vo.Contact;
import ru.quavinia.android.vo.ContactAndLastMessage;
import ru.quavinia.android.vo.Folder;
import ru.quavinia.android.vo.Resource;
import ru.quavinia.android.widget.BadgeView;

/**
 * Serves both as the spinner's folder-edit listener and as the contact rows' click listener, so
 * the row and spinner adapters call back into the methods at the end of this class.
 */
public class ChatContactsActivityFragment extends GalleryFragment implements OnArrayAdapterItemClick<Folder>, ContactsAdapter.ContactOnClickListener {

    private static final String TAG = "ChatContactsActivityFr";
    private ContactsViewModel contactsViewModel;
    private NavigationViewModel navigationViewModel;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ContactsAdapter contactsAdapter;
    private Spinner folderSpinner;
    private LinearLayoutManager layoutManager;
    private WeakHandler handler;
    private WeakReference<Activity> activityRef;
    private RecyclerView recyclerView;
    private TextView emptyView;
    private String currentFolder;
    private ChatFoldersAdapter foldersAdapter;
    private List<Folder> folders;
    private Badge badge;
    /**
     * Set when the spinner selects the folder whose id is "trash", ignoring case.
     * onPrepareOptionsMenu reads it to show or hide the clear item.
     */
    private boolean isTrashSelected = false;
    /**
     * Spinner index of the folder whose contacts were last loaded. 0 is the inbox reset, and -1
     * forces the next spinner selection to reload even if the index is unchanged.
     */
    private int selectedPosition = 0;
    /**
     * Mirrors the last state passed to setEmptyViewVisible. showClearFolderDialog reads it so that
     * an empty folder shows a message instead of a confirmation.
     */
    private boolean isEmptyList;
    /**
     * Set by the contacts observer just before a list is submitted, and used up once in
     * onPagedListChanged. A user already at the top therefore stays at the top when new rows
     * arrive above.
     */
    private boolean scrollToTopPending = false;
    /**
     * Instance fields outlive onDestroyView, so while this fragment instance lives, the
     * reset-and-load in onActivityCreated runs only for the first view.
     */
    private boolean isFirstLoad = true;

    public ChatContactsActivityFragment() {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        NavigationViewModelFactory navigationFactory = Injection.createNavigationFactory();
        // Scoped to the activity, so every component of that activity that asks for
        // NavigationViewModel gets this same instance and can post refresh events here.
        navigationViewModel = ViewModelProviders.of(getActivity(), navigationFactory).get(NavigationViewModel.class);
        navigationViewModel.getRefreshEvent().observe(getViewLifecycleOwner(), new EventObserver<>(aVoid -> {
            refreshContacts();
            // Posting defers the scroll until the RecyclerView has handled its pending layout. A
            // direct call could act on the old list.
            recyclerView.post(() -> recyclerView.scrollToPosition(0));
            return null;
        }));

        // Scoped to this fragment, so the contact and folder state lives as long as the fragment
        // instance, not the activity.
        contactsViewModel = ViewModelProviders.of(this, Injection.createContactsFactory()).get(ContactsViewModel.class);

        contactsViewModel.getFolders().observe(getViewLifecycleOwner(),
                this::onFoldersLoaded);

        contactsViewModel.getContacts().observe(getViewLifecycleOwner(), list -> {
            boolean isEmpty = (list == null || list.isEmpty());
            setEmptyViewVisible(isEmpty);
            // findFirstVisibleItemPosition returns -1 (NO_POSITION) when nothing is laid out. Only
            // position 0 sets the flag: at position 0 the new list snaps back to the top, while at
            // position 7 the user's place is kept.
            int position = layoutManager.findFirstVisibleItemPosition();
            scrollToTopPending = (position == 0);
            contactsAdapter.submitList(list);
        });

        contactsViewModel.getRefreshState().observe(getViewLifecycleOwner(), networkState -> {
            // Only the running state shows the refresh indicator; null or any other state hides it.
            boolean isRefreshing = (networkState == NetworkState.running);
            swipeRefreshLayout.setRefreshing(isRefreshing);
        });

        contactsViewModel.getLoadState().observe(getViewLifecycleOwner(), networkState -> {
            // The adapter receives every load state, including null. Each FAILED state immediately
            // triggers another retry.
            contactsAdapter.setNetworkState(networkState);
            if (networkState != null && networkState.getStatus() == NetworkState.Status.FAILED) {
                contactsViewModel.retry();
            }
        });

        // Folder errors show a long toast. Success only redraws the spinner rows, because the
        // folder list itself arrives through getFolders.
        contactsViewModel.getFolderState().observe(getViewLifecycleOwner(), resource -> {
            if (resource != null) {
                switch (resource.status) {
                    case ERROR:
                        Toast toast;
                        // A string resource, when present, takes precedence over the plain message
                        // text. The observers below make the same choice.
                        if (resource.messageRes != null) {
                            toast = Toast.makeText(getContext(), resource.messageRes, Toast.LENGTH_LONG);
                        } else {
                            toast = Toast.makeText(getContext(), resource.message, Toast.LENGTH_LONG);
                        }
                        toast.show();
                        break;
                    case SUCCESS:
                        foldersAdapter.notifyDataSetChanged();
                        break;
                }
            }
        });

        // Moving a contact blocks the screen: the "moving" text is set before the indicator
        // appears, and the indicator is hidden on both SUCCESS and ERROR.
        contactsViewModel.getMoveState().observe(getViewLifecycleOwner(), resource -> {
            if (resource != null) {
                switch (resource.status) {
                    case LOADING:
                        showLoadingMessage(R.string.moving);
                        showLoading();
                        break;
                    case SUCCESS:
                        hideLoading();
                        break;
                    case ERROR:
                        Toast toast;
                        if (resource.messageRes != null) {
                            toast = Toast.makeText(getContext(), resource.messageRes, Toast.LENGTH_LONG);
                        } else {
                            toast = Toast.makeText(getContext(), resource.message, Toast.LENGTH_LONG);
                        }

                        toast.show();
                        hideLoading();
                        break;
                }
            }
        });

        // After a folder is added, nothing is reloaded here. Only selectedPosition changes, so the
        // spinner's next selection is treated as new.
        contactsViewModel.getAddFolderState().observe(getViewLifecycleOwner(), resource -> {
            if (resource != null) {
                switch (resource.status) {
                    case ERROR:
                        Toast toast;
                        if (resource.messageRes != null) {
                            toast = Toast.makeText(getContext(), resource.messageRes, Toast.LENGTH_LONG);
                        } else {
                            toast = Toast.makeText(getContext(), resource.message, Toast.LENGTH_LONG);
                        }
                        toast.show();
                        break;
                    case SUCCESS:
                        // -1 makes the next spinner selection always reload the folder
                        selectedPosition = -1;
                        break;
                }
            }
        });

        // Same blocking-progress pattern as moving, with the "deleting" text.
        contactsViewModel.getDeleteState().observe(getViewLifecycleOwner(), resource -> {
            if (resource != null) {
                switch (resource.status) {
                    case LOADING:
                        showLoadingMessage(R.string.deleting);
                        showLoading();
                        break;
                    case SUCCESS:
                        hideLoading();
                        break;
                    case ERROR:
                        Toast toast;
                        if (resource.messageRes != null) {
                            toast = Toast.makeText(getContext(), resource.messageRes, Toast.LENGTH_LONG);
                        } else {
                            toast = Toast.makeText(getContext(), resource.message, Toast.LENGTH_LONG);
                        }

                        toast.show();
                        hideLoading();
                        break;
                }
            }
        });

        // Only clearing failures reach the user. LOADING and SUCCESS fall to default and change
        // nothing here.
        contactsViewModel.getClearFolderState().observe(getViewLifecycleOwner(), resource -> {
            if (resource != null) {
                switch (resource.status) {
                    case ERROR:
                        Toast toast;
                        if (resource.messageRes != null) {
                            toast = Toast.makeText(getContext(), resource.messageRes, Toast.LENGTH_LONG);
                        } else {
                            toast = Toast.makeText(getContext(), resource.message, Toast.LENGTH_LONG);
                        }
                        toast.show();
                        break;
                    default:
                        break;
                }
            }
        });

        // The handler delays clearing the folder-options dialog reference. onDestroyView drops its
        // pending callbacks.
        handler = new WeakHandler();
        activityRef = new WeakReference<>(getActivity());
        emptyView.setVisibility(View.GONE);

        // The adapters are built after the observers are registered. This works because LiveData
        // delivers values only once the view lifecycle is at least STARTED, which comes after this
        // method, so the observers never see a null contactsAdapter or layoutManager.
        setupFolderSpinner(activityRef.get());
        setupContactsList();

        // On the first view, currentFolder is null and simply becomes "inbox". On a recreated view
        // whose spinner was left on another folder, for example index 2, the selection resets to 0
        // and "inbox" is reloaded at once.
        if (currentFolder == null) {
            currentFolder = "inbox";
        } else if (selectedPosition != 0) {
            selectedPosition = 0;
            currentFolder = "inbox";
            contactsViewModel.loadContacts(currentFolder);
        }

        // resetContacts runs before loadContacts, so the first view starts from an empty list
        // instead of data left over from earlier.
        if (isFirstLoad) {
            contactsViewModel.resetContacts();
            contactsViewModel.loadContacts(currentFolder);
            isFirstLoad = false;
        }
    }

    /**
     * The adapter starts from an empty list, which onFoldersLoaded later refills. This fragment is
     * passed in as the edit-click listener for each folder row.
     */
    private void setupFolderSpinner(Activity context) {
        folders = new ArrayList<>();
        foldersAdapter = new ChatFoldersAdapter(context, R.layout.list_item_folder_spinner, folders, this);
        folderSpinner.setAdapter(foldersAdapter);
        folderSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                final Folder folder = (Folder) parent.getSelectedItem();
                // The spinner contains a pseudo-entry whose id is NEW_FOLDER_ACTION. Selecting it
                // opens the add dialog instead of loading contacts.
                if (ContactsViewModel.NEW_FOLDER_ACTION.equals(folder.getId())) {
                    showAddFolderDialog();
                    // The entry is an action, not a folder: the shown folder's list stays.
                    return;
                } else {
                    Log.d(TAG, "click on folder = " + folder.getName());
                    // The options menu is invalidated so that onPrepareOptionsMenu runs again and
                    // shows the clear item only for the trash.
                    isTrashSelected = "trash".equalsIgnoreCase(folder.getId());
                    Activity activity = getActivity();
                    if (activity != null) {
                        activity.invalidateOptionsMenu();
                    }
                }

                // A reload happens only when the index changes or was forced to -1. If the spinner
                // is re-selected at index 1 while selectedPosition is already 1, nothing loads.
                // After a folder is added (selectedPosition -1), even index 0 reloads.
                if (selectedPosition != position || selectedPosition == -1) {
                    foldersAdapter.notifyDataSetChanged();
                    selectFolder(position);
                    selectedPosition = position;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    private void setupContactsList() {
        // The anonymous subclass hooks the moment a new paged list is applied, so the pending
        // scroll runs against the new rows, not the old ones.
        contactsAdapter = new ContactsAdapter(GlideApp.with(this), this) {
            @Override
            public void onPagedListChanged(PagedList<ContactAndLastMessage> pagedList) {
                super.onPagedListChanged(pagedList);
                if (scrollToTopPending) {
                    recyclerView.scrollToPosition(0);
                    scrollToTopPending = false;
                }
            }
        };
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(contactsAdapter);
        layoutManager = new LinearLayoutManager(activityRef.get());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new PaddingDividerItemDecorator(getContext(), LinearLayoutManager.VERTICAL));
    }

    private void selectFolder(int position) {
        // Positions past the folder count are ignored. Before folders load, the count is 0, so no
        // selection can reach loadContacts.
        if (foldersAdapter.getCount() > 0
                && position < foldersAdapter.getCount()) {
            // The folders field holds the same Folder objects that onFoldersLoaded added to the
            // adapter, so the spinner index maps to the same entry here.
            Folder folder = folders.get(position);
            foldersAdapter.setSelectedFolder(folder);
            currentFolder = folder.getId();
            contactsAdapter.setFolder(folder.getId());
            contactsViewModel.loadContacts(folder.getId());
        }
    }

    /**
     * Reloads the folder list and clears the contacts, but does not call loadContacts itself.
     */
    private void refreshContacts() {
        contactsViewModel.loadFolders();
        contactsViewModel.resetContacts();
    }

    private void setEmptyViewVisible(boolean visible) {
        isEmptyList = visible;

        if (visible) {
            int imageId;
            // The switch keys off currentFolder, not the list content. For example, "black" shows
            // the block image, and custom folder ids fall through to the inbox image.
            switch (currentFolder) {
                case "favorites":
                    imageId = R.drawable.empty_favorites;
                    break;
                case "black":
                    imageId = R.drawable.empty_block;
                    break;
                case "trash":
                    imageId = R.drawable.empty_delete;
                    break;
                case "inbox":
                default:
                    imageId = R.drawable.empty_inbox;
            }
            // The image sits in the top drawable slot, above the empty-list text.
            TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(emptyView, 0, imageId, 0, 0);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    private void onFoldersLoaded(Resource<List<Folder>> resource) {
        // A null resource or null data leaves the spinner and badge as they are.
        if (resource == null) return;
        List<Folder> folderList = resource.data;
        if (folderList == null) {
            return;
        }
        int unreadCount = 0;
        // The badge is driven by the sum of folder counts. Counts of 0, 3 and 1 give 4, so the
        // badge is shown with empty text; an all-zero sum hides it.
        for (Folder f : folderList) {
            unreadCount += f.getCount();
        }
        if (unreadCount > 0) {
            badge.setBadgeText("");
        } else {
            badge.hide(false);
        }

        folders = folderList;
        // The adapter is cleared before addAll so that a refresh replaces the entries instead of
        // appending duplicates.
        foldersAdapter.clear();
        foldersAdapter.addAll(folderList);
        foldersAdapter.notifyDataSetChanged();
        int position = 0;
        // A previous index above 0 is restored. Both 0 and the forced -1 map to index 0.
        if (selectedPosition > 0) {
            position = selectedPosition;
        }
        folderSpinner.setSelection(position);
    }

    /**
     * Called from onCreateView, so folderSpinner and badge exist before onActivityCreated uses
     * them. The title is nulled so the spinner takes its place.
     */
    public void setupToolbar(View rootView) {
        final Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        activity.setSupportActionBar(toolbar);
        activity.getSupportActionBar().setTitle(null);

        folderSpinner = toolbar.findViewById(R.id.spinner);
        badge = createBadge(folderSpinner);
        // The badge stays hidden until onFoldersLoaded finds a nonzero count.
        badge.hide(false);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_contacts, menu);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_chat_contacts, container, false);
        emptyView = rootView.findViewById(R.id.empty_list);
        recyclerView = rootView.findViewById(R.id.chat_contacts_recycler_view);
        swipeRefreshLayout = rootView.findViewById(R.id.refresh_view);
        swipeRefreshLayout.setColorSchemeColors(getResources().getIntArray(R.array.swipe_refresh_colors));
        // Pulling to refresh takes the same path as a navigation refresh event, but without the
        // scroll to the top.
        swipeRefreshLayout.setOnRefreshListener(this::refreshContacts);
        setupToolbar(rootView);
        setHasOptionsMenu(true);
        setupGallery(rootView);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // isTrashSelected is reset so that the clear item starts hidden when a new view is
        // created. The handler's pending callbacks are dropped along with the view.
        activityRef.clear();
        foldersAdapter.clear();
        handler.removeCallbacksAndMessages(null);
        isTrashSelected = false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.clear:
                showClearFolderDialog();
                return true;
            case R.id.menu_filter:
                // Navigates within the nav graph to the chat filter destination.
                Navigation.findNavController(getView()).navigate(R.id.action_main_сhats_to_chatFilterFragment);
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onFolderEditClick(Folder folder) {
        Log.d(TAG, "edit folder = " + folder.getName());
        showFolderOptions(folder);
    }

    private Badge createBadge(View view) {
        BadgeView badge = new BadgeView(view.getContext());
        badge.setBadgeGravity(Gravity.TOP | Gravity.START);
        badge.setGravityOffset(0, 12, true);
        badge.setBadgeTextSize(8, true);
        badge.setBadgePadding(4, true);
        badge.setBadgeBackgroundColor(ContextCompat.getColor(view.getContext(), R.color.bg_badge));
        badge.setShowShadow(false);
        badge.bindTarget(view);
        return badge;
    }

    private void showFolderOptions(Folder folder) {
        // The order of this array fixes the click indices: 0 means rename and 1 means remove.
        final CharSequence[] items = {getResources().getString(R.string.rename), getResources().getString(R.string.remove)};
        AlertDialog.Builder builder = new AlertDialog.Builder(activityRef.get());
        builder.setNegativeButton(R.string.cancel, null);
        builder.setItems(items, (dialog, item) -> {
            switch (item) {
                case 0:
                    final EditText nameField = new EditText(activityRef.get());
                    nameField.setText(folder.getName());
                    // Places the cursor at the end of the current name.
                    nameField.setSelection(folder.getName().length());
                    AlertDialog.Builder renameBuilder = new AlertDialog.Builder(activityRef.get());
                    renameBuilder.setView(nameField);
                    renameBuilder.setTitle(R.string.folder_rename);
                    renameBuilder.setNegativeButton(R.string.cancel, null);
                    renameBuilder.setPositiveButton(R.string.ok, (d, which) -> {
                        String name = nameField.getText().toString();
                        // The Folder object is renamed in place before the view model is asked to
                        // rename it.
                        folder.setName(name);
                        hideKeyboard(nameField);
                        contactsViewModel.renameFolder(folder);
                    });
                    renameBuilder.show();
                    break;
                case 1:
                    LayoutInflater inflater = activityRef.get().getLayoutInflater();
                    View dialogLayout = inflater.inflate(R.layout.confirm_with_one_checkbox,
                            activityRef.get().findViewById(R.id.confirm_layout));
                    TextView text = dialogLayout.findViewById(R.id.text);
                    CheckBox checkbox = dialogLayout.findViewById(R.id.checkbox);

                    text.setText(getString(R.string.confirm_delete_folder, folder.getName()));
                    AlertDialog.Builder removeBuilder = new AlertDialog.Builder(activityRef.get());
                    removeBuilder.setView(dialogLayout);
                    removeBuilder.setNegativeButton(R.string.cancel, (d, which) -> dialog.dismiss());
                    // The checkbox state is read only when the positive button is pressed and is
                    // passed to deleteFolder alongside the folder id.
                    removeBuilder.setPositiveButton(R.string.remove, (d, which) -> contactsViewModel.deleteFolder(folder.getId(), checkbox.isChecked()));
                    AlertDialog removeDialog = removeBuilder.create();
                    removeDialog.show();
                    break;
            }
        });
        // The dialog is held only weakly. On dismiss, the reference is cleared through the handler
        // 200 ms later.
        WeakReference<AlertDialog> dialogRef = new WeakReference<>(builder.create());
        dialogRef.get().setOnDismissListener(dialog -> handler.postDelayed(dialogRef::clear, 200));
        dialogRef.get().show();
    }

    private void showAddFolderDialog() {
        final EditText nameField = new EditText(activityRef.get());
        AlertDialog.Builder builder = new AlertDialog.Builder(activityRef.get());
        builder.setTitle(R.string.add_folder);
        builder.setView(nameField);
        builder.setPositiveButton(R.string.ok, (dialog, which) -> {
            // The name is trimmed. An empty result is still passed to addFolder as is.
            String name = nameField.getText().toString().trim();
            contactsViewModel.addFolder(name);
            hideKeyboard(nameField);
        });
        builder.setNegativeButton(R.string.cancel, null);
        builder.show();
    }

    private void hideKeyboard(EditText nameField) {
        nameField.clearFocus();
        // The soft keyboard is hidden through the activity's input service, using the field's
        // window token.
        InputMethodManager imm = (InputMethodManager) activityRef.get().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(nameField.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    private void showClearFolderDialog() {
        // The clear dialog never passes a folder id, and its menu item is visible only while the
        // trash is selected.
        if (!isEmptyList) {
            QuestionDialog dialog = QuestionDialog.newInstance();
            dialog.setTitle(R.string.confirm_clear_folder);
            dialog.setNegativeButton(R.string.cancel, null);
            dialog.setPositiveButton(R.string.ok, view -> contactsViewModel.clearFolder());
            dialog.show(getFragmentManager(), TAG);
        } else {
            ToastHelper.showMessage(activityRef.get(), getString(R.string.empty_list));
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        menu.findItem(R.id.clear).setVisible(isTrashSelected);
    }

    @Override
    public void onContactClick(Contact contact) {
        // Taps are ignored once the activity reference is gone.
        if (activityRef.get() == null) return;

        NavigationUtils.openChat(activityRef.get(), ChatContact.fromContact(contact));
    }

    @Override
    public void onTrashClick(Contact contact) {
        // Toggles on the contact's own folder, while currentFolder is passed as the source folder
        // of the move.
        if ("trash".equals(contact.getFolder())) {
            // Пользователь хочет восстановить диалог поэтому переносим его из корзины в inbox
            contactsViewModel.moveContact(contact, currentFolder, "inbox");
            ToastHelper.showRestoredToast(getContext(), contact.getFirstName(), contact.getLastName());
        } else {
            contactsViewModel.moveContact(contact, currentFolder, "trash");
            ToastHelper.showDeletedToast(getContext(), contact.getFirstName(), contact.getLastName());
        }
    }

    @Override
    public void onFavoriteClick(Contact contact) {
        // Toggles favorites: a favorite goes back to the inbox, and any other contact moves to
        // "favorites".
        if ("favorites".equals(contact.getFolder())) {
            contactsViewModel.moveContact(contact, currentFolder, "inbox");
            ToastHelper.showRemovedFromFavoritesToast(getContext(), contact.getFirstName(), contact.getLastName());
        } else {
            contactsViewModel.moveContact(contact, currentFolder, "favorites");
            ToastHelper.showAddedToFavoritesToast(getContext(), contact.getFirstName(), contact.getLastName());
        }
    }

    @Override
    public void onBlockClick(Contact contact) {
        // Toggles blocking: a contact in "black" goes back to the inbox, and any other contact
        // moves to "black".
        if ("black".equals(contact.getFolder())) {
            contactsViewModel.moveContact(contact, currentFolder, "inbox");
            ToastHelper.showUnblockedToast(getContext(), contact.getFirstName(), contact.getLastName());
        } else {
            contactsViewModel.moveContact(contact, currentFolder, "black");
            ToastHelper.showBlockedToast(getContext(), contact.getFirstName(), contact.getLastName());
        }
    }
}
