/*
 * Shows the sign-in screen, with a login panel and a registration panel that share one scroll
 * view. It checks their fields and hands password login and email registration to IndexViewModel,
 * whose results come back through the observers set up in onActivityCreated. Social sign-in goes
 * through the VK SDK or a web activity started for a result. onActivityResult sends both to one
 * server request, which may reply asking for an email or a login choice; a dialog collects it and
 * the same request is sent again. On start, a stored auth key logs in directly, and a connectivity
 * receiver keeps networkAvailable current while the screen is resumed.
 */
package ru.quavinia.android.ui.login;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.text.Annotation;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProviders;

import com.crashlytics.android.Crashlytics;
import com.foxykeep.datadroid.requestmanager.Request;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKCallback;
import com.vk.sdk.VKSdk;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;
import com.vk.sdk.api.model.VKApiUserFull;
import com.vk.sdk.api.model.VKList;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import ru.damochka.android.R;
import ru.quavinia.android.Injection;
import ru.quavinia.android.activities.AuthWebActivity;
import ru.quavinia.android.activities.TermOfUseActivity;
import ru.quavinia.android.api.ErrorApi;
import ru.quavinia.android.api.vo.LoginError;
import ru.quavinia.android.api.vo.RegistrationError;
import ru.quavinia.android.firebase.AnalyticsUtils;
import ru.quavinia.android.firebase.Param;
import ru.quavinia.android.operations.DefaultRequestListener;
import ru.quavinia.android.service.MyLoveRequestManager;
import ru.quavinia.android.ui.common.ProgressFragment;
import ru.quavinia.android.ui.feedback.FeedbackCategoriesUnauthActivity;
import ru.quavinia.android.ui.navigation.NavigationActivity;
import ru.quavinia.android.utils.AndroidUtils;
import ru.quavinia.android.utils.AppPreferences;
import ru.quavinia.android.utils.AppViewsHelper;
import ru.quavinia.android.utils.AuthHelper;
import ru.quavinia.android.utils.ErrorResetTextWatcher;
import ru.quavinia.android.utils.LangHelper;
import ru.quavinia.android.utils.ToastHelper;
import ru.quavinia.android.utils.broadcast.RxReceivers;
import ru.quavinia.android.utils.network.ConnectionUtil;
import ru.quavinia.android.utils.network.EmailUtils;
import ru.quavinia.android.vo.Login;
import ru.quavinia.android.vo.Registration;

public class IndexFragment extends ProgressFragment implements TextView.OnEditorActionListener {
    /**
     * Permissions passed to VKSdk.login in loginWithVk; the email scope goes with the token that
     * onActivityResult forwards to registerWithVk.
     */
    private static final String[] VK_SCOPES = new String[]{"notify", "photos", "email"};

    private View mainScrollView;
    private ImageView logoView;
    private RadioButton loginTab;
    private RadioButton registrationTab;

    private ViewGroup loginPanel;
    private TextInputLayout loginLayout;
    private EditText loginInput;
    private TextInputLayout passwordLayout;
    private EditText passwordInput;
    private TextView passwordQuestionView;
    private View loginSubmitButton;

    private ViewGroup registrationPanel;
    private TextInputLayout nameLayout;
    private EditText nameInput;
    private TextInputLayout emailLayout;
    private EditText emailInput;
    private View registrationSubmitButton;
    private TextView termOfUseView;

    private TextView orLabel;
    private View vkButton;
    private View mailButton;
    private View okButton;
    private View fbButton;
    private View gpButton;

    /**
     * Set from the first user in the VK users().get response inside onActivityResult, then passed
     * to registerWithVk.
     */
    private VKApiUserFull vkUser;
    /**
     * clear() is used rather than dispose(), because a cleared CompositeDisposable keeps accepting
     * new subscriptions; the next onResume and onStart can then add to it again.
     */
    private CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Starts false and is written only by the connectivity receiver callback. Until that callback
     * runs, validateLogin and validateRegistration both refuse to submit.
     */
    private boolean networkAvailable;
    private AppPreferences preferences;
    private IndexViewModel viewModel;
    /**
     * Counts taps on the logo for the settings dialog and is reset to zero only after that dialog
     * is shown.
     */
    private int logoTapCount;

    /**
     * Base listener for the OAuth registration requests. It turns a server reply asking for more
     * data into onEmailRequired or onLoginChoice calls, which registerWithVk and registerWithOAuth
     * implement by showing a dialog and resending their request.
     */
    public abstract class OAuthRequestListener extends DefaultRequestListener {

        public OAuthRequestListener(final Context context) {
            super(context);
        }

        /**
         * Reads the extra-data map: the "uinfo" JSON string supplies an optional display name.
         * When both "email" and "login" keys are present, onEmailRequired runs first and
         * onLoginChoice runs second.
         */
        @Override
        public void onAdditionalDataRequired(Map<String, Object> params) {
            // Progress is hidden before any dialog opens, so the dialogs are not covered by the
            // progress view.
            hideProgress();
            Gson gson = new Gson();
            String name = null;
            if (params.containsKey("uinfo")) {
                name = gson.fromJson((String) params.get("uinfo"), UInfo.class).name;
            }
            if (params.containsKey("email")) {
                onEmailRequired((String) params.get("email"), name);
            }
            if (params.containsKey("login")) {
                final String login = (String) params.get("login");
                // "logins" holds a JSON array string, so a value like ["anna","anna2"] becomes a
                // two-element String array for the single-choice dialog.
                List<String> loginList = gson.fromJson((String) params.get("logins"), new TypeToken<List<String>>() {
                }.getType());
                onLoginChoice(login, name, loginList.toArray(new String[loginList.size()]));
            }
        }

        public abstract void onLoginChoice(String login, @Nullable String name, String[] logins);

        public abstract void onEmailRequired(String email, @Nullable String name);

        /**
         * Gson target for the "uinfo" JSON; onAdditionalDataRequired reads only its name field.
         */
        class UInfo {
            @SerializedName("email")
            String email;
            @SerializedName("name")
            String name;
            @SerializedName("sex")
            String sex;
            @SerializedName("birth")
            Long birth;
            @SerializedName("user_id")
            Long userId;
            @SerializedName("photo_url")
            String photoUrl;
            @SerializedName("avatar_url")
            String avatarUrl;
            @SerializedName("lang")
            String lang;
        }
    }

    /** Формат даты рождения - YYYY-MM-DD */
    private String formatBirthDate(final String birthDate) {
        // Turns a dotted day.month.year string into year-month-day. For example, "5.3.1990"
        // becomes "1990-03-05", and a value without a year such as "5.3" becomes "03-05". Null or
        // empty input returns "".
        String result = "";
        try {
            if (birthDate != null && !TextUtils.isEmpty(birthDate)) {
                // Pattern.quote is needed because split takes a regex, and a bare "." would match
                // every character.
                String[] dates = birthDate.split(Pattern.quote("."));
                // Walks the parts from last to first to reverse their order, adding a dash after
                // each part except the one at index 0.
                for (int i = dates.length - 1; i > -1; i--) {
                    int intDate = Integer.valueOf(dates[i]);
                    String date;
                    // Values below 10 get a leading zero, so "5" and "05" both give "05". Larger
                    // values keep their original text.
                    if (intDate < 10) {
                        date = "0" + intDate;
                    } else {
                        date = dates[i];
                    }

                    if (i - 1 != -1) {
                        result += date + "-";
                    } else {
                        result += date;
                    }
                }
            }
        }catch (IndexOutOfBoundsException exeption){
            Crashlytics.log(Log.ERROR, "IndexFragment", "-> parseBirthDate exeption:" + exeption.getStackTrace().toString());
        }
        return result;
    }

    /** Отслеживаем состояние сети. */
    private void registerConnectivityReceiver() {
        // Each connectivity broadcast recomputes networkAvailable from ConnectionUtil and shows an
        // error toast whenever the result is offline.
        final Disposable disposable = RxReceivers.receive(new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION), getActivity())
                .subscribe(
                        intent -> {
                            networkAvailable = ConnectionUtil.isConnected(getActivity());
                            if (!networkAvailable) {
                                ToastHelper.showErrorToast(getActivity(), R.string.error_network);
                            }
                        },
                        Throwable::printStackTrace
                );
        // Added to disposables, which onPause and onDestroyView clear.
        disposables.add(disposable);
    }

    /**
     * Compares showView by identity with the two panel fields. Registration slides in with
     * move_left while login leaves with move_right, and the reverse uses slide_right and
     * slide_left. Any other view passed as showView changes nothing.
     */
    private void switchPanel(View showView, View hideView) {
        if (showView == registrationPanel) {
            Animation showAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.move_left);
            hideView.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.move_right));
            hideView.setVisibility(View.GONE);
            showView.setVisibility(View.VISIBLE);
            showView.startAnimation(showAnimation);
        } else if (showView == loginPanel) {
            showView.setVisibility(View.VISIBLE);
            Animation showAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_right);
            Animation hideAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_left);
            showView.startAnimation(showAnimation);
            hideView.startAnimation(hideAnimation);
            hideView.setVisibility(View.GONE);
        }
    }

    /**
     * With a stored key, logs in at once, tagged "utm" in analytics. Otherwise it checks
     * preferences again two seconds later and logs in with the "utm2" tag if a key has appeared by
     * then.
     */
    private void loginFromStoredKey() {
        final String authKey = preferences.getAuth();
        if (!TextUtils.isEmpty(authKey)) {
            loginWithAuthKey(getActivity(), authKey, "utm");
        } else {
            // The timer runs on the io scheduler and is observed on the main thread, so the
            // callback can touch preferences and views. Being in disposables, a pending check is
            // dropped when onPause clears it.
            disposables.add(Observable.timer(2L, TimeUnit.SECONDS)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(l -> {
                        // The delayed check does nothing if isAdded() is false by then.
                        if (!isAdded()) return;
                        final String storedKey = preferences.getAuth();
                        if (!TextUtils.isEmpty(storedKey)) {
                            loginWithAuthKey(getActivity(), storedKey, "utm2");
                        }
                    }, Crashlytics::logException)
            );
        }
    }

    /**
     * Clears old errors and then checks login, password and network in that order, stopping at the
     * first failure so only one error shows at a time.
     */
    private boolean validateLogin(String login, String password) {
        loginLayout.setErrorEnabled(false);
        passwordLayout.setErrorEnabled(false);

        if (TextUtils.isEmpty(login)) {
            showFieldError(loginLayout, loginInput, getString(R.string.login_require));
            return false;
        }
        if (TextUtils.isEmpty(password)) {
            showFieldError(passwordLayout, passwordInput, getString(R.string.password_require));
            return false;
        }
        if (!networkAvailable) {
            ToastHelper.showErrorMessage(getActivity(), getString(R.string.error_network));
            return false;
        }

        return true;
    }

    /**
     * Name is checked before email, and the email must pass isValidEmail, which uses
     * Patterns.EMAIL_ADDRESS.
     */
    private boolean validateRegistration(String email, String name) {
        nameLayout.setErrorEnabled(false);
        emailLayout.setErrorEnabled(false);

        if (TextUtils.isEmpty(name)) {
            showFieldError(nameLayout, nameInput, getString(R.string.name_require));
            return false;
        }
        if (!isValidEmail(email)) {
            showFieldError(emailLayout, emailInput, getString(R.string.email_require));
            return false;
        }
        if (!networkAvailable) {
            ToastHelper.showErrorToast(getActivity(), R.string.error_network);
            return false;
        }

        return true;
    }

    /**
     * Falls back to a built-in address when no override is stored; used only to prefill the
     * settings dialog opened from the logo.
     */
    private String getApiUrl() {
        return preferences.getAdminApiString() == null ? "https://api.service.example" : preferences.getAdminApiString();
    }

    /**
     * Same fallback pattern as getApiUrl, with "PHPSTORM" as the default shown in the settings
     * dialog.
     */
    private String getDebugSession() {
        return preferences.getAdminDebugSession() == null ? "PHPSTORM" : preferences.getAdminDebugSession();
    }

    /**
     * The work is posted to mainScrollView, so it runs on the UI thread after the current event
     * finishes. It then enables the error, focuses the input, scrolls to the input's bottom edge
     * and plays the shake animation.
     */
    private void showFieldError(TextInputLayout layout, View input, String message) {
        mainScrollView.post(() -> {
            layout.setErrorEnabled(true);
            layout.setError(message);
            input.requestFocus();
            mainScrollView.scrollTo(0, input.getBottom());
            input.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.shake_animation));
        });
    }

    /**
     * Null or empty input returns false without running the pattern.
     */
    private static boolean isValidEmail(@Nullable CharSequence target) {
        if (TextUtils.isEmpty(target)) {
            return false;
        } else {
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }

    /**
     * Sends the stored auth key to the server with progress shown. The error branch and the c
     * override both clear the stored key, so a key is sent at most once per outcome. A connection
     * error leaves the key stored, so the next onStart tries it again.
     */
    private void loginWithAuthKey(Activity activity, String authKey, String method) {
        showProgress(getString(R.string.login_in_progress));

        Request request = new Request(19);
        request.put("auth_key", authKey);
        MyLoveRequestManager.from(activity).execute(request, new DefaultRequestListener(activity, false) {

            @Override
            public void onRequestCustomError(Request r, @NonNull Bundle resultData) {
                super.onRequestCustomError(r, resultData);
                // Shows the server's "error_message" text from the result bundle.
                ToastHelper.showToastMessage(activity, resultData.getString("error_message"));
                preferences.clearAuth();
                if (isAdded()) {
                    hideProgress();
                }
            }

            @Override
            public void c(Request r, @NonNull Bundle resultData) {
                // The override of c hands the result bundle to AuthHelper.onAuthSuccessLegacy and
                // logs a "login" event with the given method tag. Progress is hidden only while
                // the fragment is still added.
                super.c(r, resultData);
                AuthHelper.onAuthSuccessLegacy(activity, resultData);
                AnalyticsUtils.logEvent("login", Param.ofString("method", method));
                preferences.clearAuth();
                if (isAdded()) {
                    hideProgress();
                }
            }

            @Override
            public void onConnectionError() {
                super.onConnectionError();
                if (isAdded()) {
                    hideProgress();
                }
            }
        });
    }

    /**
     * Builds the VK registration request from the profile and token. login and email are sent only
     * when non-empty: the first call from onActivityResult passes a null login, and later calls
     * from the dialogs fill in the chosen values.
     */
    public void registerWithVk(VKApiUserFull vkUser, String vkAccessToken, String email, String login) {
        showProgress();
        final Request request = new Request(700);
        if (!TextUtils.isEmpty(login)) {
            request.put("login", login);
        }
        if (!TextUtils.isEmpty(email)) {
            request.put("email", email);
        }
        request.put("access_token", vkAccessToken);
        request.put("service", "vk");
        request.put("user_id", vkUser.id);
        // sex equal to 2 maps to "b"; every other value, including an unset 0, maps to "g".
        request.put("gender", (vkUser.sex == 2) ? "b" : "g");
        request.put("name", String.format("%s %s", vkUser.first_name, vkUser.last_name));
        String birthDate = formatBirthDate(vkUser.bdate);
        // The birthday key is always sent, as "" when formatBirthDate returns nothing, for example
        // when bdate is null.
        request.put("birthday", TextUtils.isEmpty(birthDate) ? "" : birthDate);
        request.put("lang", LangHelper.mapLanguage(Locale.getDefault().getLanguage()));

        // City and country are sent only when the object exists, with a null title sent as "". The
        // photo URL is sent only when it is not blank.
        if (vkUser.city != null) {
            String city = vkUser.city.title;
            request.put("city", city == null ? "" : city);
        }
        if (vkUser.country != null) {
            String country = vkUser.country.title;
            request.put("country", country == null ? "" : country);
        }
        if (vkUser.photo_max_orig != null && vkUser.photo_max_orig.trim().length() > 0) {
            request.put("photo_url", vkUser.photo_max_orig);
        }
        MyLoveRequestManager.from(getActivity()).execute(request, new OAuthRequestListener(getActivity()) {

            @Override
            public void onRequestCustomError(Request r, @NonNull Bundle resultData) throws NullPointerException {
                super.onRequestCustomError(r, resultData);
                hideProgress();
            }

            @Override
            public void c(Request r, @NonNull Bundle resultData) {
                // In this override of c, progress is hidden first and the remaining steps are
                // skipped if the fragment is detached, since they need getActivity().
                super.c(r, resultData);
                hideProgress();
                if (!isAdded()) return;
                // The "new" flag in the result picks the analytics event: "sign_up" when true,
                // "login" otherwise.
                boolean newUser = resultData.getBoolean("new");
                // Stores the VK user id in preferences before the auth result is handled.
                AppPreferences.getInstance().setLastUserVkid(vkUser.id);
                AuthHelper.onAuthSuccessLegacy(getActivity(), resultData);
                AnalyticsUtils.logEvent(newUser ? "sign_up" : "login", Param.ofString("method", "vk"));
            }

            @Override
            public void onConnectionError() {
                super.onConnectionError();
                hideProgress();
            }

            @Override
            public void onLoginChoice(String login, @Nullable String name, String[] logins) {
                hideProgress();
                if (!isAdded()) return;
                // Picking a login resends the whole request with the same token and email plus the
                // chosen login. The server may then reply with another additional-data request,
                // which starts another dialog round.
                chooseLogin(getActivity(), logins, selectedLogin -> registerWithVk(vkUser, vkAccessToken, email, selectedLogin));
            }

            @Override
            public void onEmailRequired(String suggestedEmail, @Nullable String name) {
                hideProgress();
                if (!isAdded()) return;
                // Adds a greeting line with the name only when the server supplied one, followed
                // by the prompt to set an email.
                String message = (!TextUtils.isEmpty(name) ? getString(R.string.message_as_auth, name) + "\n" : "")
                        + getString(R.string.lable_auth_set_email);
                requestEmail(getActivity(), message, suggestedEmail, enteredEmail -> {
                    // The entered email is kept in pendingEmail and read back right away for the
                    // resend. The login is the one this call was made with, so a login chosen in
                    // an earlier round is kept.
                    pendingEmail = enteredEmail;
                    registerWithVk(vkUser, vkAccessToken, pendingEmail, login);
                });
            }
        });
    }

    /**
     * Builds the registration request from the code, state and service returned by
     * AuthWebActivity. state, email and login are optional and added only when non-empty, so the
     * first call from onActivityResult sends just code, state and service.
     */
    public void registerWithOAuth(String code, String state, String service, String email, String login) {
        showProgress();
        final Request request = new Request(700);
        request.put("code", code);
        if (!TextUtils.isEmpty(state)) {
            request.put("state", state);
        }
        request.put("service", service);
        if (!TextUtils.isEmpty(email)) {
            request.put("email", email);
        }
        if (!TextUtils.isEmpty(login)) {
            request.put("login", login);
        }
        MyLoveRequestManager.from(getActivity()).execute(request, new OAuthRequestListener(getActivity()) {

            @Override
            public void onRequestCustomError(Request r, @NonNull Bundle resultData) throws NullPointerException {
                super.onRequestCustomError(r, resultData);
                hideProgress();
            }

            @Override
            public void c(Request r, @NonNull Bundle resultData) {
                super.c(r, resultData);
                hideProgress();
                if (!isAdded()) return;
                boolean newUser = resultData.getBoolean("new");
                AuthHelper.onAuthSuccessLegacy(getActivity(), resultData);
                // The analytics method is the service key that came back from the web activity,
                // such as "mr".
                AnalyticsUtils.logEvent(newUser ? "sign_up" : "login", Param.ofString("method", service));
            }

            @Override
            public void onConnectionError() {
                super.onConnectionError();
                hideProgress();
            }

            @Override
            public void onLoginChoice(String login, @Nullable String name, String[] logins) {
                hideProgress();
                if (!isAdded()) return;
                // Resends with the chosen login while keeping this call's email, so both values
                // collected over several rounds reach the server.
                chooseLogin(getActivity(), logins, selectedLogin -> registerWithOAuth(code, state, service, email, selectedLogin));
            }

            @Override
            public void onEmailRequired(String suggestedEmail, @Nullable String name) {
                hideProgress();
                if (!isAdded()) return;
                String message = (!TextUtils.isEmpty(name) ? getString(R.string.message_as_auth, name) + "\n" : "")
                        + getString(R.string.lable_auth_set_email);
                requestEmail(getActivity(), message, suggestedEmail, enteredEmail -> {
                    pendingEmail = enteredEmail;
                    // Resends with the entered email and this call's login; pendingEmail is
                    // written here as well.
                    registerWithOAuth(code, state, service, enteredEmail, login);
                });
            }
        });
    }

    /**
     * Shows nothing if the activity is finishing or the fragment is detached. Because the listener
     * has already hidden progress, the flow simply stops in that case. The dialog cannot be
     * cancelled by back press: picking an item dismisses it and then calls the listener, while
     * Cancel only shows a toast and sends nothing.
     */
    public void chooseLogin(Activity activity, final String[] logins, final OnAcceptListener listener) {
        if (!activity.isFinishing() && isAdded()) {
            new AlertDialog.Builder(activity)
                    .setTitle(R.string.label_auth_choose_login)
                    .setSingleChoiceItems(logins, -1, (dialog, which) -> {
                        String selectedLogin = logins[which];
                        dialog.dismiss();
                        listener.onAccept(selectedLogin);
                    })
                    .setNegativeButton(R.string.cancel, (dialog, which) -> ToastHelper.showToast(getActivity(), R.string.vk_auth_canceled))
                    .setCancelable(false)
                    .show();
        }
    }

    /**
     * Builds the dialog content in code: a message above an EditText prefilled with the email the
     * server suggested. It does nothing when the activity is finishing or the fragment is
     * detached.
     */
    public void requestEmail(Activity activity, String message, final String email, final OnAcceptListener listener) {
        if (!activity.isFinishing() && isAdded()) {
            LinearLayout contentLayout = new LinearLayout(getActivity());
            contentLayout.setOrientation(LinearLayout.VERTICAL);
            contentLayout.setPadding(
                    getResources().getDimensionPixelSize(R.dimen.base_16dp),
                    getResources().getDimensionPixelSize(R.dimen.base_8dp),
                    getResources().getDimensionPixelSize(R.dimen.base_16dp),
                    getResources().getDimensionPixelSize(R.dimen.base_16dp));

            TextView textView = new TextView(getActivity());
            textView.setText(message);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            contentLayout.addView(textView);

            final EditText editText = new EditText(getActivity());
            editText.setText(email);
            editText.setHint("E-mail");
            contentLayout.addView(editText);

            final AlertDialog dialog = new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.email_require)
                    .setView(contentLayout)
                    .setCancelable(false)
                    .setPositiveButton(R.string.ok, null)
                    .setNegativeButton(R.string.cancel, (dialog1, which) -> ToastHelper.showToast(getActivity(), R.string.vk_auth_canceled))
                    .create();
            dialog.show();
            // The positive button's click listener is replaced only after show(), because
            // getButton returns the button only once the dialog is shown. Replacing it keeps the
            // dialog open on invalid input, since the builder's default handler would dismiss it.
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
                final String enteredEmail = editText.getText().toString();
                // Uses EmailUtils.isValidInput, not isValidEmail. An invalid entry only shows a
                // toast and leaves the dialog open for another try.
                if (EmailUtils.isValidInput(enteredEmail)) {
                    listener.onAccept(enteredEmail);
                    dialog.dismiss();
                } else {
                    Toast.makeText(getActivity(), R.string.incorrect_email, Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    void openFeedback() {
        getActivity().startActivity(FeedbackCategoriesUnauthActivity.getStartIntent(getActivity()));
    }

    /**
     * Saves tab 100 and prefills the login field with the last used login, placing the cursor at
     * its end.
     */
    void showLoginPanel() {
        switchPanel(loginPanel, registrationPanel);
        saveLoginType(100);

        orLabel.setText(R.string.or_login_with);

        final String lastLogin = preferences.getLastLogin();
        if (!TextUtils.isEmpty(lastLogin)) {
            loginInput.setText(lastLogin);
            loginInput.setSelection(lastLogin.length());
        }
    }

    protected void showProgress(String text) {
        setProgressMessage(text);
        showProgress();
    }

    /**
     * Saves tab 101 and switches the shared label to the sign-up wording.
     */
    void showRegistrationPanel() {
        switchPanel(registrationPanel, loginPanel);
        saveLoginType(101);
        orLabel.setText(R.string.or_sign_up_with);
    }

    /** Авторизация при вводе логина и пароля */
    void submitLogin() {
        // The login is trimmed but the password is not, so spaces around a password are sent as
        // typed.
        final String login = loginInput.getText().toString().trim();
        final String password = passwordInput.getText().toString();

        // Values reach the view model before validation, so it holds the latest input even when
        // validation fails. The result arrives through the loginResult observer.
        viewModel.setLogin(login);
        viewModel.setPassword(password);

        if (validateLogin(login, password)) {
            viewModel.login();
        }
    }

    void submitRegistration() {
        final String email = emailInput.getText().toString().trim();
        final String name = nameInput.getText().toString();
        final String pid = preferences.getPid();
        // An empty stored pid is replaced by a fixed default source string.
        final String source = TextUtils.isEmpty(pid) ? "default:service.example" : pid;

        viewModel.setName(name);
        viewModel.setEmail(email);
        viewModel.setSource(source);

        if (validateRegistration(email, name)) {
            showProgress(getString(R.string.registration_action));
            viewModel.register();
            // Saving tab 100 here makes the next fresh start open the login panel, because
            // onActivityCreated shows registration for any other stored value.
            preferences.setTab(100);
        }
    }

    void loginWithVk() {
        showProgress(R.string.login_in_progress);
        // The VK result is handled by the VKSdk callback in onActivityResult.
        VKSdk.login(getActivity(), VK_SCOPES);
    }

    void loginWithMailRu() {
        showProgress(R.string.login_in_progress);
        // Request code 2 sends the result to the OAuth branch in onActivityResult, and the "mr", "ok", "fb" and
        // "gp" keys pick the provider.
        AuthWebActivity.startForResult(this, "mr", 2);
    }

    void loginWithOk() {
        showProgress(R.string.login_in_progress);
        AuthWebActivity.startForResult(this, "ok", 2);
    }

    void loginWithFacebook() {
        showProgress(R.string.login_in_progress);
        AuthWebActivity.startForResult(this, "fb", 2);
    }

    void loginWithGooglePlus() {
        showProgress(R.string.login_in_progress);
        AuthWebActivity.startForResult(this, "gp", 2);
    }

    void saveLoginType(int tab) {
        preferences.setTab(tab);
    }

    /**
     * performClick runs the tab's click listener, which switches the panel. A stored 0 is handled
     * like 100, and any other unmatched value leaves the panels as they are.
     */
    public void restoreLoginTab() {
        switch (preferences.getTab()) {
            case 100:
                loginTab.performClick();
                saveLoginType(100);
                break;
            case 0:
                loginTab.performClick();
                saveLoginType(100);
                break;
            case 101:
                registrationTab.performClick();
                saveLoginType(101);
                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only looks up views and attaches error-reset watchers here. Click and editor listeners
        // are set in onViewCreated, and the starting panel is chosen in onActivityCreated.
        View root = inflater.inflate(R.layout.fragment_index, container, false);
        mainScrollView = root.findViewById(R.id.main_scroll_view);
        logoView = root.findViewById(R.id.index_logo);
        loginTab = root.findViewById(R.id.login_tab);
        registrationTab = root.findViewById(R.id.registration_tab);

        loginPanel = root.findViewById(R.id.login_panel);
        loginLayout = root.findViewById(R.id.login_layout);
        loginInput = root.findViewById(R.id.login_login);
        passwordLayout = root.findViewById(R.id.password_layout);
        passwordInput = root.findViewById(R.id.login_password);
        passwordQuestionView = root.findViewById(R.id.login_password_question);

        registrationPanel = root.findViewById(R.id.registration_panel);
        nameLayout = root.findViewById(R.id.name_input);
        nameInput = root.findViewById(R.id.signup_name);
        emailLayout = root.findViewById(R.id.email_layout);
        emailInput = root.findViewById(R.id.signup_email);

        loginSubmitButton = root.findViewById(R.id.submit_login);
        registrationSubmitButton = root.findViewById(R.id.submit_registration);
        termOfUseView = root.findViewById(R.id.term_of_use);

        orLabel = root.findViewById(R.id.or_label);
        vkButton = root.findViewById(R.id.btn_vk);
        mailButton = root.findViewById(R.id.btn_mail);
        okButton = root.findViewById(R.id.btn_ok);
        fbButton = root.findViewById(R.id.btn_fb);
        gpButton = root.findViewById(R.id.btn_gp);

        loginInput.addTextChangedListener(new ErrorResetTextWatcher(loginLayout));
        passwordInput.addTextChangedListener(new ErrorResetTextWatcher(passwordLayout));
        emailInput.addTextChangedListener(new ErrorResetTextWatcher(emailLayout));
        nameInput.addTextChangedListener(new ErrorResetTextWatcher(nameLayout));
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        loginTab.setOnClickListener(v -> showLoginPanel());
        registrationTab.setOnClickListener(v -> showRegistrationPanel());
        passwordQuestionView.setOnClickListener(v -> openFeedback());

        // Turns Annotation spans with key "action" in the string resource into underlined links:
        // "terms" opens TermOfUseActivity with 1 and "privacy" with 2. In the default case,
        // continue moves on to the next span and skips setSpan.
        SpannableString termsText = new SpannableString(getText(R.string.term_of_use_agree));
        final Annotation[] spans = termsText.getSpans(0, termsText.length(), Annotation.class);
        for (final Annotation span : spans) {
            if (span.getKey().equals("action")) {
                ClickableSpan clickableSpan;
                switch (span.getValue()) {
                    case "terms":
                        clickableSpan = new ClickableSpan() {
                            @Override
                            public void onClick(View v) {
                                TermOfUseActivity.start(v.getContext(), 1);
                            }

                            @Override
                            public void updateDrawState(TextPaint ds) {
                                super.updateDrawState(ds);
                                ds.setUnderlineText(true);
                            }
                        };
                        break;
                    case "privacy":
                        clickableSpan = new ClickableSpan() {
                            @Override
                            public void onClick(View v) {
                                TermOfUseActivity.start(v.getContext(), 2);
                            }

                            @Override
                            public void updateDrawState(TextPaint ds) {
                                super.updateDrawState(ds);
                                ds.setUnderlineText(true);
                            }
                        };
                        break;
                    default:
                        continue;
                }
                termsText.setSpan(clickableSpan, termsText.getSpanStart(span), termsText.getSpanEnd(span), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        termOfUseView.setText(termsText);
        // LinkMovementMethod is what lets the ClickableSpans receive taps in a plain TextView.
        termOfUseView.setMovementMethod(LinkMovementMethod.getInstance());

        loginSubmitButton.setOnClickListener(v -> submitLogin());
        registrationSubmitButton.setOnClickListener(v -> submitRegistration());
        vkButton.setOnClickListener(v -> loginWithVk());
        mailButton.setOnClickListener(v -> loginWithMailRu());
        okButton.setOnClickListener(v -> loginWithOk());
        fbButton.setOnClickListener(v -> loginWithFacebook());
        gpButton.setOnClickListener(v -> loginWithGooglePlus());

        nameInput.setOnEditorActionListener(this);
        // When the email field loses focus, a non-empty trimmed value is pushed to the view model;
        // an empty field changes nothing.
        emailInput.setOnFocusChangeListener((v, hasFocus) -> {
            final String email = emailInput.getText().toString().trim();
            if (!hasFocus && !TextUtils.isEmpty(email)) {
                viewModel.setEmail(email);
            }
        });
        emailInput.setOnEditorActionListener(this);
        loginInput.setOnEditorActionListener(this);
        passwordInput.setOnEditorActionListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A retained instance keeps this object's fields, such as vkUser and pendingEmail, across
        // configuration changes while the view is recreated.
        setRetainInstance(true);
        viewModel = ViewModelProviders.of(this, Injection.createIndexFactory()).get(IndexViewModel.class);
        // A non-null registration result stores the auth and opens the confirmation form.
        // Otherwise the error details set field errors, or a toast shows the server message or a
        // generic connection error. Progress is hidden for every non-null response.
        viewModel.registrationResult().observe(this, response -> {
            if (response == null) return;
            Registration registration = response.getResult();
            ErrorApi<RegistrationError> errorApi = response.getError();
            if (registration != null) {
                AuthHelper.onRegistrationSuccess(getActivity(), registration);
                AnalyticsUtils.logSignUp("login");
                ConfirmationFormActivity.startWithGender(getContext(), null);
            } else if (errorApi != null) {
                RegistrationError error = errorApi.getDetails();
                if (error != null) {
                    if (error.getNameError() != null) {
                        showFieldError(nameLayout, nameInput, error.getNameError());
                    }
                    if (error.getEmailError() != null) {
                        showFieldError(emailLayout, emailInput, error.getEmailError());
                    }
                } else {
                    if (!TextUtils.isEmpty(errorApi.getMessage())) {
                        ToastHelper.showToastMessage(getContext(), errorApi.getMessage());
                    } else {
                        ToastHelper.showToast(getContext(), R.string.error_connection_error);
                    }
                }
            }
            hideProgress();
        });
        // Progress is hidden only when a result or an error is present; a response with neither
        // leaves it showing.
        viewModel.loginResult().observe(this, response -> {
            if (response == null) return;
            Login login = response.getResult();
            ErrorApi<LoginError> errorApi = response.getError();
            if (login != null) {
                hideProgress();
                AuthHelper.onBaseAuthSuccess(getActivity(), login);
                AnalyticsUtils.logEvent("login", Param.ofString("method", "login"));
            } else if (errorApi != null) {
                hideProgress();
                LoginError error = errorApi.getDetails();
                if (error != null) {
                    if (error.getLoginError() != null) {
                        showFieldError(loginLayout, loginInput, error.getLoginError());
                    }
                    if (error.getPasswordError() != null) {
                        showFieldError(passwordLayout, passwordInput, error.getPasswordError());
                    }
                } else {
                    if (!TextUtils.isEmpty(errorApi.getMessage())) {
                        ToastHelper.showToastMessage(getContext(), errorApi.getMessage());
                    } else {
                        ToastHelper.showToast(getContext(), R.string.error_connection_error);
                    }
                }
            }
        });

        // preferences must be set before the panel code below and before onStart's
        // loginFromStoredKey, both of which read it.
        preferences = AppPreferences.getInstance();
        // A restored state goes through restoreLoginTab, while a fresh start shows registration
        // for any stored tab other than 100. For example, a stored 0 gives registration here but
        // the login panel after a restore.
        if (savedInstanceState != null) {
            restoreLoginTab();
        } else {
            if (preferences.getTab() != 100) {
                registrationTab.setChecked(true);
                showRegistrationPanel(); // default here
            } else {
                loginTab.setChecked(true);
                showLoginPanel();
            }
        }
        AccountManager manager = AccountManager.get(getActivity());
        // Prefills the registration email with the first device account name that
        // EmailUtils.isValid accepts, and stops at that match.
        for (Account account : manager.getAccounts()) {
            if (!TextUtils.isEmpty(account.name) && EmailUtils.isValid(account.name)) {
                emailInput.setText(account.name);
                break;
            }
        }
        logoView.setOnClickListener(v -> {
            // The settings dialog opens only on exactly the fifth tap, and only when a package
            // with that name is installed.
            if (++logoTapCount == 5 && AndroidUtils.isPackageInstalled("com.dating.dev", getContext().getPackageManager()) ) {
                AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
                alert.setTitle(R.string.page_settings);

                View dialogView = View.inflate(getActivity(), R.layout.dialog_admin_settings_edit, null);
                final EditText apiEdit = dialogView.findViewById(R.id.input);
                final EditText debugSessionEdit = dialogView.findViewById(R.id.input_debug_session);
                final CheckBox debugSessionCheckbox = dialogView.findViewById(R.id.check_debug_session);
                final String apiString = getApiUrl();
                final String debugSession = getDebugSession();

                if (!TextUtils.isEmpty(apiString)) {
                    apiEdit.setText(apiString);
                    apiEdit.setSelection(apiString.length());
                }
                if (!TextUtils.isEmpty(debugSession)) {
                    debugSessionEdit.setText(debugSession);
                    debugSessionEdit.setSelection(debugSession.length());
                }

                alert.setView(dialogView);
                alert.setNegativeButton(R.string.cancel, null);
                // OK saves the API string only if it is non-empty. A checked box saves a non-empty
                // debug session, and an unchecked box clears it. A checked box with an empty field
                // leaves the stored session as it was.
                alert.setPositiveButton(R.string.ok, (dialog, which) -> {
                    final String apiEnteredString = apiEdit.getText().toString();
                    final String debugSessionEnteredString = debugSessionEdit.getText().toString();
                    final boolean debugSessionChecked = debugSessionCheckbox.isChecked();
                    final boolean emptyApi = TextUtils.isEmpty(apiEnteredString);
                    final boolean emptyDebug = TextUtils.isEmpty(debugSessionEnteredString);
                    if (!emptyApi) {
                        preferences.setAdminApiString(apiEnteredString);
                    }
                    if (debugSessionChecked) {
                        if (!emptyDebug) {
                            preferences.setAdminDebugSession(debugSessionEnteredString);
                        }
                    } else {
                        preferences.clearAdminDebugSession();
                    }
                });
                alert.show();
                logoTapCount = 0;
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // VKSdk.onActivityResult handles VK login results through this callback and returns true.
        // Only when it returns false does the block below handle this screen's own request codes.
        if (!VKSdk.onActivityResult(requestCode, resultCode, data, new VKCallback<VKAccessToken>() {
            @Override
            public void onError(VKError error) {
                hideProgress();
                final String errorMessage = getResources().getString(R.string.vk_auth_canceled);
                ToastHelper.showToastMessage(getContext(), errorMessage);
            }

            @Override
            public void onResult(final VKAccessToken vkAccessToken) {
                showProgress();
                // Fetches the profile fields registerWithVk needs, with up to ten attempts; failed
                // attempts before the last one are ignored.
                final VKRequest vkr = VKApi.users().get(VKParameters.from("fields", "id, first_name, last_name, email, sex, bdate, city, country, photos"));
                vkr.attempts = 10;
                vkr.executeWithListener(new VKRequest.VKRequestListener() {
                    @Override
                    public void attemptFailed(VKRequest request, int attemptNumber, int maxAttemptsCount) {
                    }

                    @Override
                    public void onComplete(VKResponse response) {
                        hideProgress();
                        // The response model is cast to a VK user list and its first entry is
                        // taken as the signed-in user.
                        vkUser = ((VKList<VKApiUserFull>) response.parsedModel).get(0);
                        // The token's email is passed on, and the null login makes the first
                        // request leave out the login key.
                        registerWithVk(vkUser, vkAccessToken.accessToken, vkAccessToken.email, null);
                    }

                    @Override
                    public void onError(VKError error) {
                        hideProgress();
                        ToastHelper.showToastMessage(getActivity(), error.errorReason);
                    }
                });
            }
        })) {
            // Only RESULT_OK with code 1 or 2 returns early. A cancelled web activity or any other
            // code hides progress and falls through to super.
            if (resultCode == Activity.RESULT_OK) {
                switch (requestCode) {
                    // Request code 1 finishes this screen and opens navigation tab 0, but only
                    // when getActivity() is not null.
                    case 1:
                        Activity activity = getActivity();
                        if (activity != null) {
                            NavigationActivity.startWithTab(activity, 0);
                            activity.finish();
                        }
                        return;
                    case 2:
                        // Email and login are null on the first OAuth call; the additional-data
                        // dialogs supply them on later calls.
                        registerWithOAuth(
                                data.getStringExtra("code"),
                                data.getStringExtra("state"),
                                data.getStringExtra("service"),
                                null,
                                null);
                        return;
                }
            }
            hideProgress();
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered here and cleared in onPause, so each onResume starts exactly one receiver.
        registerConnectivityReceiver();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clearing drops the connectivity subscription and any pending two-second auth-key check.
        disposables.clear();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears again, because the view can be destroyed while subscriptions are still held.
        disposables.clear();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Resets the analytics user id before recording the login screen view.
        AnalyticsUtils.setUserId(null);
        AnalyticsUtils.sendYandexEvent("screen_view", Param.ofString("screen_name", "login"));
        // Runs on every onStart, so a stored key is tried each time this method is called.
        loginFromStoredKey();
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
        // Returns true for the four known fields even when the action is not the expected one, so
        // the editor treats it as handled. Any other view returns false.
        switch (textView.getId()) {
            case R.id.login_login:
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    if (!TextUtils.isEmpty(loginInput.getText().toString())) {
                        // The 200 ms delay moves focus to the password after the current editor
                        // action finishes, with the cursor at the end of any existing text.
                        loginInput.postDelayed(() -> {
                            passwordInput.requestFocus();
                            passwordInput.setSelection(passwordInput.getText().toString().length());
                        }, 200);
                    } else {
                        showFieldError(loginLayout, loginInput, getString(R.string.login_require));
                    }
                }
                break;
            case R.id.signup_name:
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    final String name = nameInput.getText().toString();
                    if (!TextUtils.isEmpty(name)) {
                        nameInput.postDelayed(() -> {
                            emailInput.requestFocus();
                            emailInput.setSelection(emailInput.getText().toString().length());
                        }, 200);
                        // Saves the name in the view model only when it is non-empty and focus
                        // moves on.
                        viewModel.setName(name);
                    } else {
                        showFieldError(nameLayout, nameInput, getString(R.string.name_require));
                    }
                }
                break;
            case R.id.signup_email:
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (isValidEmail(emailInput.getText().toString())) {
                        AppViewsHelper.hideKeyboard(textView, null);
                    } else {
                        showFieldError(emailLayout, emailInput, getString(R.string.email_require));
                    }
                }
                break;
            case R.id.login_password:
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (TextUtils.isEmpty(passwordInput.getText().toString())) {
                        showFieldError(passwordLayout, passwordInput, getString(R.string.password_require));
                    } else {
                        // Hides the keyboard and passes submitLogin as the follow-up, so login
                        // starts from the keyboard's Done action.
                        AppViewsHelper.hideKeyboard(textView, this::submitLogin);
                    }
                }
                break;
            default:
                return false;
        }
        return true;
    }

    /**
     * Holds the last email entered in the requestEmail dialog; registerWithVk reads it back for
     * its resend.
     */
    String pendingEmail = "";

    /**
     * One-value callback shared by chooseLogin and requestEmail to return the chosen login or
     * entered email.
     */
    interface OnAcceptListener {
        void onAccept(String value);
    }
}
