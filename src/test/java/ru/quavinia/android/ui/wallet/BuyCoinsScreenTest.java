/*
 * Opens CashActivity's BuyCoinsFragment with Robolectric, signed in as alice against a freshly
 * started StubServer, and checks the screen: the balance, the coin variants with and without a
 * bonus, the bonus countdown, the payment-method rows, the Play Billing flow and the history menu.
 * Each screen test first calls start, which writes the bonus end into the seed, starts the server,
 * restarts the app's repositories and database, signs in, builds the activity and waits for the
 * data to arrive. tearDown then closes the activity and stops that server. The last two tests call
 * NumberUtil and TimeUtils directly and start nothing.
 */
package ru.quavinia.android.ui.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.quavinia.android.TestUtil.await;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProviders;
import androidx.test.core.app.ApplicationProvider;

import com.android.billingclient.api.SkuDetails;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

import ru.damochka.android.R;
import ru.quavinia.android.Application;
import ru.quavinia.android.TestUtil;
import ru.quavinia.android.database.MyLoveDatabase;
import ru.quavinia.android.repository.BillingRepository;
import ru.quavinia.android.repository.LoginRepository;
import ru.quavinia.android.repository.PayCashRepository;
import ru.quavinia.android.repository.PayRepository;
import ru.quavinia.android.repository.UtilRepository;
import ru.quavinia.android.ui.common.ConfirmDialog;
import ru.quavinia.android.utils.NumberUtil;
import ru.quavinia.android.utils.TimeUtils;
import ru.quavinia.android.vo.ServerTime;
import ru.quavinia.android.vo.SkuInvoice;

import server.StubServer;

/** The coins screen as CashActivity starts it, signed in as alice against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BuyCoinsScreenTest {

    /**
     * Used to look up the dialog's expected string resource.
     */
    private final Application app = ApplicationProvider.getApplicationContext();
    private StubServer server;
    private ActivityController<CashActivity> controller;
    private BuyCoinsFragment fragment;

    /**
     * Starts the server with the seed's bonus ending at bonusEnd (ms; null: as the seed has it), signs
     * in on the login screen, and opens the screen once it shows the coins.
     */
    private void start(Long bonusEnd) throws Exception {
        JsonObject seed = StubServer.seed();
        // The end time is written in ServerTime.FORMAT; with null the seed's own expiry stays in
        // place.
        if (bonusEnd != null) seed.getAsJsonObject("bonus").addProperty("expire", ServerTime.FORMAT.format(new Date(bonusEnd)));
        server = StubServer.start(0, seed);
        // Repositories and the database made by an earlier test keep that test's server and state.
        TestUtil.restartApp(server, MyLoveDatabase.class, PayCashRepository.class, PayRepository.class,
                UtilRepository.class, BillingRepository.class, LoginRepository.class);
        TestUtil.signIn("alice", "alice-pass");
        // setup() moves the activity through create, start and resume, so the fragment's views
        // exist when they are read below.
        controller = Robolectric.buildActivity(CashActivity.class).setup();
        // The screen's fragment is looked up in the activity's content container.
        fragment = (BuyCoinsFragment) controller.get().getSupportFragmentManager().findFragmentById(android.R.id.content);
        // Balance, prices and payment rows load asynchronously, so the tests wait until all three
        // of these views have text.
        await(() -> text(R.id.coins).length() > 0 && text(R.id.coin_button_5).length() > 0 && text(R.id.buy_3).length() > 0);
    }

    private void start() throws Exception {
        // An end one day ahead keeps the bonus active for the whole test.
        start(System.currentTimeMillis() + Duration.ofDays(1).toMillis());
    }

    @After
    public void tearDown() {
        // Each field is null when start failed before setting it, so the checks let teardown still
        // run.
        if (controller != null) controller.pause().stop().destroy();
        if (server != null) server.stop();
    }

    private View view(int id) {
        return controller.get().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /**
     * Runs the call on another thread and blocks until it finishes, which keeps database access
     * off the main thread the test runs on; the call's exceptions come back wrapped by get().
     */
    private static <T> T offMain(Callable<T> call) throws Exception {
        return Executors.newSingleThreadExecutor().submit(call).get();
    }

    /**
     * Checked exceptions are rethrown as AssertionError so that this can be called inside await's
     * condition lambdas.
     */
    private Long invoiceOf(String sku) {
        try {
            SkuInvoice invoice = offMain(() -> Application.getDatabase().invoiceDao().findBySku(sku));
            return invoice == null ? null : invoice.getInvoiceId();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void showsTheBalance() throws Exception {
        start();
        // 120 is the seeded balance; it is shown once on its own and once in the sentence.
        assertEquals("120 coins", text(R.id.coins_count));
        assertEquals("You have 120 coins", text(R.id.coins));
    }

    @Test
    public void showsTheVariantsWithTheirBonusLabels() throws Exception {
        start();
        // While the bonus runs, every variant doubles: 100 × 2 = 200 coins. The price has a
        // non-breaking space before ₽.
        assertEquals("100 × 2 = 200 coins\nfor 99\u00A0₽", text(R.id.coin_button_1));
        assertEquals("200 × 2 = 400 coins\nfor 179\u00A0₽", text(R.id.coin_button_2));
        assertEquals("1000 × 2 = 2000 coins\nfor 749\u00A0₽", text(R.id.coin_button_5));
        assertEquals("Double coins for every purchase", text(R.id.you_have_coins));
        // The separate balance line is hidden while the bonus banner is shown.
        assertEquals(View.GONE, view(R.id.coins_count).getVisibility());
    }

    @Test
    public void bonusCountdownResetsTheBonusWhenItEnds() throws Exception {
        start(System.currentTimeMillis() + Duration.ofMinutes(30).toMillis());
        assertEquals(View.VISIBLE, view(R.id.bonus_layout).getVisibility());
        // Some time passes between start and the first display, so 30 minutes show as 0 hours and
        // 29 full minutes.
        assertEquals("00 29 min", text(R.id.hour_hi) + text(R.id.hour_lo) + " " + text(R.id.minutes_hi)
                + text(R.id.minutes_lo) + " " + text(R.id.label_minutes));

        // Advancing the main looper 31 minutes runs the countdown past the end, which resets the
        // labels to their no-bonus form.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(31));
        assertEquals(View.GONE, view(R.id.bonus_layout).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.coins_count).getVisibility());
        assertEquals("100 coins\nfor 99\u00A0₽", text(R.id.coin_button_1));
        // Without the doubling, variant 2 still has its own bonus of 10: 200 + 10 = 210.
        assertEquals("200 + 10 bonus = 210 coins\nfor 179\u00A0₽", text(R.id.coin_button_2));
    }

    @Test
    public void theSeedsBonusEndsHoursAfterTheServerStarts() throws Exception {
        start(null);
        // With the seed's own expiry, the countdown shows whole hours only.
        assertEquals("29 hours", text(R.id.hour_hi) + text(R.id.hour_lo) + " " + text(R.id.label_hours));
    }

    @Test
    public void withoutABonusTheSignedInUserIsGreeted() throws Exception {
        // An expiry one second in the past means there is no bonus, so the label greets the user
        // by name.
        start(System.currentTimeMillis() - 1000);
        assertEquals("Alice Smirnova, you have", text(R.id.you_have_coins));
    }

    @Test
    public void paymentMethodRowsAndTheGooglePlayOrOtherRadio() throws Exception {
        start();
        assertEquals("Bank card|Mobile payment|E-wallet", text(R.id.buy_1) + "|" + text(R.id.buy_2) + "|" + text(R.id.buy_3));
        // Only three methods are seeded, so the fourth row is hidden. Google Play is the default
        // radio.
        assertEquals(View.GONE, view(R.id.buy_4).getVisibility());
        assertTrue(((CompoundButton) view(R.id.google_play)).isChecked());
        assertEquals(View.VISIBLE, view(R.id.google_play_buttons).getVisibility());
        assertEquals(View.GONE, view(R.id.payment_method_buttons).getVisibility());

        // Choosing the other radio swaps the Google Play buttons for the payment-method rows.
        view(R.id.ofter_pay).performClick();
        assertEquals(View.GONE, view(R.id.google_play_buttons).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.payment_method_buttons).getVisibility());
        view(R.id.buy_2).performClick();
        Intent next = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(PurchaseActivity.class.getName(), next.getComponent().getClassName());
        // The second row starts PurchaseActivity with that method's id.
        assertEquals("mobile", next.getStringExtra("method_id"));
    }

    @Test
    public void coinTapHandsTheServerInvoiceToPlayBillingWhichHasNoStore() throws Exception {
        start();
        // The store's details of one SKU, as an earlier session's query left them in the database.
        SkuDetails details = new SkuDetails("{\"productId\":\"coins_100_1\",\"type\":\"inapp\",\"price\":\"99,00\u00A0₽\","
                + "\"price_amount_micros\":99000000,\"price_currency_code\":\"RUB\",\"title\":\"100 coins\"}");
        offMain(() -> {
            Application.getDatabase().skuDetailsDao().insert(details, "coins");
            return null;
        });
        await(() -> text(R.id.coin_button_1).endsWith("for 99,00\u00A0₽"));
        List<BillingRepository.Status> statuses = TestUtil.observe(
                ViewModelProviders.of(fragment).get(PaymentMethodViewModel.class).getPurchaseStatus());

        view(R.id.coin_button_1).performClick();
        // No store to connect to: the launch fails, the repository connects again and reports the error.
        await(() -> invoiceOf("coins_100_1") != null && statuses.size() > 1);
        assertEquals(BillingRepository.State.UNAVAILABLE, statuses.get(statuses.size() - 1).getState());
        assertEquals("Billing service unavailable on device.", statuses.get(statuses.size() - 1).getMessage());

        // The buttons are free again: the next tap gets a new invoice.
        Long first = invoiceOf("coins_100_1");
        view(R.id.coin_button_1).performClick();
        // A different invoice id shows that the second tap asked the server for a new invoice
        // instead of reusing the first one.
        await(() -> !first.equals(invoiceOf("coins_100_1")));
    }

    @Test
    public void unknownSkuShowsItsDialog() throws Exception {
        start();
        // No store details were stored for variant 2, so the tap opens the dialog tagged
        // dialog_need_sku.
        view(R.id.coin_button_2).performClick();
        await(() -> fragment.getFragmentManager().findFragmentByTag("dialog_need_sku") != null);
        ConfirmDialog dialog = (ConfirmDialog) fragment.getFragmentManager().findFragmentByTag("dialog_need_sku");
        // A non-null view means the dialog has actually been shown, not only added.
        assertNotNull(dialog.getView());
        assertEquals(app.getString(R.string.google_sku_unreachable),
                ((TextView) dialog.getView().findViewById(R.id.confirm_message)).getText().toString());
    }

    @Test
    public void historyMenuOpensTheHistory() throws Exception {
        start();
        shadowOf(controller.get()).clickMenuItem(R.id.menu_history);
        assertEquals(CashHistoryActivity.class.getName(),
                shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void labelNumbersGroupFromFiveDigits() {
        // Only numbers of five or more digits are grouped, with non-breaking spaces: 1000 stays as
        // it is, 10000 becomes 10 000 and 1234567 becomes 1 234 567.
        assertEquals("10\u00A0000 × 2 = 20\u00A0000 coins", NumberUtil.formatNumbers("10000 × 2 = 20000 coins"));
        assertEquals("1000 coins for 1\u00A0234\u00A0567", NumberUtil.formatNumbers("1000 coins for 1234567"));
    }

    @Test
    public void countdownSplitsSecondsIntoHoursMinutesSeconds() {
        // 25·3600 + 2·60 + 5 = 90125 s, which splits into 25 h 2 min 5 s; the hours do not wrap at
        // 24.
        TimeUtils.TimeAgoInfo left = TimeUtils.toTimeInfo(25 * 3600 + 2 * 60 + 5);
        assertEquals("25:2:5", left.getHours() + ":" + left.getMinutes() + ":" + left.getSeconds());
    }
}
