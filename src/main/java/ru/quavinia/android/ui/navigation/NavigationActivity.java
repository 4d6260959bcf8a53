/*
 * Hosts the main screen: a bottom navigation bar wired to four navigation graphs, badges on three
 * of its items, and the routing of incoming deep links and push extras to other screens. onCreate
 * takes the tab position from saved state or from the launching intent. It then builds the
 * navigation controller and the badges, processes the deep link and the push extras, and finally
 * selects the tab. onStart runs the one-time data load and subscribes to the counter stream, which
 * onStop clears. onResume subscribes to the two bonus streams, which onPause clears. Most routing
 * goes through TaskStackBuilder, so the back stack is rebuilt on top of a tab screen.
 */
package ru.quavinia.android.ui.navigation;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.core.app.TaskStackBuilder;
import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProviders;
import androidx.navigation.NavController;

import com.crashlytics.android.Crashlytics;
import com.foxykeep.datadroid.requestmanager.Request;
import com.google.android.material.bottomnavigation.BottomNavigationItemView;
import com.google.android.material.bottomnavigation.BottomNavigationMenuView;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import q.rorbin.badgeview.Badge;

import ru.damochka.android.R;
import ru.quavinia.android.AppSchedulers;
import ru.quavinia.android.Application;
import ru.quavinia.android.Injection;
import ru.quavinia.android.activities.QuickAuthActivity;
import ru.quavinia.android.activities.base.CometActivity;
import ru.quavinia.android.api.vo.UserInfo;
import ru.quavinia.android.api.vo.UserInfoResponse;
import ru.quavinia.android.firebase.AnalyticsUtils;
import ru.quavinia.android.log.LogUtils;
import ru.quavinia.android.operations.DefaultRequestListener;
import ru.quavinia.android.repository.CounterRepository;
import ru.quavinia.android.repository.UtilRepository;
import ru.quavinia.android.service.MyLoveRequestManager;
import ru.quavinia.android.ui.chat.ChatActivity;
import ru.quavinia.android.ui.common.ConfirmDialog;
import ru.quavinia.android.ui.common.NavigationFragment;
import ru.quavinia.android.ui.common.NavigationListener;
import ru.quavinia.android.ui.contest.CompetitionActivity;
import ru.quavinia.android.ui.feedback.FeedbackCategoriesActivity;
import ru.quavinia.android.ui.login.ConfirmationFormActivity;
import ru.quavinia.android.ui.profile.ProfileActivity;
import ru.quavinia.android.ui.profile.ProfileAlienActivity;
import ru.quavinia.android.ui.sympathy.SympathyListsActivity;
import ru.quavinia.android.ui.vip.BuyVipActivityWithHistory;
import ru.quavinia.android.ui.wallet.BonusDialog;
import ru.quavinia.android.ui.wallet.CashActivity;
import ru.quavinia.android.utils.AppPreferences;
import ru.quavinia.android.utils.AuthHelper;
import ru.quavinia.android.utils.DeeplinkProcessor;
import ru.quavinia.android.utils.LinkUtils;
import ru.quavinia.android.utils.NavigationExtentionsKt;
import ru.quavinia.android.utils.NavigationSource;
import ru.quavinia.android.utils.NavigationUtils;
import ru.quavinia.android.utils.NotificationHelper;
import ru.quavinia.android.utils.ToastHelper;
import ru.quavinia.android.utils.VKUtil;
import ru.quavinia.android.utils.network.CookieUtil;
import ru.quavinia.android.vo.Counter;
import ru.quavinia.android.widget.BadgeView;

/**
 * As a NavigationListener it is driven through selectTab; onFragmentAttached is left empty.
 */
public class NavigationActivity extends CometActivity implements NavigationListener {

    /**
     * Obtained in onCreate from the injected factory; it supplies the user-info LiveData and is
     * also handed to setupWithNavController.
     */
    private NavigationViewModel viewModel;
    private CounterRepository counterRepository;
    /**
     * Assigned in onCreate before any lifecycle callback reads it; it backs the one-time bonus
     * load, both bonus streams and the bonus-dialog bookkeeping.
     */
    private UtilRepository utilRepository;

    //<DATA//
    private final CompositeDisposable counterDisposables = new CompositeDisposable();
    /**
     * Tab index as understood by selectTab (0, 1, 2 or 4). In the shown code it is assigned only
     * in onCreate, so onSaveInstanceState writes back the position the activity was created with.
     */
    private int tabPosition = 0;
    /**
     * Not saved in the instance state, so a recreated activity runs the onStart load once more.
     */
    private boolean needsDataLoad = true;
    /**
     * Restored from saved state with a default of false, so after recreation the web-URI dialog in
     * onStart is not offered again.
     */
    private boolean isFirstStart = true;
    /**
     * Read only on a fresh start from the "uriForWeb" extra that startWebUri puts.
     */
    private Uri webUri = null;
    //DATA//>

    //<VIEW//
    private Badge guestsBadge;
    /**
     * Plain pin badge on menu child 2; updateCounters sets empty text to show it and hides it when
     * the count is zero.
     */
    private Badge messagesBadge;
    /**
     * Text badge on menu child 3 (the item that selectTab(4) selects); it shows the bonus
     * multiplier as "xN".
     */
    private Badge bonusBadge;
    //VIEW//>

    //<NAV//
    private LiveData<NavController> navControllerLiveData;
    //NAV//>

    protected BottomNavigationView bottomNavigationView;

    /**
     * Sends request 615 with the code and reacts to the reply. A non-empty "msg" produces a toast
     * and opens the profile. Otherwise a non-empty "confirm" opens the profile carrying that
     * value. If neither is present, nothing is done beyond super.c.
     */
    private void redeemCashCode(final String code) {
        Request request = new Request(615);
        request.put("code", code);

        MyLoveRequestManager.getInstance(this).execute(request, new DefaultRequestListener(
          this, false) {
            @Override
            public void onRequestCustomError(Request request, Bundle resultData) {
                // The error text comes from "error_message" in the result bundle and is shown
                // as-is.
                String error = resultData.getString("error_message");
                ToastHelper.showError(NavigationActivity.this, error);
            }

            @Override
            public void c(Request request, Bundle resultData) {
                super.c(request, resultData);

                String msg = null;
                String confirm = null;
                // A null bundle leaves both values null, so neither branch below runs.
                if (resultData != null) {
                    if (resultData.containsKey("msg")) {
                        msg = resultData.getString("msg");
                    }
                    if (resultData.containsKey("confirm")) {
                        confirm = resultData.getString("confirm");
                    }
                }

                // msg takes precedence: when both keys are present, "confirm" is ignored.
                if (!TextUtils.isEmpty(msg)) {
                    showMessageAndGoToProfile(msg);
                    return;
                }

                if (!TextUtils.isEmpty(confirm)) {
                    // The menu tab is selected first, so the profile screen opens above it.
                    selectTab(4);
                    Intent i = ProfileActivity.newIntent(NavigationActivity.this)
                      .putExtra("confirm", confirm);
                    startActivity(i);
                    return;
                }
            }
        });
    }

    // Confirmation types: 33332 e-mail, 33333 password, 33334 page deleting, 33335 page restoring.
    private void handleConfirmation(final String code,
                                    final int confirmType) {
        // Each of the four known confirmation types maps to its own request id. Any other value,
        // such as the 33336 that handleDeepLink uses for an unrecognised action, leaves r null and
        // returns before any request is made.
        final Request r;
        if (confirmType == 33332) {
            r = new Request(611);
        } else if (confirmType == 33333) {
            r = new Request(612);
        } else if (confirmType == 33334) {
            r = new Request(613);
        } else if (confirmType == 33335) {
            r = new Request(614);
        } else {
            r = null;
        }

        if (r == null) {
            return;
        }
        r.put("code", code);

        MyLoveRequestManager.getInstance(this).execute(r, new DefaultRequestListener(
          this, false) {
            @Override
            public void onRequestCustomError(Request request, Bundle resultData) {
                String error = resultData.getString("error_message");
                ToastHelper.showError(NavigationActivity.this, error);
            }

            @Override
            public void c(Request request, Bundle resultData) {
                super.c(request, resultData);

                // Bundle.getBoolean returns false for a missing key, so an absent flag selects the
                // failure message.
                final boolean confirmed = resultData.getBoolean("confirmed");

                final String msg;
                if (confirmType == 33332) {
                    msg = getResources().getString(
                      (confirmed ? R.string.new_email_message_success : R.string.new_email_message_fail));
                } else if (confirmType == 33333) {
                    msg = getResources().getString(
                      (confirmed ? R.string.new_password_message_success : R.string.new_password_message_fail));
                } else if (confirmType == 33334) {
                    msg = getResources().getString(
                      (confirmed ? R.string.page_delete_message_success : R.string.page_delete_message_fail));
                } else if (confirmType == 33335) {
                    msg = getResources().getString(
                      (confirmed ? R.string.page_restore_message_succes : R.string.page_restore_message_fail));
                } else {
                    // This branch is only reachable in theory: unknown types already returned
                    // before the request was sent.
                    msg = "";
                }

                // With a session, a successful 33334 confirmation goes through
                // AuthHelper.onSessionError with the message, and every other outcome toasts and
                // opens the profile. Without a session only the toast is shown and there is no
                // navigation.
                boolean session = CookieUtil.hasSession();
                if (session) {
                    if ((confirmType == 33334) && confirmed) {
                        AuthHelper.onSessionError(NavigationActivity.this, msg);
                    } else {
                        showMessageAndGoToProfile(msg);
                    }

                } else {
                    ToastHelper.showMessage(NavigationActivity.this, msg);
                }

            }
        });
    }

    /**
     * Builds the textless pin badge used for guests and messages. Its offsets come from dimension
     * resources, and it is attached to the given bottom-bar item view.
     */
    private Badge createBadge(View target) {
        BadgeView badge = new BadgeView(this);
        badge.setExactMode(true);
        badge.setGravityOffset(getResources().getDimensionPixelOffset(R.dimen.base_6dp), getResources()
          .getDimensionPixelOffset(R.dimen.menu_pin_badge_y), false);
        badge.setBadgeTextSize(10f, true);
        badge.setBadgePadding(4f, true);
        badge.setBadgeBackgroundColor(ContextCompat.getColor(this, R.color.bg_badge));
        badge.setShowShadow(false);
        badge.bindTarget(target);
        return badge;
    }

    /**
     * Same construction as createBadge, but with a light sans-serif typeface and different offset
     * dimensions, so it suits badges that carry text such as the bonus multiplier.
     */
    private Badge createTextBadge(View target) {
        BadgeView badge = new BadgeView(this);
        badge.setTextTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
        badge.setExactMode(true);
        badge.setGravityOffset(getResources().getDimensionPixelOffset(R.dimen.base_10dp), getResources()
          .getDimensionPixelOffset(R.dimen.menu_text_badge_y), false);
        badge.setBadgeTextSize(10f, true);
        badge.setBadgePadding(4f, true);
        badge.setBadgeBackgroundColor(ContextCompat.getColor(this, R.color.bg_badge));
        badge.setShowShadow(false);
        badge.bindTarget(target);
        return badge;
    }

    /**
     * Carries only the "tab_position" extra and no flags. Task stacks use it as their base, and
     * onCreate reads it back.
     */
    public static Intent newTabIntent(final Context context,
                                      final int position) {
        Intent intent = new Intent(context, NavigationActivity.class);
        intent.putExtra("tab_position", position);
        return intent;
    }

    /**
     * Same extra as newTabIntent, started straight from the given context.
     */
    public static void startWithTab(final Context context,
                                    final int position) {
        Intent intent = new Intent(context, NavigationActivity.class);
        intent.putExtra("tab_position", position);
        context.startActivity(intent);
    }

    /**
     * The URI travels as intent data, which handleDeepLink reads through getIntent().getData().
     */
    public static void startWithTabAndUri(final Context context,
                                          final int position,
                                          final Uri uri) {
        Intent intent = new Intent(context, NavigationActivity.class);
        intent.putExtra("tab_position", position);
        intent.setData(uri);
        context.startActivity(intent);
    }

    /**
     * Clears the existing task and starts fresh on tab 0. The "uriForWeb" extra becomes webUri in
     * onCreate, and onStart then asks whether to open it in the browser.
     */
    @Deprecated
    public static void startWebUri(Context context,
                                   final Uri uri) {
        Intent intent = new Intent(context, NavigationActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("tab_position", 0);
        intent.putExtra("uriForWeb", uri);
        context.startActivity(intent);
    }

    /**
     * Returns true once it has started other screens or replaced this one, and false when nothing
     * matched. It needs stored full credentials first. onCreate ignores the return value.
     */
    private boolean handlePushIntent(Intent intent) {
        if (intent == null) {
            return false;
        }
        if (!CookieUtil.hasFullCredentials(AppPreferences.getInstance())) {
            return false;
        }

        String scheme = intent.getStringExtra("scheme");
        String domain = intent.getStringExtra("domain");
        String path = intent.getStringExtra("uri");
        Uri uri = null;
        if (!TextUtils.isEmpty(scheme) && !TextUtils.isEmpty(domain) && !TextUtils.isEmpty(path)) {
            uri = Uri.parse(scheme + "://" + domain + path);
            Bundle extras = DeeplinkProcessor.getInstance().getLegacyBundle(uri);
            // With no legacy bundle for the URL, the URL is logged, reopened through startWebUri
            // (which clears the task), and this instance finishes.
            if (extras == null) {
                Crashlytics.logException(new Throwable("Unknown push url: " + uri));
                startWebUri(this, uri);
                finish();
                return true;
            } else {
                // The legacy bundle is merged into the intent, so the "page" and "login" read
                // below can come from the URL.
                intent.putExtras(extras);
            }
        }

        String myLogin = AppPreferences.getInstance().getLogin();
        String cookie = AppPreferences.getInstance().getCookie();

        String page = null;
        if (intent.hasExtra("page")) {
            page = intent.getStringExtra("page");
        }

        String login = null;
        if (intent.hasExtra("login")) {
            login = intent.getStringExtra("login");
        }

        // Both a page and a stored own login are required; otherwise the method returns false.
        if (!TextUtils.isEmpty(page) && !(TextUtils.isEmpty(myLogin))) {
            // Every case builds a fresh task with a tab screen at its base. The tab indices used
            // are 0, 1, 2 and 4. Pages not listed fall through to false.
            switch (page) {
                // <editor-fold desc="switch body">
                case "search":
                    TaskStackBuilder searchBuilder = TaskStackBuilder.create(this);
                    searchBuilder.addNextIntent(newTabIntent(this, 0));
                    searchBuilder.startActivities();
                    return true;

                case "guests":
                    TaskStackBuilder guestsBuilder = TaskStackBuilder.create(this);
                    guestsBuilder.addNextIntent(newTabIntent(this, 1));
                    guestsBuilder.startActivities();
                    return true;

                case "message":
                    if (!TextUtils.isEmpty(login)) {
                        TaskStackBuilder stackBuilderChat = TaskStackBuilder.create(this);
                        // The messages tab goes in with its parent stack, and the chat goes on
                        // top, so Back from the chat lands on the messages tab.
                        stackBuilderChat.addNextIntentWithParentStack(newTabIntent(this, 2));
                        stackBuilderChat.addNextIntent(ChatActivity.newIntent(this, login));
                        stackBuilderChat.startActivities();
                        return true;
                    } else {
                        TaskStackBuilder stackBuilderMessages = TaskStackBuilder.create(this);
                        stackBuilderMessages.addNextIntent(newTabIntent(this, 2));
                        stackBuilderMessages.startActivities();
                        return true;
                    }

                case "sympathy_received":
                    TaskStackBuilder receivedSympathyBuilder = TaskStackBuilder.create(this);
                    receivedSympathyBuilder.addNextIntent(newTabIntent(this, 0));
                    // SympathyListsActivity mode 1 is used for received sympathies and mode 2 for
                    // mutual ones, the same mapping as the /sympathy/<list> deep link.
                    receivedSympathyBuilder.addNextIntent(SympathyListsActivity.newIntent(this, 1));
                    receivedSympathyBuilder.startActivities();
                    return true;

                case "sympathy_mutual":
                    TaskStackBuilder mutualSympathyBuilder = TaskStackBuilder.create(this);
                    mutualSympathyBuilder.addNextIntent(newTabIntent(this, 0));
                    mutualSympathyBuilder.addNextIntent(SympathyListsActivity.newIntent(this, 2));
                    mutualSympathyBuilder.startActivities();
                    return true;

                case "cash":
                    TaskStackBuilder cashBuilder = TaskStackBuilder.create(this);
                    cashBuilder.addNextIntent(newTabIntent(this, 0));
                    cashBuilder.addNextIntent(CashActivity.newIntent(this));
                    cashBuilder.startActivities();
                    return true;

                case "profile":
                    // A profile push is handled only when a URI was built from the scheme, domain
                    // and uri extras and a login is present.
                    if (!TextUtils.isEmpty(login) && uri != null) {
                        NavigationUtils.openProfile(this, login, uri, "-push");
                        return true;
                    } else {
                        return false;
                    }

                case "notification":
                    TaskStackBuilder notificationBuilder = TaskStackBuilder.create(this);
                    notificationBuilder.addNextIntent(newTabIntent(this, 4));
                    notificationBuilder.startActivities();
                    return true;
                // </editor-fold>
            }
        }
        return false;
    }

    /**
     * Routes getIntent().getData() for links that LinkUtils accepts as own links, choosing a
     * branch by the number of path segments. Every handled branch returns early. Anything left
     * over either opens another user's profile or ends in the open-in-web dialog. It runs from
     * onCreate and from onNewIntent after setIntent.
     */
    private void handleDeepLink() {
        NotificationHelper.clearNotifications(this);
        String myLogin = Application.getDataManager().getLogin();
        Intent intent = getIntent();

        Uri deepUri;
        // Set only in the one-segment branch, when the segment is neither "login" nor the own
        // login.
        String theirLogin = null;

        if (intent != null) {
            deepUri = intent.getData();
            if (deepUri != null) {
                Crashlytics.log(Log.INFO,
                    "NavigationActivity", "Starting deep linking..");
                if (LinkUtils.isOwnLink(deepUri)) {
                    List<String> pathSegments = deepUri.getPathSegments();
                    // A contest link is checked first. It has exactly two segments, and the second
                    // equals the active contest. The stack built is the messages tab, the other
                    // user's profile, and the competition screen with the link path.
                    if (handleOwnProfileLink(pathSegments, uri -> {
                        TaskStackBuilder b = TaskStackBuilder.create(this);
                        b.addNextIntentWithParentStack(newTabIntent(this, 2));
                        b.addNextIntentWithParentStack(ProfileAlienActivity.newIntent(this, uri,
                          NavigationSource.contest.getValue()));
                        b.addNextIntent(CompetitionActivity.newIntent(this,
                          "", deepUri.getPath()));
                        b.startActivities();
                    })) {
                        return;
                    }
                    // Confirm links look like /confirm/<action>/.../<code>, with the code taken
                    // from the last segment. For example, /confirm/email/abc123 gives type 33332
                    // and code "abc123".
                    if (pathSegments.size() > 2) {
                        String section = pathSegments.get(0); // /confirm/ || /cash/
                        if (section.equalsIgnoreCase("confirm")) {
                            String action = pathSegments.get(1); // Confirm action

                            // 33336 is kept for an unrecognised action; handleConfirmation ignores
                            // it, and this branch still returns.
                            int confirmType = 33336;
                            if (action.equalsIgnoreCase("password")) {
                                confirmType = 33333;
                            } else if (action.equalsIgnoreCase("email")) {
                                confirmType = 33332;
                            } else if (action.equalsIgnoreCase("delete")) {
                                confirmType = 33334;
                            } else if (action.equalsIgnoreCase("restore")) {
                                confirmType = 33335;
                            }

                            String code = pathSegments.get(pathSegments.size() - 1); // Auth code
                            if (code != null) {
                                handleConfirmation(code, confirmType);
                            }
                            return;
                        } else if (section.equalsIgnoreCase("cash")) {
                            // Only a last segment of "upnow" redeems a code. The code is the first
                            // element VKUtil.parseParams extracts from the full URI, and a parse
                            // failure leaves it null. Other /cash/ paths fall through to the
                            // open-in-web dialog.
                            String lastSegment = pathSegments.get(pathSegments.size() - 1);
                            if (lastSegment.equalsIgnoreCase("upnow")) {
                                String code = null;
                                try {
                                    code = VKUtil.parseParams(deepUri.toString())[0];
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                if (code != null) {
                                    redeemCashCode(code);
                                }

                                return;
                            }
                        }
                    } else if (pathSegments.size() == 1) {
                        // /login starts QuickAuthActivity and finishes when at least one of
                        // auth_key and back_to is present. A missing value is only logged.
                        if (pathSegments.get(0).equalsIgnoreCase("login")) {
                            String authKey = deepUri.getQueryParameter("auth_key");
                            String backTo = deepUri.getQueryParameter("back_to");

                            boolean emptyAuthKey = TextUtils.isEmpty(authKey);
                            boolean emptyBackTo = TextUtils.isEmpty(backTo);
                            if (emptyAuthKey || emptyBackTo) {
                                Crashlytics.log(String.format("Authentication failure" +
                                      ". Empty auth: %s" + ". Empty back_to: %s.",
                                  emptyAuthKey, emptyBackTo));
                            }
                            if (!TextUtils.isEmpty(authKey) || !TextUtils.isEmpty(backTo)) {
                                QuickAuthActivity.start(this,
                                  authKey, backTo);
                                finish();
                            }
                            return;
                        } else if (deepUri.toString().contains("#")) {
                            String[] splitRes = deepUri.toString().split(Pattern
                              .quote("#"));
                            String last = splitRes[splitRes.length - 1];

                            if (!TextUtils.isEmpty(last) && last.equalsIgnoreCase("pay/super")) {
                                selectTab(4);
                                TaskStackBuilder b = TaskStackBuilder.create(this);
                                b.addNextIntentWithParentStack(new Intent(this, ProfileActivity.class));
                                b.addNextIntent(BuyVipActivityWithHistory.newIntent(this,
                                  myLogin, true));
                                b.startActivities();
                                finish();
                                return;
                            }
                        }
                        // A single segment that is the own login leaves theirLogin null, so such
                        // links reach the open-in-web dialog at the end.
                        if (!pathSegments.get(0).equalsIgnoreCase("login")
                          && !pathSegments.get(0).equalsIgnoreCase(myLogin)) {

                            theirLogin = pathSegments.get(0);
                        }
                    } else if (pathSegments.size() == 2) {

                        // Two-segment links: /feedback replaces this screen. /sympathy/<list> maps
                        // received, mutual and sent to modes 1, 2 and 3 above the search tab. An
                        // unknown list keeps mode -1 and falls through.
                        if ("feedback".equals(pathSegments.get(0))) {
                            FeedbackCategoriesActivity.start(this);
                            finish();
                            return;
                        }

                        // Switching mode.
                        if ("sympathy".equals(pathSegments.get(0))) {
                            String list = pathSegments.get(1);
                            int mode = -1;
                            switch (list) {
                                case "received":
                                    mode = 1;
                                    break;
                                case "mutual":
                                    mode = 2;
                                    break;
                                case "sent":
                                    mode = 3;
                                    break;
                            }
                            if (mode == 1) {
                                TaskStackBuilder b = TaskStackBuilder.create(this);
                                b.addNextIntent(newTabIntent(this, 0));
                                b.addNextIntent(SympathyListsActivity.newIntent(this, 1));
                                b.startActivities();
                                return;
                            } else if (mode == 2) {
                                TaskStackBuilder b = TaskStackBuilder.create(this);
                                b.addNextIntent(newTabIntent(this, 0));
                                b.addNextIntent(SympathyListsActivity.newIntent(this, 2));
                                b.startActivities();
                                return;
                            } else if (mode == 3) {
                                TaskStackBuilder b = TaskStackBuilder.create(this);
                                b.addNextIntent(newTabIntent(this, 0));
                                b.addNextIntent(SympathyListsActivity.newIntent(this, 3));
                                b.startActivities();
                                return;
                            }
                        }
                    }
                }
            }
        } else {
            deepUri = null;
        }

        // A foreign login opens that profile and finishes this screen. Links that were not own
        // links, and own links no branch handled, end in the logged confirmation dialog.
        if (!TextUtils.isEmpty(theirLogin) && !TextUtils.isEmpty(myLogin)
          && !theirLogin.equalsIgnoreCase(myLogin)) {
            NavigationUtils.openProfile(this, theirLogin,
              deepUri, "-deeplink");
            finish();
        } else if (!TextUtils.isEmpty(null)) {
            selectTab(4);
            startActivity(ProfileActivity.newIntent(this).putExtra("linkPath", (String) null));
        } else if (deepUri != null) {
            Crashlytics.logException(new Throwable("Unknown deep link: " + deepUri));
            // Handle deep link not caught by above method.
            confirmOpenInWeb(deepUri);
        }
    }

    /**
     * True only for exactly two segments whose second equals the stored active contest, and only
     * when the handler completes. The RxJava Consumer may throw, and an exception makes this
     * return false, so the caller carries on parsing.
     */
    private boolean handleOwnProfileLink(List<String> pathSegments, Consumer<String> handler) {
        if (pathSegments.size() == 2 && pathSegments.get(1).equals(AppPreferences.getInstance().getActiveContest())) {
            String login = pathSegments.get(0);
            try {
                handler.accept(login);
                return true;
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }

    /**
     * Every menu child is cast to BottomNavigationItemView, and its largeLabel view must exist, or
     * the cast or setPadding call throws.
     */
    private void removeLabelPadding(BottomNavigationMenuView menuView) {
        for (int i = 0; i < menuView.getChildCount(); i++) {
            BottomNavigationItemView itemView = (BottomNavigationItemView) menuView.getChildAt(i);
            View label = itemView.findViewById(R.id.largeLabel);
            label.setPadding(0, 0, 0, 0);
        }
    }

    /**
     * Holds only the subscriptions made in onResume. onPause clears it, so repeated resumes do not
     * stack subscriptions.
     */
    private CompositeDisposable bonusDisposables = new CompositeDisposable();

    /**
     * Supplies the io and main-thread schedulers for the bonus streams; updateCounters uses the
     * RxJava schedulers directly.
     */
    private final AppSchedulers schedulers = Injection.createAppSchedulers();

    /**
     * Runs once per activity instance: from onCreate on a fresh start, and from
     * onRestoreInstanceState after recreation. onRestoreInstanceState comes after onStart, so
     * navControllerLiveData stays null until then.
     */
    private void setupNavController() {
        // One navigation graph per bottom tab.
        List<Integer> graphs = Arrays.asList(
                R.navigation.search,
                R.navigation.guests,
                R.navigation.chats,
                R.navigation.menu
        );

        LiveData<NavController> controllerLiveData = NavigationExtentionsKt
                .setupWithNavController(bottomNavigationView,
                        viewModel,
                        graphs,
                        getSupportFragmentManager(),
                        R.id.nav_host_container,
                        getIntent());

        controllerLiveData.observe(this, controller -> {
            // Keeps the live data observed.
        });

        // Kept so that onSupportNavigateUp can reach the controller of the current tab.
        navControllerLiveData = controllerLiveData;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_navigation);

        viewModel = ViewModelProviders
          .of(this, Injection
            .createNavigationFactory())
          .get(NavigationViewModel.class);

        // Every "reg-not-confirmed" flag launches the confirmation form on the spot. The analytics
        // property "confirmed" lists what is not flagged. For example, flags
        // ["need-confirm-email"] give "reg", and both flags give an empty list, which sets the
        // property to null.
        viewModel.getUserInfo().observe(this, resource -> {
            if (resource == null) {
                return;
            }
            UserInfoResponse response = resource.data;
            if (response != null) {
                final UserInfo userInfo = response.getUserInfo();
                boolean doneReg = true;
                boolean doneEmail = true;
                for (String s : userInfo.getFlags()) {
                    switch (s) {
                        case "reg-not-confirmed":
                            doneReg = false;
                            ConfirmationFormActivity.startWithGender(this, null);
                            break;
                        case "need-confirm-email":
                            doneEmail = false;
                            break;
                    }
                }

                AnalyticsUtils.setUserId(userInfo.getId());

                List<String> ids = new ArrayList<>();
                if (doneReg) ids.add("reg");
                if (doneEmail) ids.add("email");
                if (!ids.isEmpty()) {
                    AnalyticsUtils.setUserProperty("confirmed",
                      TextUtils.join(",", ids));
                } else {
                    AnalyticsUtils.setUserProperty("confirmed", null);
                }
            }
        });

        // A resource boolean decides whether the screen is locked to portrait.
        if (getResources().getBoolean(R.bool.only_portrait)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        Intent intent = getIntent();
        // Saved state takes precedence over the intent. webUri is read only on a fresh start, so a
        // recreated activity never re-offers it.
        if (savedInstanceState != null) {
            tabPosition = savedInstanceState.getInt("tab_position", 0);

            isFirstStart = savedInstanceState.getBoolean("is_first_start", false);
        } else if (intent != null) {
            tabPosition = intent.getIntExtra("tab_position", 0);

            webUri = intent.getParcelableExtra("uriForWeb");
        }

        bottomNavigationView = findViewById(R.id.navigation_view);
        if (savedInstanceState == null) {
            setupNavController();
        }

        // Child 0 of the bottom navigation view is taken as the menu view. Items 1, 2 and 3 get
        // badges, which start hidden without animation until the streams report.
        BottomNavigationMenuView menuView = (BottomNavigationMenuView) bottomNavigationView
          .getChildAt(0);
        removeLabelPadding(menuView);

        guestsBadge = createBadge(menuView.getChildAt(1));
        guestsBadge.hide(false);

        messagesBadge = createBadge(menuView.getChildAt(2));
        messagesBadge.hide(false);

        bonusBadge = createTextBadge(menuView.getChildAt(3));
        bonusBadge.hide(false);

        counterRepository = Injection
          .createCounterRepository();
        Injection.createUserInfoRepository();
        utilRepository = Injection.createUtilRepository(this);
        Injection.createUserRepository();

        // The deep link is handled before the push extras. Both may start other activities, and
        // the tab is selected afterwards in either case.
        handleDeepLink();
        handlePushIntent(getIntent());

        selectTab(tabPosition);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent must come first because handleDeepLink reads getIntent(). Push extras on a new
        // intent are not processed here.
        setIntent(intent);
        handleDeepLink();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Clearing the subscriptions also cancels a bonus dialog still waiting out its five-second
        // delay; any bonus dialog already shown is dismissed.
        bonusDisposables.clear();

        DialogFragment bonusFragment = (DialogFragment) getSupportFragmentManager()
                .findFragmentByTag("bonus_dialog");
        if (bonusFragment != null) {
            bonusFragment.dismiss();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        setupNavController();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Both bonus streams are subscribed again on every resume, into bonusDisposables.
        refreshBonusBadge();
        showBonusDialog();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keys match those read back in onCreate.
        outState.putInt("tab_position", tabPosition);

        outState.putBoolean("is_first_start", isFirstStart);
    }

    @Override
    protected void onStart() {
        super.onStart();

        if (needsDataLoad) {
            // Not among the bonus subscriptions that onPause drops: this load runs once
            utilRepository.loadBonus();

            // The result reaches the getUserInfo observer registered in onCreate.
            viewModel.loadUserInfo();

            needsDataLoad = false;
        }

        // The web-URI dialog appears at most once per creation and shares its tag with
        // confirmOpenInWeb, so only one copy can be on screen. The review dialog is considered
        // only when this branch is not taken.
        if (isFirstStart && webUri != null) {
            DialogFragment uriDialog = (DialogFragment) getSupportFragmentManager().findFragmentByTag("URI_DIALOG_TAG");
            if (uriDialog == null) {
                ConfirmDialog confirmDialog = ConfirmDialog.newInstance();
                confirmDialog.setMessage(R.string.want_open_in_web);
                confirmDialog.setPositiveButton(R.string.ok, v -> NavigationUtils.openInBrowser(this, webUri));
                confirmDialog.setNegativeButton(R.string.cancel, null);
                confirmDialog.show(getSupportFragmentManager(),
                  "URI_DIALOG_TAG");
            }
            isFirstStart = false;
        } else if (ReviewPresenter.shouldShowReview(Injection.createReviewRepository())) {
            ReviewDialogFragment dialog = ReviewDialogFragment.newInstance();
            new ReviewPresenter(dialog, Injection.createReviewRepository());
            dialog.show(getSupportFragmentManager(),
              "ReviewDialogFragment");
        }

        // Runs on every start. onStop clears counterDisposables, so only one counter subscription
        // is live at a time.
        updateCounters();
    }

    /**
     * Repeated equal values are dropped. Emissions arriving while the activity is finishing, or
     * without a coefficient, are filtered out. Errors are logged rather than thrown.
     */
    private void refreshBonusBadge() {
        bonusDisposables.add(utilRepository.getBonus()
                .distinctUntilChanged()
                .subscribeOn(schedulers.io())
                .observeOn(schedulers.mainThread())
                .filter(bonus -> !isFinishing())
                .filter(bonus -> bonus != null && bonus.getCoef() != null)
                .subscribe(bonus -> updateBonusBadge(bonus.getCoef()), LogUtils::logError));
    }

    /**
     * Each emission waits five seconds and is then shown only when the activity is not finishing
     * and no "bonus_dialog" is present. When the bonus has an expiry, the days and amount left
     * come from getBonusLeft. Confirm and dismiss both mark the dialog as shown, and confirm also
     * opens CashActivity.
     */
    private void showBonusDialog() {
        bonusDisposables.add(utilRepository.getBonusForDialog()
                .delay(5L, TimeUnit.SECONDS)
                .subscribeOn(schedulers.io())
                .observeOn(schedulers.mainThread())
                .subscribe(bonus -> {
                    if (isFinishing()) {
                        return;
                    }

                    DialogFragment bonusFragment = (DialogFragment) getSupportFragmentManager()
                            .findFragmentByTag("bonus_dialog");
                    if (bonusFragment == null) {
                        AnalyticsUtils.logEvent("dialog_bonus_is_displayed");

                        Integer daysLeft = null;
                        Integer amountLeft = null;
                        if (bonus.getExpire() != null) {
                            Pair<Integer, Integer> pair = utilRepository.getBonusLeft();
                            daysLeft = pair.first;
                            amountLeft = pair.second;
                        }

                        BonusDialog dialog = BonusDialog.newInstance(bonus.getCoef(),
                                bonus.getExpire(),
                                daysLeft,
                                amountLeft,
                          bonus.getTitle(), bonus.getImageUrl());

                        dialog.setOnConfirmListener(v -> {
                            AnalyticsUtils.logEvent("dialog_bonus_confirmed");
                            utilRepository.markBonusDialogShown();

                            CashActivity.start(this);
                        });
                        dialog.setOnDismissListener(v -> {
                            AnalyticsUtils.logEvent("dialog_bonus_dismiss");
                            utilRepository.markBonusDialogShown();
                        });

                        // Not cancelable, so the dialog closes through its own confirm or dismiss
                        // actions.
                        dialog.setCancelable(false);
                        dialog.show(getSupportFragmentManager(), "bonus_dialog");
                    }
                }, LogUtils::logError));
    }

    @Override
    protected void onStop() {
        super.onStop();

        counterDisposables.clear();
    }

    /**
     * Lists equal to the previous one are skipped. A positive count shows the badge with empty
     * text, and zero hides it with animation. The guest count is also stored in preferences.
     * Counter names other than "guests" and "messages" are ignored.
     */
    private void updateCounters() {
        counterDisposables.add(counterRepository.getCounters().subscribeOn(Schedulers.io())
          .observeOn(AndroidSchedulers.mainThread())
          .distinctUntilChanged(List::equals)
          .subscribe(counters -> {
                for (Counter counter : counters) {
                    switch (counter.name) {
                        case "guests":
                            if (counter.count > 0) {
                                guestsBadge.setBadgeText("");
                            } else {
                                guestsBadge.hide(true);
                            }

                            AppPreferences.getInstance().setNewGuests(counter.count);
                            break;

                        case "messages":
                            if (counter.count > 0) {
                                messagesBadge.setBadgeText("");
                            } else {
                                messagesBadge.hide(true);
                            }
                            break;

                        default:
                            break;
                    }
                }

            }, Crashlytics::logException));
    }

    /**
     * A multiplier above 1 shows as text, for example 3 gives "x3". Only 2 to 5 change the colour,
     * so a value such as 7 keeps whatever background was set last. A value of 1 or below hides the
     * badge.
     */
    private void updateBonusBadge(int multiplier) {
        if (multiplier > 1) {
            bonusBadge.setBadgeText("x" + multiplier);

            switch (multiplier) {
                case 2:
                    bonusBadge.setBadgeBackgroundColor(ContextCompat.getColor(this, R.color.bg_bonus_x2));
                    break;
                case 3:
                    bonusBadge.setBadgeBackgroundColor(ContextCompat.getColor(this, R.color.bg_bonus_x3));
                    break;
                case 4:
                    bonusBadge.setBadgeBackgroundColor(ContextCompat.getColor(this, R.color.bg_bonus_x4));
                    break;
                case 5:
                    bonusBadge.setBadgeBackgroundColor(ContextCompat.getColor(this, R.color.bg_bonus_x5));
                    break;
            }
        } else {
            bonusBadge.hide(true);
        }
    }

    @Override
    public void onFragmentAttached(NavigationFragment fragment) {
    }

    /**
     * The toast is skipped for an empty message, but the menu tab is still selected and the
     * profile is still opened.
     */
    public void showMessageAndGoToProfile(String message) {
        if (!TextUtils.isEmpty(message)) {
            ToastHelper.showMessage(this, message);
        }
        selectTab(4);
        ProfileActivity.start(this);
    }

    /**
     * Maps 0, 1, 2 and 4 to the search, guests, messages and menu items. Any other value,
     * including 3, falls back to search.
     */
    @Override
    public void selectTab(int position) {
        bottomNavigationView.setSelectedItemId(
                position == 0 ? R.id.nav_search
                        : position == 1 ? R.id.nav_guests
                        : position == 2 ? R.id.nav_messages
                        : position == 4 ? R.id.nav_menu
                        : R.id.nav_search);
    }

    /**
     * The tag check keeps a second dialog from opening. Only the positive button opens the URI in
     * the browser.
     */
    void confirmOpenInWeb(Uri uri) {
        final DialogFragment uriDialog = (DialogFragment) getSupportFragmentManager().findFragmentByTag("URI_DIALOG_TAG");
        if (uriDialog == null) {
            ConfirmDialog confirmDialog = ConfirmDialog.newInstance();
            confirmDialog.setMessage(R.string.want_open_in_web);
            confirmDialog.setPositiveButton(R.string.ok,
                    v -> NavigationUtils.openInBrowser(NavigationActivity.this, uri));
            confirmDialog.setNegativeButton(R.string.cancel, null);
            confirmDialog.show(getSupportFragmentManager(),
                    "URI_DIALOG_TAG");
        }
    }

    /**
     * Delegates to the current tab's controller when one exists. It returns true whatever
     * navigateUp reports, and falls back to the default only when there is no controller yet.
     */
    @Override
    public boolean onSupportNavigateUp() {
        if (navControllerLiveData != null) {
            NavController navController = navControllerLiveData.getValue();
            if (navController != null) {
                navController.navigateUp();

                return true;
            }
        }

        return super.onSupportNavigateUp();
    }

}
