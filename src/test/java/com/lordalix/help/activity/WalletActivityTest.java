/*
 * Walks the wallet screens under Robolectric, against a logged-in AppServer. The tests change its
 * Store.User directly and read it back: payPassword holds an MD5 string and money holds a double.
 * openWallet always enters through the main screen's menu. next drains started intents up to the
 * first one of the wanted class, and open builds that screen and records its controller for
 * tearDown. Cards are bound either by HTTP posts (bindOnServer) or through the binding screen
 * (bind). Both use the code the store keeps under purpose:phone. The tests cover balance and
 * cards, binding and unbinding, withdrawals, backing out of the card choice, and the pay password.
 */
package com.lordalix.help.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lordalix.help.AppServer;
import com.lordalix.help.MainActivity;
import com.lordalix.help.R;
import com.lordalix.help.bean.BankListBound;
import com.lordalix.help.fragment.wallet.BankCardsFragment;
import com.mivovel.view.UserEditorView;
import com.mivovel.xutils.common.util.XIOUtil;
import com.mivovel.xutils.common.util.MD5;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import replacement.Store;

import static com.lordalix.help.AppServer.find;
import static com.lordalix.help.AppServer.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 19 to 22: the wallet opened from the main screen's menu, bank cards, withdrawal and the
 * pay password, against the replacement server.
 */
@RunWith(RobolectricTestRunner.class)
public class WalletActivityTest {
    /**
     * Used for the login, as the bank phone, and in the store's code keys.
     */
    private static final String PHONE = "13800000001";
    private AppServer server;
    /**
     * The server-side record that logIn returns. Tests set its payPassword and money and assert on
     * them after screens act.
     */
    private Store.User user;
    /**
     * Each controller built by open, so tearDown can take them all down before stopping the
     * server.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = new AppServer();
        user = server.logIn(PHONE);
    }

    @After
    public void tearDown() {
        for (ActivityController<?> controller : started) controller.pause().stop().destroy();
        server.stop();
    }

    @Test
    public void walletShowsBalanceAndCards() throws Exception {
        // The card is bound on the server before the wallet opens, so the cards tab lists it.
        bindOnServer();
        final WalletActivity wallet = openWallet();
        final TextView money = (TextView) wallet.findViewById(R.id.account_money);
        // The balance is shown with two decimals; the test waits until it reads 200.00.
        assertTrue(AppServer.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "200.00".equals(money.getText().toString());
            }
        }));
        TabLayout tabs = (TabLayout) wallet.findViewById(R.id.tab);
        assertEquals("零钱", tabs.getTabAt(0).getText().toString());
        // The second tab is selected before the bank cards fragment is looked up.
        tabs.getTabAt(1).select();
        final BankCardsFragment cards = fragment(wallet, BankCardsFragment.class);
        assertTrue(AppServer.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return cards.getAbsAdapter().getCount() == 1;
            }
        }));
        // The inner ListView of the pull view. populateItems lays out its rows so getChildAt can
        // return them.
        ListView list = (ListView) cards.getPullView().getPullView();
        shadowOf(list).populateItems();
        assertEquals("中国工商银行", ((TextView) list.getChildAt(0).findViewById(R.id.cards_name)).getText().toString());
        // Only the last four digits of 6222020000000001111 are shown, after three masked groups.
        assertEquals("**** **** **** 1111", ((TextView) list.getChildAt(0).findViewById(R.id.bank_card_id)).getText().toString());
    }

    @Test
    public void twoCardsAreBoundWithTheServersCodeAndOneRemoved() throws Exception {
        // A pay password is set first. Without one, adding a card leads to setting a password
        // instead, as the last test shows.
        user.payPassword = MD5.md5("123456");
        WalletActivity wallet = openWallet();
        // Rows 0 and 3 of the bank type list are chosen for the two cards.
        bind(wallet, "6222020000000001111", 0);
        bind(wallet, "6217000000000002222", 3);
        final BankCardsFragment cards = fragment(wallet, BankCardsFragment.class);
        assertTrue(AppServer.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return cards.getAbsAdapter().getCount() == 2;
            }
        }));
        ListView list = (ListView) cards.getPullView().getPullView();
        shadowOf(list).populateItems();
        // Row 1 is the second card bound, which ends in 2222.
        assertEquals("**** **** **** 2222", ((TextView) list.getChildAt(1).findViewById(R.id.bank_card_id)).getText().toString());

        // Unbinds row 0, the card ending in 1111, through the confirm dialog and then the password
        // pad.
        list.getChildAt(0).findViewById(R.id.unbundling).performClick();
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        RemoveBoundActivity remove = open(RemoveBoundActivity.class, next(RemoveBoundActivity.class));
        type(remove.findViewById(R.id.SecurityInputView), "123456");
        // The removal screen closes itself once the password is accepted.
        finished(remove);
        assertEquals("解绑成功", toast());
        // A wallet opened anew lists the one card left.
        final BankCardsFragment again = fragment(openWallet(), BankCardsFragment.class);
        assertTrue(AppServer.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return again.getAbsAdapter().getCount() == 1;
            }
        }));
        // The one row left is the second number, read from the adapter's data rather than from the
        // view.
        assertEquals("6217000000000002222", ((BankListBound.Data) again.getAbsAdapter().getItemData(0)).getBank_card_num());
    }

    @Test
    public void aCardIsBoundWithAnIdNumberEndingInX() throws Exception {
        user.payPassword = MD5.md5("123456");
        // bind fails unless the success screen starts, so reaching its end is the check for an ID
        // ending in X.
        bind(openWallet(), "6222020000000001111", 0, "11010119900101123X");
    }

    @Test
    public void partOfTheBalanceIsWithdrawnToACard() throws Exception {
        MoneyWithdrawActivity withdraw = openWithdraw();
        ((UserEditorView) withdraw.findViewById(R.id.withdraw_count)).getEditText().setText("50");
        withdraw.findViewById(R.id.next).performClick();
        // The password pad sits in a dialog, not a new screen.
        type(ShadowDialog.getLatestDialog().findViewById(R.id.SecurityInputView), "123456");
        WithdrawSuccessfulActivity done = open(WithdrawSuccessfulActivity.class, next(WithdrawSuccessfulActivity.class));
        assertEquals("中国工商银行", ((TextView) done.findViewById(R.id.apply_bank_cards_name)).getText().toString());
        // 200 - 50 = 150 on the server's record, checked before the success screen is left.
        assertEquals(150.0, user.money, 0.001);
        done.findViewById(R.id.complete).performClick();
        finished(done);
        // A wallet opened anew loads and shows the lower balance.
        final TextView money = (TextView) openWallet().findViewById(R.id.account_money);
        assertTrue(AppServer.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "150.00".equals(money.getText().toString());
            }
        }));
    }

    @Test
    public void withdrawalOfNothingOrAboveTheBalanceIsRefused() throws Exception {
        MoneyWithdrawActivity withdraw = openWithdraw();
        TextView amount = ((UserEditorView) withdraw.findViewById(R.id.withdraw_count)).getEditText();
        // With an empty amount the screen refuses before asking for a password.
        withdraw.findViewById(R.id.next).performClick();
        assertEquals("请输入提现金额", toast());
        // 300 is above the 200 the screen shows, so it is refused locally.
        amount.setText("300");
        withdraw.findViewById(R.id.next).performClick();
        assertEquals("余额不足", toast());
        // The balance fell since the screen showed it: the server refuses.
        user.money = 20;
        amount.setText("50");
        withdraw.findViewById(R.id.next).performClick();
        type(ShadowDialog.getLatestDialog().findViewById(R.id.SecurityInputView), "123456");
        assertTrue(AppServer.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The refusal toast must appear and the password dialog must be closed.
                return "余额不足".equals(toast()) && !ShadowDialog.getLatestDialog().isShowing();
            }
        }));
        assertEquals(20.0, user.money, 0.001);
    }

    @Test
    public void backingOutOfTheCardChoiceKeepsTheChosenCard() throws Exception {
        MoneyWithdrawActivity withdraw = openWithdraw();
        withdraw.findViewById(R.id.select_bank).performClick();
        // A cancelled result with no data must leave the card chosen in openWithdraw in place.
        shadowOf(withdraw).receiveResult(next(SelectBankActivity.class), Activity.RESULT_CANCELED, null);
        assertEquals("中国工商银行", ((TextView) withdraw.findViewById(R.id.select_bank)).getText().toString());
    }

    @Test
    public void payPasswordIsSetTwiceChangedAndRetrieved() throws Exception {
        // No pay password is set in this test.
        WalletActivity wallet = openWallet();
        // No pay password yet: adding a card leads to setting one; a differing second entry is refused.
        wallet.findViewById(R.id.add_bank_cards).performClick();
        SetPayPwdActivity set = open(SetPayPwdActivity.class, next(SetPayPwdActivity.class));
        View pad = set.findViewById(R.id.SecurityInputView);
        // Two entries that differ are refused. The pair is then typed again with matching digits.
        type(pad, "111111");
        type(pad, "222222");
        assertEquals("两次输入的密码不一致", toast());
        type(pad, "111111");
        type(pad, "111111");
        finished(set);
        // The server stores the MD5 of the digits.
        assertEquals(MD5.md5("111111"), user.payPassword);

        // 管理 -> 修改支付密码: the old one, then the new one twice.
        click(wallet.getWindow().getDecorView(), "管理");
        PayManageActivity manage = open(PayManageActivity.class, next(PayManageActivity.class));
        manage.findViewById(R.id.modify_pay_pwd).performClick();
        // The old password goes on this screen; the new one goes on the next screen and is
        // confirmed on the third.
        type(open(ModifyPayPwdActivity.class, next(ModifyPayPwdActivity.class)).findViewById(R.id.SecurityInputView), "111111");
        type(open(ConfirmPayPwdActivity.class, next(ConfirmPayPwdActivity.class)).findViewById(R.id.SecurityInputView), "333333");
        type(open(CheckPayPwdActivity.class, next(CheckPayPwdActivity.class)).findViewById(R.id.SecurityInputView), "333333");
        // Only the start of the success screen is awaited. It is not opened.
        next(ChangePayPwdSuccActivity.class);
        assertEquals(MD5.md5("333333"), user.payPassword);

        // 忘记支付密码: the code the server sends to the phone, then the new one twice.
        manage.findViewById(R.id.forget_pay_pwd).performClick();
        RetrievePayPwdActivity retrieve = open(RetrievePayPwdActivity.class, next(RetrievePayPwdActivity.class));
        ((TextView) retrieve.findViewById(R.id.phone_number)).setText(PHONE);
        retrieve.findViewById(R.id.get_verif).performClick();
        ((TextView) retrieve.findViewById(R.id.verif)).setText(code("payPassword"));
        ((TextView) retrieve.findViewById(R.id.id_number)).setText("110101199001011234");
        retrieve.findViewById(R.id.next).performClick();
        type(open(NewPayPwdActivity.class, next(NewPayPwdActivity.class)).findViewById(R.id.SecurityInputView), "444444");
        type(open(ConfirmPwdActivity.class, next(ConfirmPwdActivity.class)).findViewById(R.id.SecurityInputView), "444444");
        next(RetrievePwdSuccActivity.class);
        assertEquals(MD5.md5("444444"), user.payPassword);
    }

    // ------------------------------------------------------------------------------------------

    /**
     * With a pay password and a card bound on the server, the wallet's 提现 once the balance shows,
     * with that card chosen.
     */
    private MoneyWithdrawActivity openWithdraw() throws Exception {
        // Sets up a password and one server-bound card, so the wallet has a card to withdraw to.
        user.payPassword = MD5.md5("123456");
        bindOnServer();
        final WalletActivity wallet = openWallet();
        assertTrue(AppServer.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "200.00".equals(((TextView) wallet.findViewById(R.id.account_money)).getText().toString());
            }
        }));
        wallet.findViewById(R.id.withdrawal_sure).performClick();
        MoneyWithdrawActivity withdraw = open(MoneyWithdrawActivity.class, next(MoneyWithdrawActivity.class));
        withdraw.findViewById(R.id.select_bank).performClick();
        // The request intent is kept so the chooser's result can be paired with it.
        Intent request = next(SelectBankActivity.class);
        final SelectBankActivity cards = open(SelectBankActivity.class, request);
        assertTrue(AppServer.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return cards.getAbsAdapter().getCount() > 0;
            }
        }));
        ((ListView) cards.getPullView().getPullView()).performItemClick(null, 0, 0);
        // The chooser's result is passed to the withdrawal screen directly.
        shadowOf(withdraw).receiveResult(request, Activity.RESULT_OK, shadowOf(cards).getResultIntent());
        return withdraw;
    }

    /** A card of 中国工商银行 ending in 1111 bound as the binding screen does. */
    private void bindOnServer() throws Exception {
        // Asking for a code first makes the server store one under bankCard and this phone. The
        // bind post sends that code.
        post("/help/wallet/getCode", "userId=" + URLEncoder.encode(user.id, "UTF-8") + "&userPhone=" + PHONE);
        post("/help/wallet/userBoundBankCard", "userId=" + URLEncoder.encode(user.id, "UTF-8") + "&bankPhone="
                + PHONE + "&bankType=1&bankCardNum=6222020000000001111&code=" + code("bankCard"));
    }

    private void post(String path, String body) throws Exception {
        // Posts to the local server's port on the loopback address.
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:"
                + server.server.getPort() + path).openConnection();
        connection.setDoOutput(true);
        connection.getOutputStream().write(body.getBytes("UTF-8"));
        // The reply body must contain "status":1 for the call to count as done.
        assertTrue(new String(XIOUtil.readBytes(connection.getInputStream()), "UTF-8").contains("\"status\":1"));
    }

    /** Binds a card from the bank cards tab: the bank at that place of the list, the code the server sent. */
    private void bind(WalletActivity wallet, String number, int bank) throws Exception {
        // Uses a default ID number ending in a digit.
        bind(wallet, number, bank, "110101199001011234");
    }

    private void bind(WalletActivity wallet, String number, int bank, String idNumber) throws Exception {
        wallet.findViewById(R.id.add_bank_cards).performClick();
        BindingBankCardActivity binding = open(BindingBankCardActivity.class, next(BindingBankCardActivity.class));
        ((TextView) binding.findViewById(R.id.cardholder)).setText("张三");
        ((TextView) binding.findViewById(R.id.id_number)).setText(idNumber);
        ((TextView) binding.findViewById(R.id.bank_cards_id)).setText(number);
        ((TextView) binding.findViewById(R.id.phone_number)).setText(PHONE);
        // Opens the bank type list and waits for it to fill before tapping the row at index bank.
        binding.findViewById(R.id.select_bank).performClick();
        Intent request = next(BankTypeListActivity.class);
        final BankTypeListActivity banks = open(BankTypeListActivity.class, request);
        assertTrue(AppServer.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return banks.getAbsAdapter().getCount() > 0;
            }
        }));
        ((ListView) banks.getPullView().getPullView()).performItemClick(null, bank, bank);
        // The chosen bank is handed back to the binding screen directly.
        shadowOf(binding).receiveResult(request, Activity.RESULT_OK, shadowOf(banks).getResultIntent());
        // The request button makes the server issue the bankCard code, which code() waits for.
        binding.findViewById(R.id.get_verif).performClick();
        ((TextView) binding.findViewById(R.id.verif)).setText(code("bankCard"));
        binding.findViewById(R.id.binding).performClick();
        // The success screen must be started, or next fails the test.
        next(BindingBankCardSuccActivity.class);
    }

    /**
     * Returns the first attached fragment of that class. If there is none, it throws an
     * AssertionError naming the class.
     */
    private static <T> T fragment(WalletActivity wallet, Class<T> type) {
        for (Object fragment : wallet.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) return type.cast(fragment);
        }
        throw new AssertionError(type.getName());
    }

    /** Waits until the screen has closed itself. */
    private static void finished(final Activity activity) throws Exception {
        assertTrue(AppServer.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // isFinishing turns true once the screen has called finish.
                return activity.isFinishing();
            }
        }));
    }

    /** The code the server issued to the user's phone for that purpose (waits for it). */
    private String code(final String purpose) throws Exception {
        // The store key is the purpose, a colon and the phone, for example "bankCard:13800000001".
        final String key = purpose + ":" + PHONE;
        assertTrue(AppServer.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.server.getStore().codes.containsKey(key);
            }
        }));
        return server.server.getStore().codes.get(key);
    }

    /** Opens the wallet as the user does: the main screen's menu, 我的钱包. */
    private WalletActivity openWallet() throws Exception {
        // A new main screen is built for each call, and the wallet is reached through its menu
        // dialog.
        MainActivity main = open(MainActivity.class, null);
        main.openMenu();
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "我的钱包");
        return open(WalletActivity.class, next(WalletActivity.class));
    }

    /** Clicks the view showing that text. */
    private static void click(View root, String text) {
        // Runs pending main-looper work, so dialogs and views exist before they are searched.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View view = find(root, text);
        // The text doubles as the failure message when no view shows it.
        assertTrue(text, view != null);
        view.performClick();
    }

    /** Types digits on the screen's number pad. */
    private static void type(View pad, String digits) {
        // Each key is tagged with its digit as an Integer. For example, '7' - '0' = 7 finds the
        // key tagged 7.
        for (char c : digits.toCharArray()) pad.findViewWithTag(Integer.valueOf(c - '0')).performClick();
    }

    /** Waits for the next screen started of that type, skipping others. */
    private static Intent next(final Class<?> type) throws Exception {
        final Intent[] next = new Intent[1];
        assertTrue(type.getName(), AppServer.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Intent intent;
                // Intents of other classes are taken off the queue and discarded, so a later next
                // call cannot see them.
                while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                    if (intent.getComponent().getClassName().equals(type.getName())) {
                        next[0] = intent;
                        return true;
                    }
                }
                // false makes until keep waiting for the wanted screen.
                return false;
            }
        }));
        return next[0];
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup takes the activity through create, start and resume. The controller is kept so
        // tearDown can destroy it.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        started.add(controller);
        return controller.get();
    }
}
