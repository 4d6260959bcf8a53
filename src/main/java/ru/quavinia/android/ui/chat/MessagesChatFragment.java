/*
 * Runs the chat screen for one contact. The contact comes either as a passed user object or as a
 * login that is loaded over the network, and either path then runs the same setup: toolbar, block
 * notice, watch-access request, broadcast receivers and typing status. MessagesChatViewModel
 * supplies messages, stickers, unread counts, delete results and incompatibility reasons as
 * observed data, which feed a reverse-ordered RecyclerView whose position 0 is the newest message.
 * Sending, clearing history and hidden-photo access go through the request manager with numbered
 * requests, and their success callbacks update the view model or local flags. Every Rx
 * subscription goes into one CompositeDisposable that onDestroyView clears.
 */
package ru.quavinia.android.ui.chat;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.badoo.mobile.util.WeakHandler;
import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.crashlytics.android.Crashlytics;
import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.requestmanager.RequestManager;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.rockerhieu.emojicon.EmojiconEditText;
import com.rockerhieu.emojicon.EmojiconGridFragment;
import com.rockerhieu.emojicon.EmojiconsFragment;
import com.rockerhieu.emojicon.emoji.Emojicon;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.processors.PublishProcessor;
import io.reactivex.schedulers.Schedulers;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.reactivestreams.Publisher;
import org.reactivestreams.Subscriber;

import ru.damochka.android.R;
import ru.quavinia.android.Application;
import ru.quavinia.android.Injection;
import ru.quavinia.android.activities.CreateNewPhotoActivity;
import ru.quavinia.android.activities.MessageEditActivity;
import ru.quavinia.android.glide.GlideApp;
import ru.quavinia.android.glide.GlideRequest;
import ru.quavinia.android.log.LogUtils;
import ru.quavinia.android.model.common.ResultEmpty;
import ru.quavinia.android.model.user.Uinfo;
import ru.quavinia.android.model.user.UserObject;
import ru.quavinia.android.object.Message;
import ru.quavinia.android.operations.DefaultRequestListener;
import ru.quavinia.android.service.MyLoveRequestManager;
import ru.quavinia.android.ui.common.BadgeDrawerArrowDrawable;
import ru.quavinia.android.ui.common.BaseFragment;
import ru.quavinia.android.ui.common.QuestionDialog;
import ru.quavinia.android.ui.gift.SendGiftActivity;
import ru.quavinia.android.ui.stickers.StickersFragment;
import ru.quavinia.android.ui.vip.BuyVipActivity;
import ru.quavinia.android.ui.widget.SectionItemDecorator;
import ru.quavinia.android.utils.AndroidUtils;
import ru.quavinia.android.utils.AppPreferences;
import ru.quavinia.android.utils.GlideHelper;
import ru.quavinia.android.utils.NavigationSource;
import ru.quavinia.android.utils.NavigationUtils;
import ru.quavinia.android.utils.NotificationHelper;
import ru.quavinia.android.utils.PermissionUtils;
import ru.quavinia.android.utils.PhotosUtils;
import ru.quavinia.android.utils.ToastHelper;
import ru.quavinia.android.utils.UriHelper;
import ru.quavinia.android.utils.UserUtil;
import ru.quavinia.android.utils.broadcast.RxReceivers;
import ru.quavinia.android.utils.network.RequestUtil;
import ru.quavinia.android.vo.Resource;
import ru.quavinia.android.widget.AppEmojiconsFragment;

/**
 * Listens to the child emoji and sticker fragments for emoji input, backspace, sticker clicks and
 * tab switches, so both panels write into the same message field or send path.
 */
public class MessagesChatFragment extends BaseFragment implements EmojiconsFragment.OnEmojiconBackspaceClickedListener,
    EmojiconGridFragment.OnEmojiconClickedListener, StickersFragment.OnStickerClickListener,
    AppEmojiconsFragment.OnEmojiClickListener {

  /**
   * Kept so setupToolbar can run later, when the user load in loadUser finishes after onCreateView
   * has returned.
   */
  private View rootView;

  private RecyclerView messagesList;
  private ProgressBar progressBar;
  private TextView notifyView;
  private ImageView sendButton;
  private EmojiconEditText messageField;

  private ImageView expandedImage;

  private View expandedContainer;

  /**
   * Receives paged lists from the view model and reports image clicks and long presses back
   * through the listener built in onCreateView.
   */
  private MessageArrayAdapter messageAdapter;
  private RecyclerView.OnScrollListener scrollListener;
  private LinearLayoutManager layoutManager;
  private SectionItemDecorator sectionDecorator;
  private View smilesHolder;
  private View stickersHolder;
  private FloatingActionButton fab;
  private BadgeDrawerArrowDrawable badgeDrawable;
  private RequestManager.RequestListener requestListener;
  private ViewGroup showInputView;
  private ImageButton emojiButton;
  private ImageButton attachButton;
  private MessagesChatViewModel viewModel;
  private StickersFragment stickersFragment;
  /**
   * True when the watch request returns a non-null "watch" value; it decides whether the contact
   * menu offers the hidden-photo item.
   */
  private boolean hasWatchAccess;
  /**
   * Current hidden-photo grant for this contact; set from the watch request and flipped after a
   * successful access change.
   */
  private boolean watchHiddenPhotos;
  private TextView typingView;
  private Runnable typingRunnable;
  /**
   * Runs the delayed reset of the contact's typing indicator; it is created in onCreateView,
   * before any broadcast receiver is registered.
   */
  private WeakHandler handler;
  /**
   * Contact login, read from the arguments and then overwritten from the loaded or passed user
   * object.
   */
  private String login;
  /**
   * Null until the contact is known. updateBlockState, setupToolbar, registerTypingReceiver and
   * sendTypingStatus all dereference it, so they are called only after it is set.
   */
  private Uinfo userInfo;
  /**
   * Which panel the emoji button opens: true for stickers, false for emoji; it is saved in onPause
   * and restored in onViewCreated.
   */
  private boolean showStickers = false;
  /**
   * True while the emoji or sticker panel is open; the emoji button reads it to choose between
   * closing the panel and opening one.
   */
  private boolean panelShown = false;
  private boolean resumedOnce = false;
  private final FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
  private TextView unreadMessageView;
  /**
   * Last unread count from the view model; it drives the unread badge, the fab and the
   * mark-as-read call in the scroll listener.
   */
  private int unreadCount = 0;
  /**
   * Text of the last successful send. sendMessage refuses a new message equal to it, so the same
   * text or sticker can't be sent twice in a row.
   */
  private String lastSentText;
  private CompositeDisposable disposables = new CompositeDisposable();
  /**
   * Carries the local typing state, 1 while the user is typing and 0 when typing stops;
   * subscribeTypingState turns each change into a server request.
   */
  private PublishProcessor<Integer> typingProcessor = PublishProcessor.create();
  /**
   * Passing null makes sendMessage read and trim the text field itself.
   */
  private View.OnClickListener sendClickListener = view -> sendMessage(null);
  /**
   * Milliseconds without a text change before typing counts as stopped.
   */
  private long typingTimeout = 7000L;
  /**
   * Time of the last non-empty text change, which typingTimeoutTask compares against.
   */
  private long lastTypingTime = 0;
  /**
   * Kept apart from handler so removing the local timeout task never touches the pending reset for
   * the contact's indicator.
   */
  private WeakHandler typingHandler = new WeakHandler();
  // Reports that typing stopped once no text change happened within the timeout
  private Runnable typingTimeoutTask = () -> {
    if (System.currentTimeMillis() > lastTypingTime + typingTimeout) {
      typingProcessor.onNext(0);
    }
  };

  /**
   * Builds the "message-typing" URL with the contact login and status, runs the call on the io
   * scheduler and delivers the result on the main thread. It requires userInfo to be set.
   */
  private Flowable<ResultEmpty> sendTypingStatus(int status) {
    Map<String, Object> params = new HashMap<>();
    params.put("contact", userInfo.getLogin());
    params.put("status", status);
    String url = RequestUtil.buildUrl("messages/chat", "message-typing", params);
    return Application.getMyLoveService().sendTyping(url).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
  }

  /**
   * Fetches the contact's info (with "my" set to false). On success it stores the user and runs
   * the same setup sequence that onCreateView runs when a user object is passed; on failure it
   * shows the server error and closes the activity.
   */
  private void loadUser(String login) {
    Map<String, Object> params = new HashMap<>();
    params.put("login", login);
    params.put("my", false);
    String url = RequestUtil.buildUrl("user/info", null, params);
    // The reply is ignored when there is no host or the isAdded check fails, so a late reply after
    // leaving the screen changes nothing.
    Disposable disposable = Application.getUserModelApi().getUserInfo(url).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(result -> {
          AppCompatActivity activity = (AppCompatActivity) getActivity();
          if (activity != null && isAdded()) {
            if (result.isSuccess()) {
              UserObject userObject = result.getData();
              // userInfo and login must be assigned first, because every setup call below reads
              // them.
              userInfo = userObject;
              this.login = userObject.getLogin();
              setupToolbar(rootView, activity);
              updateBlockState();
              loadWatchState(this.login);
              registerBlockReceiver();
              subscribeTypingState();
              registerTypingReceiver();
            } else {
              ToastHelper.showError(getActivity(), result.getError().getMessage());
              activity.finish();
            }
          }
        }, e -> {
          Crashlytics.log(Log.ERROR, "MessageChatFragment", "disposable onError = " + e.getLocalizedMessage());
        }
    );
    disposables.add(disposable);
  }

  /**
   * First shows or hides the blocked notice from isBlocked, then checks admin, banned, anonymous
   * and deleted in that order, and the first match wins. Admin, banned and permanently deleted
   * contacts replace the input with a notice, while anonymous and temporarily deleted ones get a
   * toast and leave the first step's state in place. Example: a banned contact who is not blocked
   * first has the notice hidden, and then the banned notice hides the input.
   */
  private void updateBlockState() {
    showNotify(getString(R.string.notify_blocked), userInfo.isBlocked());
    String message = null;
    if (userInfo.isAdmin()) {
      message = getString(R.string.notify_admin);
    } else if (userInfo.isBanned()) {
      message = getString(R.string.notify_banned);
    } else if (userInfo.isAnonymous()) {
      message = getString(R.string.notify_anonimous);
      showErrorToast(message);
      return;
    } else if (userInfo.isDeleted()) {
      if (userInfo.isDeletedPermanently()) {
        message = getString(R.string.notify_deleted);
      } else {
        message = getString(R.string.notify_deleted);
        showErrorToast(message);
        return;
      }
    }
    if (message != null) {
      showNotify(message, true);
    }
  }

  /**
   * With a non-empty filter, the filter value picks the dialog text, button label and action;
   * unknown values take the default branch, which keeps the server reason when one is given. With
   * no filter but a reason, the dialog offers a VIP purchase. Each dialog appears only when its
   * remote config flag is true, can't be cancelled, and closes the activity when dismissed. When
   * both arguments are empty, nothing happens.
   */
  private void showReasonDialog(String reason, String filter) {
    View.OnClickListener action = null;
    // Stays the generic label for "sympathy" and the default branch, which only close the screen.
    int actionText = R.string.ok;
    if (!TextUtils.isEmpty(filter)) {
      switch (filter) {
        case "gift":
          reason = getString(R.string.filter_gift);
          actionText = R.string.send_gift;
          action = view -> SendGiftActivity.start(getContext(), login,
              PhotosUtils.canShowPhoto(userInfo) ? userInfo.getPhoto() : null,
              userInfo.getGender());
          break;
        case "sympathy":
          reason = getString(R.string.filter_sympathy);
          action = view -> getActivity().finish();
          break;
        case "photo":
          reason = getString(R.string.filter_photo);
          actionText = R.string.photo_add;
          action = view -> CreateNewPhotoActivity.start(getContext());
          break;
        case "others":
        default:
          if (TextUtils.isEmpty(reason)){
            reason = getString(R.string.filter_others);
          }
          action = view -> getActivity().finish();
          break;
      }
      if (remoteConfig.getBoolean("filter_dialog_is_show")) {
        // The tag lookup keeps a second copy from opening when the observer fires again while the
        // dialog is still shown.
        DialogFragment dialog = (DialogFragment) getFragmentManager().findFragmentByTag("filter_dialog");
        if (dialog == null) {
          IncompatibleReasonDialog reasonDialog = IncompatibleReasonDialog.newInstance(reason, actionText);
          reasonDialog.setActionListener(action);
          reasonDialog.setCloseListener(view -> getActivity().finish());
          reasonDialog.setCancelable(false);
          reasonDialog.show(getFragmentManager(), "filter_dialog");
        }
      }
    } else if (!TextUtils.isEmpty(reason)) {
      if (remoteConfig.getBoolean("reason_dialog_is_show")) {
        DialogFragment dialog = (DialogFragment) getFragmentManager().findFragmentByTag("reason_dialog");
        if (dialog == null) {
          IncompatibleReasonDialog reasonDialog = IncompatibleReasonDialog.newInstance(reason, R.string.buy_vip_status);
          reasonDialog.setActionListener(view -> BuyVipActivity.start(view.getContext()));
          reasonDialog.setCloseListener(view -> getActivity().finish());
          reasonDialog.setCancelable(false);
          reasonDialog.show(getFragmentManager(), "reason_dialog");
        }
      }
    }
  }

  /**
   * The layout is reversed, so position 0 is the newest message at the bottom. An empty list is
   * skipped, and the scroll is posted 100 ms later instead of run at once.
   */
  private void scrollToBottom() {
    if (messageAdapter.getItemCount() > 0) {
      messagesList.postDelayed(() -> messagesList.smoothScrollToPosition(0), 100L);
    }
  }

  /**
   * Asks for confirmation, then sends request type 313 with the contact login. Local history is
   * cleared in the success callback alone, so a failed request leaves the messages on screen.
   */
  private void showClearDialog() {
    if (getActivity() != null) {
      DialogFragment dialog = (DialogFragment) getFragmentManager().findFragmentByTag("clear_dialog");
      if (dialog == null) {
        QuestionDialog questionDialog = QuestionDialog.newInstance();
        questionDialog.setMessage(R.string.confirm_clear_chat);
        questionDialog.setPositiveButton(R.string.clear, new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            Request r = new Request(313);
            r.put("contact", login);
            try {
              MyLoveRequestManager.getInstance(getActivity()).execute(r, new DefaultRequestListener(getActivity()) {

                @Override
                public void c(Request r, Bundle d) {
                  super.c(r, d);
                  viewModel.clearHistory(login);
                }

                @Override
                public void onComplete() {
                  super.onComplete();
                }
              });
            } catch (Exception e) {
              LogUtils.logException(e, "error", "network 9");
            }
          }
        });
        questionDialog.setNegativeButton(R.string.cancel, null);
        questionDialog.show(getFragmentManager(), "clear_dialog");
      }
    }
  }

  /**
   * Swaps the send and attach buttons and drives the typing processor. It is installed from
   * subscribeTypingState, after the processor already has a subscriber.
   */
  private void setupTextWatcher() {
    messageField.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        // An empty field shows attach and hides send; any text does the reverse, so after the
        // first edit exactly one of the two is visible.
        if (TextUtils.isEmpty(s)) {
          sendButton.setVisibility(View.GONE);
          attachButton.setVisibility(View.VISIBLE);
        } else {
          sendButton.setVisibility(View.VISIBLE);
          attachButton.setVisibility(View.GONE);
        }

        // Every change emits 1, and distinctUntilChanged lets only the first 1 after a 0 reach the
        // server. The pending timeout is cancelled here and posted again in afterTextChanged.
        typingProcessor.onNext(1);
        typingHandler.removeCallbacks(typingTimeoutTask);
      }

      @Override
      public void afterTextChanged(Editable s) {
        String stringText = s.toString();

        // Example: a change at t=0 posts the check for t=7000; another change at t=3000 removes it
        // and posts one for t=10000, which emits 0 only if the clock is then strictly past
        // 3000+7000. Clearing the field emits 0 at once, without waiting.
        if (stringText.length() > 0) {
          lastTypingTime = System.currentTimeMillis();
          typingHandler.postDelayed(typingTimeoutTask, typingTimeout);
        } else {
          typingProcessor.onNext(0);
        }
      }
    });
  }

  /**
   * Opens the panel recorded in showStickers, so the button reopens whichever panel was last
   * chosen.
   */
  private void toggleInputPanel() {
    if (showStickers) {
      showStickerPanel();
    } else {
      showEmojiPanel();
    }
  }

  /**
   * Sends request type 908 for this login through requestListener, which sets hasWatchAccess and
   * watchHiddenPhotos. requestListener is created in onCreateView, and both callers run at or
   * after that point.
   */
  private void loadWatchState(String login) {
    List<Request> requests = new ArrayList<>();
    Request watchRequest = new Request(908);
    watchRequest.put("login", login);
    requests.add(watchRequest);
    try {
      MyLoveRequestManager.getInstance(getActivity()).executeAll(requests, requestListener);
    } catch (Exception e) {
      LogUtils.logException(e, "error", "network 5");
    }
  }

  /**
   * Preferred factory: only the login is stored, and onCreateView loads the user through loadUser.
   */
  public static MessagesChatFragment newInstance(String login) {
    Bundle args = new Bundle();
    args.putString("login", login);
    MessagesChatFragment fragment = new MessagesChatFragment();
    fragment.setArguments(args);
    return fragment;
  }

  /**
   * Stores the whole user object, so onCreateView can run the contact setup without a network
   * call.
   */
  @Deprecated
  public static MessagesChatFragment newInstance(Uinfo userInfo) {
    Bundle args = new Bundle();
    args.putParcelable("user_info", userInfo);
    MessagesChatFragment fragment = new MessagesChatFragment();
    fragment.setArguments(args);
    return fragment;
  }

  /**
   * Builds one of three item lists, and the click index picks the action. With watch access, index
   * 2 toggles hidden-photo access; without it, index 2 clears history. For system users or blocked
   * contacts, any item clears history.
   */
  private void showContactMenu() {
    if (getActivity() != null) {
      boolean isBlocked = isContactBlocked();
      AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
      builder.setNegativeButton(R.string.cancel, null);
      if (!UserUtil.isSystemUser(login) && !isBlocked) {
        if (hasWatchAccess) {
          CharSequence[] items = {
              getActivity().getString(R.string.move_to_user_page),
              getActivity().getString(R.string.attach_file),
              getActivity().getString(
                  watchHiddenPhotos ? R.string.disallow_to_watch_hidden_photo : R.string.allow_to_watch_hidden_photo),
              getActivity().getString(R.string.delete_messages_history)
          };
          builder.setItems(items, (dialog, which) -> {
            switch (which) {
              case 0:
                NavigationUtils.openProfile(getActivity(), login, NavigationSource.chat);
                break;
              case 1:
                attachFile();
                break;
              case 2:
                // Passes the current grant; setHiddenPhotoAccess picks the request type from it
                // and inverts the flag on success.
                setHiddenPhotoAccess(watchHiddenPhotos);
                break;
              case 3:
                showClearDialog();
                break;
            }
          });
        } else {
          CharSequence[] items = {
              getActivity().getString(R.string.move_to_user_page),
              getActivity().getString(R.string.attach_file),
              getActivity().getString(R.string.delete_messages_history)
          };
          builder.setItems(items, (dialog, which) -> {
            switch (which) {
              case 0:
                NavigationUtils.openProfile(getActivity(), login, NavigationSource.chat);
                break;
              case 1:
                attachFile();
                break;
              case 2:
                showClearDialog();
                break;
            }
          });
        }
      } else {
        CharSequence[] items = UserUtil.getSystemUserMenu(getActivity());
        builder.setItems(items, (dialog, which) -> showClearDialog());
      }
      builder.show();
    }
  }

  /**
   * Listens for block-state broadcasts and, when the login matches this contact (ignoring case),
   * stores the new flag and reapplies the notices. Broadcasts about other contacts are ignored.
   */
  private void registerBlockReceiver() {
    Disposable disposable = RxReceivers.fromIntentFilter(
        new IntentFilter("ru.quavinia.android.fragments.MessagesChatFragment.BLOCK_CONTACT_ACTION"), getActivity()).subscribe(
        intent -> {
          Crashlytics.log(Log.ERROR, "MessagesChatFragment", "Block state change");
          if (intent.getStringExtra("userLogin").equalsIgnoreCase(login)) {
            userInfo.setBlocked(intent.getBooleanExtra("isBlocked", false));
            updateBlockState();
          }
        }
    );
    disposables.add(disposable);
  }

  /**
   * Sets the indicator text once with the contact's name, then shows each broadcast state for this
   * contact; -1 is used when the extra is missing.
   */
  private void registerTypingReceiver() {
    typingView.setText(getString(R.string.user_typing_message, userInfo.getName()));
    Disposable disposable = RxReceivers.fromIntentFilter(
        new IntentFilter("ru.quavinia.android.fragments.MessagesChatFragment.CONTACT_IS_TYPING_STATE"), getActivity()).subscribe(
        intent -> {
          Crashlytics.log(Log.ERROR, "MessagesChatFragment", "contact is tying state change");
          if (intent.getStringExtra("userLogin").equalsIgnoreCase(login)) {
            int state = intent.getIntExtra("typing_state", -1);
            NotificationHelper.showTypingState(getActivity(), typingView, state);
            if (typingRunnable != null) {
              handler.removeCallbacks(typingRunnable);
            }
            typingRunnable = () -> {
              NotificationHelper.showTypingState(getActivity(), typingView, 0);
              handler.removeCallbacks(typingRunnable);
            };
            // Each typing broadcast replaces the pending reset with one to state 0 after 6000 ms.
            // Without new broadcasts the indicator clears on its own.
            handler.postDelayed(typingRunnable, 6000L);
          }
        }
    );
    disposables.add(disposable);
  }

  /**
   * distinctUntilChanged turns a stream such as 1,1,1,0 into the requests 1 then 0. switchMap
   * drops a reply that is still pending when a newer state arrives. Each request's error is
   * replaced by an empty completion, so one failed call doesn't end the whole subscription.
   */
  private void subscribeTypingState() {
    Disposable disposable = typingProcessor.distinctUntilChanged()
        .switchMap(param -> sendTypingStatus(param).onErrorResumeNext((Publisher<ResultEmpty>) Subscriber::onComplete))
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(empty -> {
          if (empty.isSuccess()) {
            Log.d("MessagesChatFragment", "notify text change");
          } else {
            Crashlytics.log(Log.ERROR, "MessagesChatFragment", "Error " + empty.getError().getMessage());
          }
        }, Throwable::printStackTrace);
    disposables.add(disposable);
    // The watcher is added after subscribing, because a PublishProcessor drops items emitted while
    // it has no subscriber.
    setupTextWatcher();
  }

  /**
   * Reads the status field rather than the isBlocked flag used by updateBlockState; it returns
   * false while the user is unknown.
   */
  private boolean isContactBlocked() {
    if (userInfo != null) {
      return UserUtil.isBlockedStatus(userInfo.getStatus());
    }
    return false;
  }

  @Override
  public void onEmojiconBackspaceClicked(View v) {
    EmojiconsFragment.backspace(messageField);
  }

  /**
   * The emoji panel is hidden first, so only the sticker panel stays visible.
   */
  @Override
  public void onStickerTabClick(View view) {
    hideEmojiPanel();
    showStickerPanel();
  }

  /**
   * Permission request code 3 is the one handled in onRequestPermissionsResult, and result code 2
   * is the one handled in onActivityResult; the attach screen opens here when the check passes.
   */
  public void attachFile() {
    if (getActivity() == null) return;
    if (PermissionUtils.checkPermission(this, 3, "android.permission.READ_EXTERNAL_STORAGE")) {
      ChatAttachFileActivity.startForResult(this, login, 2);
    }
  }

  /**
   * Puts the button icon back to the saved panel choice, in place of the keyboard icon that is
   * shown while a panel is open.
   */
  public void showKeyboardForInput() {
    emojiButton.setImageResource(showStickers ? R.drawable.ic_sticker : R.drawable.ic_emoticon);
    messageField.requestFocus();
    AndroidUtils.showKeyboard(messageField);
  }

  /**
   * false sends request type 198 and true sends 199. On success the flag becomes the opposite of
   * the argument. Example: while watching is granted, the menu passes true, 199 is sent, the
   * "stop" toast is shown and watchHiddenPhotos becomes false.
   */
  public void setHiddenPhotoAccess(final boolean watch) {
    Request r;
    if (!watch) {
      r = new Request(198);
    } else {
      r = new Request(199);
    }
    r.put("login", login);
    try {
      MyLoveRequestManager.getInstance(getActivity()).execute(r, new DefaultRequestListener(getActivity()) {
        @Override
        public void onRequestCustomError(Request r, Bundle d) {
          super.onRequestCustomError(r, d);
          String message = d.getString("error_message");
          Crashlytics.log(Log.ERROR, "HiddenContacts", "Change user state failed");
          ToastHelper.showError(getActivity(), message);
        }

        @Override
        public void c(Request r, Bundle d) {
          super.c(r, d);
          String toast = watch ? getString(R.string.allowed_photos_stop) : getString(R.string.allowed_photos_done);
          watchHiddenPhotos = !watch;
          ToastHelper.showSuccess(getActivity(), toast);
        }

        @Override
        public void onComplete() {
          super.onComplete();
        }
      });
    } catch (Exception e) {
      LogUtils.logException(e, "error", "network 7");
    }
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    // The view model is created here, after onCreateView, so the view fields used by the observers
    // below already exist.
    viewModel = ViewModelProviders.of(this, Injection.createMessagesChatFactory(getContext())).get(MessagesChatViewModel.class);
    viewModel.getUnreadDialogsCount().observe(this, num -> {
      if (badgeDrawable != null) {
        badgeDrawable.setBadgeEnabled(num > 0);
      }
    });
    viewModel.getMessages().observe(this, pagedList -> {
      if (pagedList == null) {
        return;
      }
      // Read before the list changes, so the screen follows new messages only when the user was
      // already at the newest one; reading older messages is not interrupted.
      boolean shouldScroll = layoutManager.findFirstVisibleItemPosition() == 0;
      messageAdapter.submitList(pagedList);
      if (shouldScroll) {
        scrollToBottom();
      }
    });
    viewModel.getStickers().observe(this, stickerResource -> {
      if (stickerResource == null) return;
      switch (stickerResource.status) {
        // Builds the sticker panel from the loaded set and gives the same set to the adapter; the
        // case then falls through to the shared break.
        case SUCCESS:
          stickersFragment = StickersFragment.newInstance(stickerResource.data);
          FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
          transaction.replace(R.id.stickers_place, stickersFragment, "Stickers");
          transaction.commit();
          messageAdapter.setStickers(stickerResource.data);
        case ERROR:
        case LOADING:
        default:
          break;
      }
    });
    // The pair holds the reason first and the filter second, matching showReasonDialog's
    // parameters.
    viewModel.getIncompatibleReason().observe(this, vipStatus -> {
      if (vipStatus == null) return;
      showReasonDialog(vipStatus.first, vipStatus.second);
    });
    viewModel.getDeleteResult().observe(this, result -> {
      if (result == null) return;
      switch (result.status) {
        // Only a successful delete shows a toast; loading and error results are ignored here.
        case SUCCESS:
          ToastHelper.showMessage(getActivity(), R.string.message_was_deleted);
        case LOADING:
        case ERROR:
        default:
          break;
      }
    });
    viewModel.getActionResult().observe(this, result -> {
      if (result == null) return;
      switch (result.status) {
        case SUCCESS:
        case LOADING:
          break;
        case ERROR:
          if (!TextUtils.isEmpty(result.message)) {
            ToastHelper.showError(getActivity(), result.message);
          }
          break;
        default:
          break;
      }
    });
    // A null count counts as 0. The badge and fab show only when there are unread messages and the
    // first visible item is past position 1. Example: count 3 with item 5 visible shows "3"; at
    // item 0 the badge is hidden.
    viewModel.getUnreadCount().observe(this, count -> {
      unreadCount = count == null ? 0 : count;
      if (unreadCount > 0 && layoutManager.findFirstVisibleItemPosition() > 1) {
        fab.show();
        unreadMessageView.setVisibility(View.VISIBLE);
        unreadMessageView.setText(String.valueOf(unreadCount));
      } else {
        unreadMessageView.setVisibility(View.GONE);
      }
    });
    // The first load happens here with true. onResume reloads with false only from the second resume on,
    // so opening the screen does not load twice.
    resumedOnce = false;
    viewModel.loadMessages(login, true);
    viewModel.loadStickers();
    viewModel.loadIncompatibleReason(login);
  }

  /**
   * A null argument reads the trimmed field, and a sticker click passes the sticker text. The
   * checks run in order: empty, equal to lastSentText, longer than 4000 characters. Each rejection
   * warns and refocuses the field, and the sticker panel is hidden in every case.
   */
  public void sendMessage(String message) {
    hideStickerPanel();
    if (message == null) message = messageField.getText().toString().trim();

    if (message.equals("")) {
      ToastHelper.showWarning(getActivity(), R.string.please_enter_message);
      messageField.requestFocus();
    } else if (message.equals(lastSentText)) {
      ToastHelper.showWarning(getActivity(), R.string.message_is_already_sent);
      messageField.requestFocus();
    } else if (message.length() > 4000) {
      ToastHelper.showWarning(getActivity(), R.string.message_is_too_long);
      messageField.requestFocus();
    } else {
      // Request type 308 carries the contact login and the text.
      Request r = new Request(308);
      r.put("contact", login);
      r.put("text", message);
      try {
        MyLoveRequestManager.getInstance(getActivity()).execute(r, new DefaultRequestListener(getActivity()) {
          @Override
          public void onRequestCustomError(Request r, Bundle d) {
            super.onRequestCustomError(r, d);
            String message = d.getString("error_message");
            showErrorToast(message);
          }

          @Override
          public void c(Request r, Bundle d) {
            // Does nothing once the fragment is detached or the reply bundle is null, so
            // lastSentText then stays unchanged.
            if (isAdded() && d != null) {
              // Read back from the request, so it holds exactly the text that went out, sticker
              // text included.
              lastSentText = r.getString("text");
              // The sent message comes back with the chat's newest page.
              viewModel.loadMessages(login, true);
              messageField.setText("");
              messageField.requestFocus();
              scrollToBottom();
            }
          }

          @Override
          public void onComplete() {
            super.onComplete();
            if (isAdded()) {
              messageField.requestFocus();
            }
          }
        });
      } catch (Exception e) {
        LogUtils.logException(e, "error", "network 2");
      }
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, final Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (resultCode == Activity.RESULT_OK) {
      switch (requestCode) {
        case 1:
          // A missing muid gives 0, which is passed on to the view model as it is.
          long messageMuid = data.getLongExtra("muid", 0);
          String htmlText = data.getStringExtra("htmlText");
          viewModel.updateMessage(messageMuid, htmlText);
          break;
        case 2:
          if (data != null) {
            Message sentMessage = data.getParcelableExtra("message");
            // The returned message is converted using the current user's login and the contact
            // login, and the attachment is passed separately to the view model.
            ru.quavinia.android.vo.Message message = sentMessage
                .toMessage(AppPreferences.getInstance().getLogin(), login);
            message.setContact(login);
            viewModel.addAttachmentMessage(message, sentMessage.getAttachment());
          }
          break;
      }
    }
  }

  /**
   * Hides the panel that showStickers records and clears panelShown; the showStickers choice
   * itself is kept.
   */
  public void hidePanels() {
    if (showStickers) {
      hideStickerPanel();
    } else {
      hideEmojiPanel();
    }
    panelShown = false;
  }

  @Override
  public void onEmojiTabClick(View view) {
    showEmojiPanel();
  }

  /**
   * The placeholder is set back when closing, so the next open starts from it instead of the
   * previous picture.
   */
  public void hideExpandedImage() {
    if (expandedContainer.getVisibility() == View.VISIBLE) {
      expandedContainer.setVisibility(View.GONE);
      expandedImage.setImageResource(R.drawable.ic_timer_sand);
    }
  }

  /**
   * The notice and the input row are mutually exclusive: showing the notice hides input, and
   * hiding it clears the text and brings input back.
   */
  public void showNotify(String message, boolean show) {
    if (show) {
      showInputView.setVisibility(View.GONE);
      notifyView.setVisibility(View.VISIBLE);
      notifyView.setText(message);
    } else {
      notifyView.setText("");
      notifyView.setVisibility(View.GONE);
      showInputView.setVisibility(View.VISIBLE);
    }
  }

  /**
   * The flag is set before hideStickerPanel runs; the icon that call sets is then overwritten with
   * the keyboard icon, because the button now leads back to the keyboard.
   */
  public void showEmojiPanel() {
    showStickers = false;
    panelShown = true;
    hideStickerPanel();
    AndroidUtils.hideKeyboard(messageField);
    emojiButton.setImageResource(R.drawable.ic_keyboard);
    smilesHolder.setVisibility(View.VISIBLE);
  }

  public void showStickerPanel() {
    showStickers = true;
    panelShown = true;
    hideEmojiPanel();
    AndroidUtils.hideKeyboard(messageField);
    emojiButton.setImageResource(R.drawable.ic_keyboard);
    stickersHolder.setVisibility(View.VISIBLE);
  }

  /**
   * Reads both argument keys. Each factory sets only one of them, so the other stays null.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Bundle args = getArguments();
    if (args != null) {
      login = args.getString("login");
      userInfo = args.getParcelable("user_info");
    }
  }

  /**
   * The icon follows showStickers, so it shows which panel the button will open next.
   */
  public void hideEmojiPanel() {
    emojiButton.setImageResource(showStickers ? R.drawable.ic_sticker : R.drawable.ic_emoticon);
    smilesHolder.setVisibility(View.GONE);
  }

  public void showErrorToast(String message) {
    ToastHelper.showError(getActivity(), message);
  }

  public void hideStickerPanel() {
    emojiButton.setImageResource(showStickers ? R.drawable.ic_sticker : R.drawable.ic_emoticon);
    stickersHolder.setVisibility(View.GONE);
  }

  /**
   * The title shows the name alone, or name with age when the age text is non-empty. The avatar
   * loads with Glide as a circle crop when the URL parses and the photo may be shown; otherwise it
   * shows the gender placeholder. The up indicator becomes a badge drawable, which the
   * unread-dialogs observer turns on. userInfo must be set.
   */
  public void setupToolbar(View rootView, AppCompatActivity activity) {
    Toolbar toolbar = rootView.findViewById(R.id.toolbar);
    TextView title = toolbar.findViewById(R.id.action_bar_title);
    String titleMain = userInfo.getName();
    String titleSub = userInfo.getAgeText();
    title.setText(TextUtils.isEmpty(titleSub) ? titleMain
        : UserUtil.formatNameWithAge(title.getContext(), titleMain, userInfo.getAge()));
    ImageView avatar = toolbar.findViewById(R.id.contact_avatar);
    // Cleared first, so a reload never shows a previous contact's image.
    avatar.setImageDrawable(null);
    Uri largeAvatar = UriHelper.parse(userInfo.getAvatarUrl());
    avatar.setOnClickListener(view -> showContactMenu());
    if (largeAvatar != null && PhotosUtils.canShowPhoto(userInfo)) {
      // Skips the load when the context is no longer valid for Glide; the avatar then stays empty.
      if (GlideHelper.isContextValid(avatar.getContext())) {
        GlideRequest<Bitmap> request = GlideApp.with(avatar.getContext()).asBitmap()
            .apply(RequestOptions.circleCropTransform())
            .transition(BitmapTransitionOptions.withCrossFade())
            .load(largeAvatar);
        request.placeholder(R.drawable.ph_avatar_small);
        request.into(avatar);
      }
    } else {
      avatar.setImageResource(UserUtil.getAvatarPlaceholder(userInfo.getGender()));
    }
    activity.setSupportActionBar(toolbar);
    activity.getSupportActionBar().setHomeButtonEnabled(true);
    activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    badgeDrawable = new BadgeDrawerArrowDrawable(getContext());
    badgeDrawable.setBadgeColor(ContextCompat.getColor(getContext(), R.color.bg_badge));
    badgeDrawable.setProgress(1F);
    badgeDrawable.setBadgeEnabled(false);
    activity.getSupportActionBar().setHomeAsUpIndicator(badgeDrawable);
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);
  }

  public boolean isPanelShown() {
    return panelShown;
  }

  /**
   * Inflates the layout and wires views, the adapter, the scroll listener and the buttons, then
   * starts the contact setup: at once when a user object was passed, through loadUser when only a
   * login was given, and not at all when both are missing.
   */
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    rootView = inflater.inflate(R.layout.fragment_chat, container, false);
    Crashlytics.log(Log.DEBUG, "onCreateView", " -> MessagesChatFragment" + toString());

    handler = new WeakHandler();
    // Handles only type 908 replies that arrive while the fragment is attached.
    requestListener = new DefaultRequestListener(getActivity()) {
      @Override
      public void c(Request request, Bundle data) {
        if (data != null && getActivity() != null && isAdded() && request.getRequestType() == 908) {
          Serializable watchState = data.getSerializable("watch");
          // A null value means no access; watchHiddenPhotos then keeps its old value.
          hasWatchAccess = watchState != null;
          if (watchState != null) {
            watchHiddenPhotos = (Boolean) watchState;
          }
        }
      }
    };
    progressBar = rootView.findViewById(R.id.progress);
    notifyView = rootView.findViewById(R.id.notify);

    sendButton = rootView.findViewById(R.id.send_button);
    sendButton.setOnClickListener(sendClickListener);

    messageField = rootView.findViewById(R.id.message_field);
    showInputView = rootView.findViewById(R.id.show_input_view);
    typingView = rootView.findViewById(R.id.message_typing_view);

    expandedContainer = rootView.findViewById(R.id.container);
    expandedContainer.setOnClickListener(view -> hideExpandedImage());
    expandedImage = rootView.findViewById(R.id.expanded_image);

    // The emoji grid is added as a child fragment, so its clicks reach this fragment through the
    // listener interfaces.
    Fragment smilesFragment = AppEmojiconsFragment.newInstance(false);
    FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
    transaction.replace(R.id.smiles_place, smilesFragment);
    transaction.commit();

    messagesList = rootView.findViewById(R.id.messages_list);
    fab = rootView.findViewById(R.id.fab);
    unreadMessageView = rootView.findViewById(R.id.unread_message);
    messageAdapter = new MessageArrayAdapter(
        getActivity(),
        GlideApp.with(this),
        new MessageArrayAdapter.MessageOnClickListener() {

          @Override
          public boolean isActive() {
            return isAdded();
          }

          // Opens the full-screen image only when it is not already open, so a second tap while it
          // is shown is ignored.
          @Override
          public void onImageClick(Uri largeImage) {
            if (expandedContainer.getVisibility() == View.GONE) {
              expandedContainer.setVisibility(View.VISIBLE);
              GlideApp.with(expandedImage.getContext()).load(largeImage).into(expandedImage);
            }
          }

          // Own messages get "edit" and "remove", other people's get "remove" alone, so the same
          // index means different actions depending on isOwn.
          @Override
          public void onMessageLongClick(final View view, final ru.quavinia.android.vo.Message message, final boolean isOwn) {
            AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
            builder.setItems(
                isOwn ? new CharSequence[]{getString(R.string.edit), getString(R.string.remove)}
                    : new CharSequence[]{getString(R.string.remove)}, new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int position) {
                    switch (position) {
                      // For someone else's message, position 0 is "remove", so case 0 falls
                      // through into case 1. Example: isOwn false with position 0 calls
                      // removeMessage.
                      case 0:
                        if (isOwn) {
                          editMessage();
                          break;
                        }
                      case 1:
                        removeMessage();
                        break;
                    }
                  }

                  private void editMessage() {
                    MessageEditActivity
                        .startForResult(MessagesChatFragment.this, message.getMuid(), message.getText(), 1);
                  }

                  private void removeMessage() {
                    // The tag lookup keeps the confirmation from opening twice.
                    DialogFragment dialog = (DialogFragment) getFragmentManager().findFragmentByTag("remove_dialog");
                    if (dialog == null) {
                      QuestionDialog questionDialog = QuestionDialog.newInstance();
                      questionDialog.setMessage(R.string.confirm_delete_message);
                      questionDialog.setPositiveButton(R.string.remove,
                          view1 -> viewModel.deleteMessage(message, getString(R.string.message_was_deleted)));
                      questionDialog.setNegativeButton(R.string.cancel, null);
                      questionDialog.show(getFragmentManager(), "remove_dialog");
                    }
                  }
                });
            builder.setNegativeButton(R.string.cancel, null);
            builder.show();
          }
        }
    );

    messagesList.setAdapter(messageAdapter);
    // reverseLayout true puts adapter position 0 at the bottom, so the newest message sits there
    // and positions grow toward older ones.
    layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, true);
    messagesList.setLayoutManager(layoutManager);
    sectionDecorator = new SectionItemDecorator(
        getResources().getDimensionPixelSize(R.dimen.base_4dp), true, messageAdapter);
    scrollListener = new RecyclerView.OnScrollListener() {
      boolean scrollHandled = false;

      @Override
      public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        // When scrolling stops at the newest message, unread messages are marked read and the fab
        // hides.
        if (newState == RecyclerView.SCROLL_STATE_IDLE
            && layoutManager.findFirstVisibleItemPosition() == 0) {
          if (unreadCount > 0) {
            viewModel.markAsRead(login);
          }
          fab.hide();
        }
        super.onScrollStateChanged(recyclerView, newState);
      }

      @Override
      public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // scrollHandled makes each switch happen once per direction change rather than on every
        // frame: the first negative dy with nothing unread hides the fab and badge, and the first
        // positive dy after that shows them again.
        if (dy < 0 && !scrollHandled && unreadCount == 0) {
          fab.hide();
          unreadMessageView.setVisibility(View.GONE);
          scrollHandled = true;
        } else if (dy > 0 && scrollHandled) {
          fab.show();
          if (unreadCount > 0) {
            unreadMessageView.setVisibility(View.VISIBLE);
          }
          scrollHandled = false;
        }
        super.onScrolled(recyclerView, dx, dy);
      }
    };
    messagesList.addOnScrollListener(scrollListener);
    smilesHolder = rootView.findViewById(R.id.smiles_holder);
    stickersHolder = rootView.findViewById(R.id.stickers_holder);
    emojiButton = showInputView.findViewById(R.id.show_emoju);
    attachButton = showInputView.findViewById(R.id.attach_file);
    attachButton.setVisibility(View.VISIBLE);
    attachButton.setOnClickListener(view -> attachFile());
    // With a panel open, the button closes it and brings up the keyboard; otherwise it opens the
    // saved panel.
    emojiButton.setOnClickListener(view -> {
      if (isPanelShown()) {
        hidePanels();
        showKeyboardForInput();
      } else {
        toggleInputPanel();
      }
    });
    messageField.clearFocus();
    messageField.setOnClickListener(item -> hideStickerPanel());

    if (userInfo != null) {
      login = userInfo.getLogin();
      updateBlockState();
      if (getActivity() != null) {
        setupToolbar(rootView, (AppCompatActivity) getActivity());
      }
      loadWatchState(login);
      registerBlockReceiver();
      subscribeTypingState();
      registerTypingReceiver();
    } else if (!TextUtils.isEmpty(login)) {
      loadUser(login);
    }

    // Focusing the field closes the panels; losing focus hides the keyboard.
    messageField.setOnFocusChangeListener((view, hasFocus) -> {
      if (hasFocus) {
        hidePanels();
      } else {
        AndroidUtils.hideKeyboard(messageField);
      }
    });

    setHasOptionsMenu(true);
    return rootView;
  }

  public boolean isExpandedImageShown() {
    return expandedContainer.getVisibility() == View.VISIBLE;
  }

  @Override
  public void onDestroyView() {
    // Clearing stops the receivers, the typing subscription and any pending user load, so none of
    // them touch views after they are destroyed. clear, unlike dispose, leaves the container
    // usable for the next view.
    disposables.clear();
    super.onDestroyView();
    messagesList.removeOnScrollListener(scrollListener);
  }

  @Override
  public void onEmojiconClicked(Emojicon emojicon) {
    EmojiconsFragment.input(messageField, emojicon);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == android.R.id.home) {
      getActivity().finish();
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onPause() {
    super.onPause();
    // Saves the panel choice so onViewCreated restores it next time.
    AppPreferences.getInstance().setShowStickers(showStickers);
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    // The section decorator is reset because a configuration change can alter the layout it drew
    // for.
    sectionDecorator.reset();
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    // Only code 3, used by attachFile, is handled here; any other code goes to the superclass.
    if (requestCode != 3) {
      super.onRequestPermissionsResult(requestCode, permissions, grantResults);
      return;
    }
    if (PermissionUtils.isGranted(grantResults)) {
      ChatAttachFileActivity.startForResult(this, login, 2);
    } else {
      ToastHelper.showMessage(getContext(), R.string.need_access_photos);
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    // Skipped on the first resume because onActivityCreated has just loaded. Later resumes reload with false.
    if (resumedOnce) {
      viewModel.loadMessages(login, false);
    }
    resumedOnce = true;
  }

  /**
   * Hides the loading bar and tells the view model that this contact's chat is on screen.
   */
  @Override
  public void onStart() {
    super.onStart();
    progressBar.setVisibility(View.GONE);
    viewModel.onChatStarted(login);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    // emojiButton and messageField were set in onCreateView, which runs before this method.
    super.onViewCreated(view, savedInstanceState);
    // Restores the last panel choice saved in onPause, so the button icon matches the saved choice.
    showStickers = AppPreferences.getInstance().isShowStickers();
    emojiButton.setImageResource(showStickers ? R.drawable.ic_sticker : R.drawable.ic_emoticon);
    // Replaces the listener set in onCreateView, so a tap on the field hides both panels, not only the
    // stickers.
    messageField.setOnClickListener(v -> hidePanels());
    fab.setOnClickListener(v -> scrollToBottom());
  }

  @Override
  public void onStickerClick(String code) {
    // The sticker's text goes through sendMessage, so the same duplicate and length checks apply
    // to stickers.
    if (stickersFragment != null) {
      sendMessage(stickersFragment.getStickerText(code));
    }
  }
}
