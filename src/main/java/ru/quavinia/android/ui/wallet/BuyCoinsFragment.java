/*
 * Presents the coin shop: the balance, up to five coin-package buttons priced from store SKU
 * details, up to eight other payment methods, and a bonus banner with a countdown. onCreate builds
 * the repositories, onCreateView binds the views, and onActivityCreated creates the
 * PaymentMethodViewModel and its observers; onResume then reads cached variants and bonus, fills
 * the buttons and asks the view model for SKU details, which rebind the buttons with store prices
 * when they arrive. A button click gets an invoice id from the server and launches the purchase;
 * the purchase-status observer then ends the flow, and handlePurchase refreshes the stored
 * balance. The purchaseInProgress flag, shared by the click listener, the status observer and
 * handlePurchase, lets only one purchase start at a time.
 */
package ru.quavinia.android.ui.wallet;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.core.widget.TextViewCompat;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProviders;

import com.android.billingclient.api.Purchase;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.crashlytics.android.Crashlytics;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ru.damochka.android.R;
import ru.quavinia.android.AppSchedulers;
import ru.quavinia.android.Application;
import ru.quavinia.android.Injection;
import ru.quavinia.android.firebase.AnalyticsUtils;
import ru.quavinia.android.firebase.Param;
import ru.quavinia.android.glide.GlideApp;
import ru.quavinia.android.glide.GlideRequest;
import ru.quavinia.android.log.LogUtils;
import ru.quavinia.android.model.cash.ResultPay;
import ru.quavinia.android.repository.CounterRepository;
import ru.quavinia.android.repository.PayCashRepository;
import ru.quavinia.android.repository.PayRepository;
import ru.quavinia.android.repository.UtilRepository;
import ru.quavinia.android.ui.common.ConfirmDialog;
import ru.quavinia.android.ui.common.NavigationFragment;
import ru.quavinia.android.utils.AnimationUtil;
import ru.quavinia.android.utils.AppPreferences;
import ru.quavinia.android.utils.NumberUtil;
import ru.quavinia.android.utils.ServerLogger;
import ru.quavinia.android.utils.TimeUtils;
import ru.quavinia.android.utils.ToastHelper;
import ru.quavinia.android.utils.network.RequestUtil;
import ru.quavinia.android.vo.AugmentedSkuDetails;
import ru.quavinia.android.vo.Bonus;
import ru.quavinia.android.vo.Counter;
import ru.quavinia.android.vo.PayCash;
import ru.quavinia.android.vo.PaymentMethod;

public class BuyCoinsFragment extends NavigationFragment {

    private static final String TAG = BuyCoinsFragment.class.getSimpleName();

    private TextView coinsText;

    private TextView youHaveCoins;
    private TextView coinsCount;
    private ImageView coinImage;
    private View bonusLayout;
    private TextView hourHi;
    private TextView hourLo;
    private TextView minutesHi;
    private TextView minutesLo;
    private TextView secondsHi;
    private TextView secondsLo;
    private TextView hoursLabel;
    private TextView minutesLabel;
    private View progressView;
    private View googlePlayButtons;
    private View paymentMethodButtons;

    /**
     * Index-aligned with dividers: row i of the payment-method list is paymentMethodViews[i] shown
     * together with dividers[i].
     */
    private List<TextView> paymentMethodViews = new ArrayList<>();

    /**
     * Filled in layout order in onCreateView; bindCoinButtons hands them out to variants in that
     * order.
     */
    private List<Button> coinButtons;

    private List<View> dividers = new ArrayList<>();
    /**
     * A value above 1 means a bonus is running (see isBonusActive); loadInitialData sets 1 when
     * the bonus has no coefficient.
     */
    private double bonusMultiplier;
    /**
     * Seconds from load time until the bonus expires, kept fractional; for example an expiry
     * 90,500 ms away gives 90.5.
     */
    private double bonusSecondsLeft;
    private CountDownTimer bonusTimer;
    private String bonusText;
    private Uri bonusImageUri;
    /**
     * Store details keyed by SKU id; entries are added or overwritten by the SKU-details observer
     * and never removed, so a later partial list keeps older prices.
     */
    private Map<String, AugmentedSkuDetails> skuDetailsById = new HashMap<>();
    /**
     * Set by a coin-button click and cleared by the status observer, handlePurchase and the
     * failure paths of the pay-info request; while true, further clicks are ignored.
     */
    private boolean purchaseInProgress;
    /**
     * The variant whose button was clicked last; handlePurchase reads its amount for analytics.
     */
    private PayCash.Variant selectedVariant;
    private CompositeDisposable disposables = new CompositeDisposable();

    private PayRepository payRepository;
    private PayCashRepository payCashRepository;
    private UtilRepository utilRepository;
    private CounterRepository counterRepository;

    private AppSchedulers schedulers;
    private PaymentMethodViewModel paymentMethodViewModel;

    private List<PayCash.Variant> variants;
    private CompoundButton googlePlayRadio;
    private CompoundButton otherPayRadio;
    private View paymentMethods;

    private View chooseLabel;
    /**
     * True until the first updateBonusViews call, so the first render sets visibility instantly
     * and later changes fade.
     */
    private boolean firstDisplay = true;
    /**
     * The SKU ids last sent for details; kept so that the READY purchase state can query them
     * again.
     */
    private List<String> skuIds = null;

    /**
     * Builds the button label for a variant. The price is taken from the SKU details
     * when they are known, otherwise from the variant itself.
     */
    @NonNull
    private CharSequence buildVariantLabel(
            double bonusMultiplier,
            @Nullable AugmentedSkuDetails details,
            PayCash.Variant variant
    ) {
        // The label is two lines: the coin text, then the price in a smaller, dimmer style.
        SpannableStringBuilder sb = new SpannableStringBuilder();

        String format;
        // Without a multiplier the label shows the variant's own bonus coins, if any; with a
        // multiplier it shows base coins times the coefficient, e.g. 100 coins at 1.5 gives 150.
        if (bonusMultiplier == 1) {
            if (variant.getBonus() > 0) {
                int coins = variant.getTotalCoins();
                format = getString(
                        R.string.format_simple_bonus,
                        variant.getCoins(),
                        variant.getBonus(),
                        getResources().getQuantityString(R.plurals.coins, coins, coins)
                );
            } else {
                int coins = variant.getTotalCoins();
                format = getResources().getQuantityString(R.plurals.coins, coins, coins);
            }
        } else {
            // The cast drops the fraction, so 33 coins at 1.5 gives 49, not 49.5.
            int multipliedCoins = (int) (variant.getCoins() * bonusMultiplier);
            format = getString(
                    R.string.format_multiple_bonus,
                    variant.getCoins(),
                    bonusMultiplier,
                    getResources().getQuantityString(R.plurals.coins, multipliedCoins, multipliedCoins)
            );
        }

        // The newline separates the coin line from the price line; priceStartPosition below marks
        // where that second line begins.
        sb.append(NumberUtil.formatNumbers(format + "\n"));

        // Both spans cover only the price text, from here to the end of the builder.
        int priceStartPosition = sb.length();
        String price;
        // Store SKU details give the localized store price; without them the variant's own price
        // is shown in the fallback format.
        if (details != null) {
            String detailsPrice = details.getPrice();
            // When the repository's short-price test flag is on, one price suffix is replaced by a
            // shorter one before formatting.
            if (payRepository.isShortPriceTest()) {
                detailsPrice = detailsPrice.replace(",00\u00A0\u20BD", "\u00A0\u20BD");
            }
            price = getString(R.string.format_price_for, detailsPrice);
        } else {
            price = getString(R.string.price_rub, variant.getPrice());
        }
        sb.append(NumberUtil.formatNumbers(price));

        sb.setSpan(new RelativeSizeSpan(0.8f),
                priceStartPosition, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        sb.setSpan(new ForegroundColorSpan(ContextCompat.getColor(requireContext(), R.color.white60)),
                priceStartPosition, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return sb;
    }

    /**
     * Create a buy coins fragment instance.
     */

    public static BuyCoinsFragment newInstance() {
        return new BuyCoinsFragment();
    }


    private void bindCoinButtons(double bonusMultiplier, List<PayCash.Variant> variants, Map<String, AugmentedSkuDetails>
            skuDetailsByProductId) {
        // Null variants mean nothing has been loaded yet; buttons keep their previous state.
        if (variants == null) {
            return;
        }

        // buttonCounter counts used buttons while i counts variants, so a variant with no SKU
        // takes no button but still counts toward i.
        int buttonCounter = 0;
        int buttonCount = coinButtons.size();
        for (int i = 0; i < variants.size(); i++) {
            PayCash.Variant variant = variants.get(i);

            String skuId = variant.getSku();

            // Variants without a SKU are skipped, and once all five buttons are used the remaining
            // variants are ignored.
            if (TextUtils.isEmpty(skuId) || buttonCounter >= buttonCount) {
                continue;
            }

            Button button = coinButtons.get(buttonCounter++);
            // Alpha falls by ten percent per variant index: i = 0 gives 255, i = 3 gives (int)(0.7
            // * 255) = 178.
            button.getBackground().setAlpha((int) ((1 - (0.1 * i)) * 255));

            // The SKU tag is what the click listener uses to find the selected variant.
            button.setTag(skuId);
            // The details map may still lack this SKU; buildVariantLabel then falls back to the
            // variant's price.
            button.setText(buildVariantLabel(bonusMultiplier, skuDetailsByProductId.get(skuId), variant));
            button.setOnClickListener(new BuyCoinsClickListener(variant.getCoins(), skuId));
            button.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A multiplier of exactly 1 counts as no bonus.
     */
    private boolean isBonusActive() {
        return bonusMultiplier > 1;
    }


    /**
     * Shows the user's coin count.
     */
    public void updateCoinsCount(int count) {
        // Does nothing when getActivity() is null or isAdded() is false. The same formatted text goes to both
        // coin views.
        if (getActivity() == null || !isAdded()) {
            return;
        }
        // The quantity string picks the plural form from count, so one coin and five coins read
        // differently.
        final String formattedCoins = NumberUtil.formatNumbers(getActivity().getResources().getQuantityString(R.plurals.coins, count, count));
        coinsCount.setText(formattedCoins);
        coinsText.setText(getString(R.string.person_cash_have, formattedCoins));
    }


    @Override
    public void onActivityCreated(Bundle state) {
        super.onActivityCreated(state);

        // The view model is scoped to this fragment; onResume calls
        // paymentMethodViewModel.refresh, so this method must run before the first resume.
        paymentMethodViewModel = ViewModelProviders.of(
                this,
                Injection.createPaymentMethodFactory(getActivity())
        ).get(PaymentMethodViewModel.class);

        // Status drives the spinner, while any data attached to the resource, even during loading
        // or error, still updates the method list.
        paymentMethodViewModel.getPaymentMethods().observe(this, resource -> {
            if (resource == null) {
                return;
            }
            switch (resource.status) {
                case LOADING:
                    progressView.setVisibility(View.VISIBLE);
                    break;
                case SUCCESS:
                    progressView.setVisibility(View.GONE);
                    paymentMethodViewModel.onPaymentMethodsLoaded();
                    break;
                case ERROR:
                    // An error that carries a throwable triggers a reload and leaves the spinner
                    // visible; an error with only a message is shown as a toast and hides the
                    // spinner.
                    if (resource.error != null) {
                        paymentMethodViewModel.reload();
                    } else {
                        ToastHelper.showMessage(requireContext(), resource.message);
                        progressView.setVisibility(View.GONE);
                    }
                    break;
            }
            List<PaymentMethod> methods;
            if ((methods = resource.data) != null) {
                // With N methods, the first N rows show title, icon and divider, and the rest of
                // the eight rows are hidden; methods past eight are not shown.
                if (methods.size() > 0) {
                    paymentMethods.setVisibility(View.VISIBLE);
                    chooseLabel.setVisibility(View.GONE);
                    for (int i = 0; i < paymentMethodViews.size(); i++) {
                        TextView textView = paymentMethodViews.get(i);
                        if (i < methods.size()) {
                            PaymentMethod method = methods.get(i);
                            dividers.get(i).setVisibility(View.VISIBLE);
                            textView.setText(method.getTitle());
                            textView.setVisibility(View.VISIBLE);
                            loadPaymentIcon(textView, method.getIconUri());
                            // Each row opens the purchase screen with that method's id.
                            textView.setOnClickListener(v ->
                                    PurchaseActivity.start(
                                            getActivity(),
                                            method.getId()
                                    )
                            );
                        } else {
                            textView.setVisibility(View.GONE);
                        }
                    }
                } else {
                    // An empty list hides the method list and shows the label asking the user to
                    // choose.
                    paymentMethods.setVisibility(View.GONE);
                    chooseLabel.setVisibility(View.VISIBLE);
                }
            }
        });

        paymentMethodViewModel.getPurchaseStatus().observe(this, status -> {
            if (status == null) {
                return;
            }
            // The state and message are only written to the debug log here.
            final String message = status.getState() + " " + status.getMessage();
            Log.d(TAG, "onActivityCreated: " + message);
            switch (status.getState()) {
                // Network and general errors end the purchase and hide progress; only the network
                // case shows a toast.
                case NETWORK_ERROR:
                    purchaseInProgress = false;
                    resetPurchase();
                    ToastHelper.showError(requireContext(), R.string.purchase_process_network_error);
                    break;
                case ERROR:
                    purchaseInProgress = false;
                    resetPurchase();
                    break;
                // Success clears the flag and progress before handlePurchase shows the result.
                case SUCCESS:
                    purchaseInProgress = false;
                    resetPurchase();
                    handlePurchase(status.getPurchase());
                    break;
                // A cancel clears the flag without hiding progress, and sends any message to the
                // server log.
                case USER_CANCELED:
                    purchaseInProgress = false;
                    final String errorMsg = status.getMessage();
                    if (!TextUtils.isEmpty(errorMsg)) {
                        final String fullMessage =
                                String.format("Error purchasing. Result failed: %s", errorMsg);
                        ServerLogger.log(fullMessage);
                    }
                    break;
                // Processing keeps purchaseInProgress set and shows the checking-payment progress.
                case PROCESSING:
                    showPaymentChecking();
                    break;
                // On READY the last SKU ids, if any, are queried again so button prices stay
                // current.
                case READY:
                    purchaseInProgress = false;
                    if (hasSkuIds()) {
                        paymentMethodViewModel.querySkuDetails(skuIds);
                    }
                    break;
                default:
                    purchaseInProgress = false;
            }
        });


        // Each delivered list is merged into skuDetailsById and the buttons are rebuilt, so prices
        // replace the fallback ones as soon as details arrive.
        paymentMethodViewModel.getSkuDetails().observe(this, list -> {
            if (list != null) {
                for (AugmentedSkuDetails details : list) {
                    skuDetailsById.put(details.getSku(), details);
                }
                bindCoinButtons(bonusMultiplier, variants, skuDetailsById);
            }
        });


        // Restores the radio choice and the visible button group. Later toggles go through the
        // listeners set in onViewCreated, which change only visibility.
        switch (paymentMethodViewModel.getPaymentType()) {
            // Only the two known payment types are handled; any other value leaves both button
            // groups as the layout left them.
            case googlePlay:
                googlePlayRadio.setChecked(true);
                paymentMethodButtons.setVisibility(View.GONE);
                googlePlayButtons.setVisibility(View.VISIBLE);
                break;
            case otherPay:
                otherPayRadio.setChecked(true);
                paymentMethodButtons.setVisibility(View.VISIBLE);
                googlePlayButtons.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so that onCreateOptionsMenu is called and the history menu appears.
        setHasOptionsMenu(true);
        setRetainInstance(false);
        // Repositories and schedulers are created here because onStart and onResume use them right
        // away.
        counterRepository = Injection.createCounterRepository();

        payRepository = Injection.createPayRepository();
        payCashRepository = Injection.createPayCashRepository(requireContext());
        utilRepository = Injection.createUtilRepository(requireContext());

        schedulers = Injection.createAppSchedulers();
    }


    /**
     * Used by onCreateView for the toolbar title.
     */
    public int getTitleRes() {
        return R.string.buy_coins;
    }

    public void handlePurchase(Purchase purchase) {
        purchaseInProgress = false;
        // Needs both a purchase and a variant picked by a coin button. The success toast and
        // balance refresh happen only when the purchase's SKU matches loaded SKU details;
        // logPurchase runs in either case.
        if (purchase != null && selectedVariant != null) {
            // The details lookup uses the purchase's first SKU; if that SKU's details are missing,
            // the user gets no toast and the balance is not refreshed.
            AugmentedSkuDetails details = skuDetailsById.get(purchase.getSkus().get(0));
            if (details != null) {
                // The amount of the clicked variant is logged as earned currency.
                AnalyticsUtils.logEarnCurrency(selectedVariant.amount);
                ToastHelper.showSuccess(
                        getActivity(),
                        getResources().getString(R.string.payment_ready)
                );
                // Fetches the new balance from the server and stores it.
                refreshCashBalance();
            }
            AnalyticsUtils.logPurchase(purchase);
        }
    }


    private void hideView(View view) {
        // The first render sets visibility directly; later calls fade the view out.
        if (firstDisplay) {
            view.setVisibility(View.GONE);
        } else {
            AnimationUtil.fadeOut(view);
        }
    }

    private void bindPaymentViews(@NonNull View view) {
        // Eight rows and eight dividers are added in matching order; the payment-method observer
        // relies on that order to pair them.
        paymentMethodButtons = view.findViewById(R.id.payment_method_buttons);
        paymentMethodViews.add(view.findViewById(R.id.buy_1));
        paymentMethodViews.add(view.findViewById(R.id.buy_2));
        paymentMethodViews.add(view.findViewById(R.id.buy_3));
        paymentMethodViews.add(view.findViewById(R.id.buy_4));
        paymentMethodViews.add(view.findViewById(R.id.buy_5));
        paymentMethodViews.add(view.findViewById(R.id.buy_6));
        paymentMethodViews.add(view.findViewById(R.id.buy_7));
        paymentMethodViews.add(view.findViewById(R.id.buy_8));

        dividers.add(view.findViewById(R.id.divider_1));
        dividers.add(view.findViewById(R.id.divider_2));
        dividers.add(view.findViewById(R.id.divider_3));
        dividers.add(view.findViewById(R.id.divider_4));
        dividers.add(view.findViewById(R.id.divider_5));
        dividers.add(view.findViewById(R.id.divider_6));
        dividers.add(view.findViewById(R.id.divider_7));
        dividers.add(view.findViewById(R.id.divider_8));
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_wallet, menu);
    }

    /**
     * Refresh the cash count in the UI only (do not request a refresh from the server).
     */
    private void syncCashCounter() {
        // Reads stored counters only and shows the first one named "cash"; the return leaves the
        // loop for that emission.
        disposables.add(
                counterRepository.getCounters().subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(counters -> {
                            for (Counter counter : counters) {
                                switch (counter.name) {
                                    case "cash":
                                        updateCoinsCount(counter.count);
                                        return;
                                }
                            }
                        })
        );
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        View root = inflater.inflate(
                R.layout.fragment_buy_coins,
                container, false
        );
        root.findViewById(R.id.content);
        progressView = root.findViewById(R.id.progress);
        coinImage = root.findViewById(R.id.image);
        bonusLayout = root.findViewById(R.id.bonus_layout);
        coinsCount = root.findViewById(R.id.coins_count);
        TextView bonusLeft = root.findViewById(R.id.bonus_left);
        youHaveCoins = root.findViewById(R.id.you_have_coins);
        // Five buttons in layout order; bindCoinButtons hands them out in this order.
        coinButtons = new ArrayList<Button>() {{
            add(root.findViewById(R.id.coin_button_1));
            add(root.findViewById(R.id.coin_button_2));
            add(root.findViewById(R.id.coin_button_3));
            add(root.findViewById(R.id.coin_button_4));
            add(root.findViewById(R.id.coin_button_5));
        }};
        hoursLabel = root.findViewById(R.id.label_hours);
        hourHi = root.findViewById(R.id.hour_hi);
        hourLo = root.findViewById(R.id.hour_lo);
        minutesLabel = root.findViewById(R.id.label_minutes);
        minutesHi = root.findViewById(R.id.minutes_hi);
        minutesLo = root.findViewById(R.id.minutes_lo);
        secondsHi = root.findViewById(R.id.seconds_hi);
        secondsLo = root.findViewById(R.id.seconds_lo);

        coinsText = root.findViewById(R.id.coins);

        Toolbar toolbar = root.findViewById(R.id.toolbar);
        TextView toolbarTitle = toolbar.findViewById(R.id.toolbar_title);
        // The toolbar becomes the action bar, and the home button is enabled so that
        // onOptionsItemSelected receives android.R.id.home.
        toolbarTitle.setText(getTitleRes());
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ViewCompat.setPaddingRelative(toolbarTitle, 0, 0, root.getResources().getDimensionPixelSize(R.dimen.base_16dp), 0);
        final AppCompatActivity activity = (AppCompatActivity) getActivity();
        activity.setSupportActionBar(toolbar);
        activity.getSupportActionBar().setHomeButtonEnabled(true);
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        googlePlayButtons = root.findViewById(R.id.google_play_buttons);
        paymentMethods = root.findViewById(R.id.payment_methods);
        googlePlayRadio = root.findViewById(R.id.google_play);
        otherPayRadio = root.findViewById(R.id.ofter_pay);
        chooseLabel = root.findViewById(R.id.choose_label);
        // Fills paymentMethodViews and dividers from the new view tree.
        bindPaymentViews(root);

        coinsText = root.findViewById(R.id.coins);
        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The countdown is cancelled here; onTick and onFinish also check isAdded before touching
        // views.
        if (bonusTimer != null) {
            bonusTimer.cancel();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up navigation closes the whole hosting activity.
                getActivity().finish();
                return true;
            case R.id.menu_history:
                // The history item opens the cash history screen.
                CashHistoryActivity.start(requireContext());
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // clear() disposes current subscriptions but keeps the container usable, so onResume can
        // subscribe again.
        disposables.clear();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Subscriptions started here run only while the fragment is resumed, since onPause clears
        // them.
        loadInitialData();
        syncCashCounter();
        // Asks the view model to reload payment methods each time the screen returns.
        paymentMethodViewModel.refresh();
    }

    public void showPaymentChecking() {
        // The progress message and spinner come from the base fragment's progress helpers.
        setProgressMessage(R.string.message_checking_payment);
        showProgress();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Asks the server for the current balance, bonus and variants each time the screen starts;
        // this call only stores them.
        refreshCashBalance();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The radios only switch which button group is visible; the choice is not saved by these
        // listeners.
        googlePlayRadio.setOnClickListener(v -> {
            paymentMethodButtons.setVisibility(View.GONE);
            googlePlayButtons.setVisibility(View.VISIBLE);
        });
        otherPayRadio.setOnClickListener(v -> {
            paymentMethodButtons.setVisibility(View.VISIBLE);
            googlePlayButtons.setVisibility(View.GONE);
        });
    }


    public void resetPurchase() {
        // Only hides progress; purchaseInProgress is handled by the callers.
        hideProgress();
    }

    private void requestSkuDetails(List<PayCash.Variant> variants) {
        // An empty list leaves skuIds unchanged and sends no query.
        if (variants.isEmpty()) {
            return;
        }
        final List<String> skuIds = new ArrayList<>();
        for (PayCash.Variant v : variants) {
            skuIds.add(v.getSku());
        }
        // Saved so that the READY purchase state can query the same ids again.
        this.skuIds = skuIds;
        paymentMethodViewModel.querySkuDetails(skuIds);
    }

    private boolean hasSkuIds() {
        return skuIds != null && skuIds.size() > 0;
    }

    private void refreshCashBalance() {
        disposables.add(
                payCashRepository.getPayCash().subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(response -> {
                            // A response without data changes nothing.
                            PayCash payCash = response.getData();
                            if (payCash != null) {
                                // A missing cash value is stored as 0.
                                int cash = (payCash.getCash() != null) ? payCash.getCash() : 0;
                                utilRepository.saveBonus(payCash.getBonus());
                                // The balance is saved as the counter named "cash" that
                                // syncCashCounter reads.
                                counterRepository.saveCounter(new Counter(2, "cash", cash));
                                // The variant list from the server is cached along with the bonus
                                // and counter.
                                payCashRepository.cacheVariants(payCash.getVariants());
                            }
                        }, LogUtils::logError)
        );
    }

    private void loadPaymentIcon(TextView textView, Uri iconUri) {
        // A null icon leaves the row's drawable as it was.
        if (iconUri != null) {
            // The target loads the icon at 24dp square and sets it as the start drawable of the
            // row.
            final int size = textView.getResources().getDimensionPixelSize(R.dimen.base_24dp);
            GlideApp.with(this).load(iconUri).into(new SimpleTarget<Drawable>(size, size) {
                @Override
                public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                    TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(
                            textView,
                            resource,
                            null,
                            null,
                            null
                    );
                }
            });
        }
    }

    private void loadInitialData() {
        setLoadingState(true);
        disposables.add(
                Flowable.combineLatest(
                        payCashRepository.getVariants(),
                        utilRepository.getBonus(),
                        (list, bonus) -> Pair.create(bonus, list)
                )
                        .distinctUntilChanged()
                        .subscribeOn(schedulers.io())
                        .observeOn(schedulers.mainThread())
                        .filter(result -> isAdded())
                        .subscribe(result -> {
                            Bonus bonus = result.first;
                            // A null bonus keeps the previous bonus fields, so an old bonus stays
                            // shown until a new one arrives or the timer ends it.
                            if (bonus != null) {
                                bonusImageUri = bonus.getImageUrl();
                                // A coefficient of 2.0 doubles the coins in the labels; a missing
                                // one means no bonus.
                                bonusMultiplier = bonus.getCoef() == null ? 1 : bonus.getCoef();
                                // Dividing by 1000f keeps fractions: an expiry 2,500 ms away gives
                                // 2.5 seconds, and a past expiry gives a negative value that no
                                // timer is started for.
                                bonusSecondsLeft = bonus.getExpire() == null ? 0 :
                                        (bonus.getExpire().getTime() - System.currentTimeMillis()) / 1000f;
                                bonusText = bonus.getTitle();
                            }
                            List<PayCash.Variant> variants = result.second;
                            this.variants = variants;
                            if (variants != null && variants.size() > 0) {
                                setLoadingState(false);
                            }
                            // Order matters: bonus views first, then buttons with the current
                            // multiplier, then the SKU query whose result rebinds the buttons with
                            // store prices.
                            updateBonusViews();
                            bindCoinButtons(bonusMultiplier, this.variants, skuDetailsById);
                            requestSkuDetails(this.variants);
                        }, error -> {
                            LogUtils.reportError(error, "error", "coins_init");
                        })
        );
    }

    private void setLoadingState(boolean loading) {
        // The loading state is currently not displayed.
    }

    private void updateBonusViews() {
        // A bonus image takes priority; an active bonus without an image hides the picture; with
        // no bonus the default wallet image is shown.
        if (bonusImageUri != null) {
            showView(coinImage);
            GlideRequest<Drawable> request = GlideApp.with(coinImage.getContext()).load(bonusImageUri);
            request.fitCenter();
            request.into(coinImage);
        } else if (isBonusActive()) {
            hideView(coinImage);
        } else {
            showView(coinImage);
            coinImage.setImageResource(R.drawable.img_wallet);
        }
        // A bonus title replaces the greeting and hides the coin count.
        if (!TextUtils.isEmpty(bonusText)) {
            youHaveCoins.setText(bonusText);
            coinsCount.setVisibility(View.GONE);
        } else {
            youHaveCoins.setText(getString(R.string.person_you_have, AppPreferences.getInstance().getUserName()));
            coinsCount.setVisibility(View.VISIBLE);
        }

        // Any running timer is stopped first, so each call leaves at most one countdown running.
        if (bonusTimer != null) {
            bonusTimer.cancel();
            bonusTimer = null;
        }
        if (isBonusActive() && bonusSecondsLeft > 0) {
            // The cast applies before the multiplication: 90.5 seconds becomes 90 * 1000 = 90,000
            // ms, ticking every second.
            bonusTimer = new BonusLeftDownTimer(
                    (long) bonusSecondsLeft * 1000, 1000
            );
            bonusTimer.start();
            showView(bonusLayout);
        } else {
            hideView(bonusLayout);
        }
        // From here on, showView and hideView fade instead of switching instantly.
        firstDisplay = false;
    }

    private void showView(View view) {
        if (firstDisplay) {
            view.setVisibility(View.VISIBLE);
        } else {
            AnimationUtil.fadeIn(view);
        }
    }

    class BuyCoinsClickListener implements View.OnClickListener {

        /**
         * Coin count sent to the pay-info request.
         */
        private int coins; // Count coins to buy
        /**
         * SKU used to find the store details once the invoice arrives.
         */
        private String skuId;

        public BuyCoinsClickListener(int coins, String skuId) {
            this.skuId = skuId;
            this.coins = coins;
        }

        @Override
        public void onClick(View v) {
            if (getActivity() == null ||
                    !isAdded()) {
                return;
            }
            // Ignores clicks while a purchase is running and on buttons that were never bound to a
            // SKU.
            if (purchaseInProgress || v.getTag() == null) {
                return;
            }
            purchaseInProgress = true;

            // The variant is matched by the button's tag; it is the one handlePurchase later
            // reports.
            for (PayCash.Variant variant : variants) {
                String skuId = variant.getSku();
                if (skuId != null && skuId.equals(v.getTag())) {
                    selectedVariant = variant;
                    break;
                }
            }

            Map<String, Object> args = new HashMap<>();
            args.put("coins", coins);
            // The server is asked for payment info for this coin count before the store flow
            // starts.
            final String url = RequestUtil.buildUrl("pay/cash", "pay-info", args);
            Application.getCashModelApi().payInfo(url).enqueue(new Callback<ResultPay>() {
                @Override
                public void onResponse(Call<ResultPay> call, Response<ResultPay> response) {
                    if (response.body() != null) {
                        ResultPay payment = response.body();
                        String msg;
                        // A server error is only logged through Crashlytics at the end of this
                        // method.
                        if (payment.getError() != null) {
                            msg = "ExampleApp Purchase Error: Problem to start payment process: " + payment.getError().getMessage();
                        } else {
                            if (!isAdded()) {
                                return;
                            }
                            // A non-empty invoice id is parsed as a long and passed to the store
                            // purchase together with the SKU details.
                            if (!TextUtils.isEmpty(payment.getInvoiceId())) {
                                final AugmentedSkuDetails details = skuDetailsById.get(skuId);
                                if (details != null) {
                                    long invoiceId = Long.parseLong(payment.getInvoiceId());
                                    paymentMethodViewModel.launchPurchase(getActivity(), details, invoiceId);
                                } else {
                                    purchaseInProgress = false;
                                    AnalyticsUtils.logEvent(
                                            "billing_problem",
                                            Param.ofString("description", String.format("%s not found", skuId))
                                    );
                                    final String fragmentTag = "dialog_need_sku";
                                    // The dialog is looked up by tag first, so repeated clicks do
                                    // not stack copies of it.
                                    DialogFragment dialogFragment =
                                            (DialogFragment) getFragmentManager().findFragmentByTag(fragmentTag);
                                    if (dialogFragment == null) {
                                        ConfirmDialog dialog = ConfirmDialog.newInstance();
                                        dialog.setMessage(R.string.google_sku_unreachable);
                                        dialog.setPositiveButton(R.string.ok, null);
                                        dialog.show(getFragmentManager(), fragmentTag);
                                    }
                                }
                                return;
                            } else {
                                // An empty invoice id also clears the flag and is reported to the
                                // server log and Crashlytics.
                                purchaseInProgress = false;
                                final String errMsg = String.format(
                                        "%s: sku = %s -> receive empty invoice_id",
                                        BuyCoinsFragment.TAG, skuId
                                );
                                ServerLogger.log(errMsg);
                                msg = "ExampleApp Purchase Error: Problem with invoice_id - it empty";
                            }
                        }
                        Crashlytics.log(Log.ERROR, TAG, msg);
                    }
                }

                @Override
                public void onFailure(Call<ResultPay> call, Throwable t) {
                    // A network failure frees the buttons; the toast is shown only when isAdded() is
                    // true.
                    purchaseInProgress = false;
                    final String message = "ExampleApp Purchase Error: Error to start payment process: " + t.getLocalizedMessage();
                    Crashlytics.log(Log.ERROR, TAG, message);
                    if (isAdded()) {
                        ToastHelper.showError(requireContext(), R.string.error_network_connection);
                    }
                }
            });

        }
    }

    /**
     * Counts down the bonus time shown in the hour, minute and second digit views.
     */
    public class BonusLeftDownTimer extends CountDownTimer {

        public BonusLeftDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // When the time runs out, the bonus fields are reset to no-bonus values and the views
            // and buttons are rebuilt, so labels lose the multiplier.
            if (getActivity() == null || !isAdded()) {
                return;
            }
            bonusSecondsLeft = 0;
            bonusMultiplier = 1;
            bonusText = null;
            bonusImageUri = null;
            updateBonusViews();
            bindCoinButtons(bonusMultiplier, variants, skuDetailsById);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Whole seconds remaining: 3,725,400 ms gives 3725.
            int secondsLeft = (int) (millisUntilFinished / 1000);
            if (!isAdded()) {
                return;
            }
            TimeUtils.TimeAgoInfo timeAgoInfo = TimeUtils.toTimeInfo(secondsLeft);
            // Each two-digit field is split into tens and units; if toTimeInfo gives 1 hour, 2
            // minutes and 5 seconds, the digits read 0 1, 0 2, 0 5.
            hourHi.setText(String.valueOf(timeAgoInfo.getHours() / 10));
            hourLo.setText(String.valueOf(timeAgoInfo.getHours() % 10));
            // The hour and minute labels use plural forms chosen by the current value.
            hoursLabel.setText(getResources().getQuantityText(R.plurals.hours_text, timeAgoInfo.getHours()));
            minutesHi.setText(String.valueOf(timeAgoInfo.getMinutes() / 10));
            minutesLo.setText(String.valueOf(timeAgoInfo.getMinutes() % 10));
            minutesLabel.setText(getResources().getQuantityText(R.plurals.minutes_text, timeAgoInfo.getMinutes()));
            secondsHi.setText(String.valueOf(timeAgoInfo.getSeconds() / 10));
            secondsLo.setText(String.valueOf(timeAgoInfo.getSeconds() % 10));
        }
    }
}
