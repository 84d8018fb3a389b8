/*
 * Drives the app under Robolectric through its shop, cart, order and payment screens, starting
 * each test from a fresh install against the backend from TestBackend.get(), whose order records
 * the tests read and edit directly. Tests reach screens through helpers: open and started take the
 * next intent the app asked to start and build that activity from it, detail, openCart and
 * openOrderManager tap through to a screen, and row, text and payMethods read what is on screen.
 * Replies come back while the main looper is idle, so await and idleSeconds advance the looper's
 * clock in 100 ms steps with short real sleeps between them. Intents passed over while searching
 * for one screen are consumed, so helpers must be called in the order the app starts its screens.
 */
package com.zalrivo.mobvdt200.activity;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;

import com.zalrivo.basewidget.swipetoloadlayout.SwipeToLoadLayout;
import com.zalrivo.mobvdt200.AppScreens;
import com.zalrivo.mobvdt200.MainActivity;
import com.zalrivo.mobvdt200.R;
import com.zalrivo.mobvdt200.Purchases;
import com.zalrivo.mobvdt200.TestBackend;
import com.zalrivo.mobvdt200.activity.Payment.view.PaymentActivity;
import com.zalrivo.mobvdt200.activity.Payment.view.WebActivity;
import com.zalrivo.mobvdt200.bean.MinOrderEntity;
import com.zalrivo.mobvdt200.bean.QueryOrderListResultItem;
import com.zalrivo.mobvdt200.database.ShopCartDao;
import com.zalrivo.mobvdt200.diagstate.MinSaleUnitManager;
import com.zalrivo.mobvdt200.widgets.WaveSideBarView;
import com.zalrivo.mobvdt200.remote.api.Api;
import com.zalrivo.mobvdt200.remote.common.callback.CommonHttpRequestCallback;
import com.zalrivo.mobvdt200.remote.common.callback.ServerCallbackModel;
import com.zalrivo.mobvdt200.service.VCIConnectCheckService;
import com.zalrivo.mobvdt200.utils.AppConfig;
import com.zalrivo.mobvdt200.utils.PriceFormatter;
import com.zalrivo.mobvdt200.utils.account.AccountManager;
import com.zalrivo.mobvdt200.wxapi.WXPayEntryActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.backend.BackendServer;
import standin.backend.OrderCommands;
import standin.backend.RqbodyCodec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The shop, cart, order and payment jobs (#47-#53), each from the app's start as a new user would
 * do them, against the backend stand-in (BMW USD 59, Toyota USD 49, Geely CNY 299 for sale).
 */
@RunWith(RobolectricTestRunner.class)
public class ShopOrderJobsTest {

    /**
     * Backend the app sends its requests to; tests look up orders on it and mark them paid by
     * editing the order objects in place.
     */
    private BackendServer backend;
    private Application app;
    /**
     * Controller handed back by the fresh-install setup, kept only so tearDown can destroy the
     * service after every test.
     */
    private ServiceController<VCIConnectCheckService> vciService;

    /**
     * Runs before every test: clears earlier purchases on the backend, sets the app version it
     * reports, then installs the app afresh.
     */
    @Before
    public void freshInstall() throws Exception {
        backend = TestBackend.get();
        Purchases.refundAll(backend);
        backend.getAppUpdate().setAppVersion("1.01");
        app = RuntimeEnvironment.getApplication();
        // A 1600dp-tall screen keeps more list rows laid out as child views, which row() and
        // findViewByPosition need, and leaves room for pullUp's drag from y 1100.
        RuntimeEnvironment.setQualifiers("h1600dp");
        vciService = AppScreens.freshInstall();
    }

    /**
     * Destroying the service here ends its work so it does not carry into the next test's fresh
     * install.
     */
    @After
    public void tearDown() {
        vciService.destroy();
    }

    /**
     * Checks the shop list's text filter, its letter bar and the empty-cart icon for a user who
     * chose to log in later.
     */
    @Test
    public void shopListFiltersByTextWithAnEmptyCart() throws Exception {
        MainActivity main = loggedOut();
        View shop = shopTab(main);
        RecyclerView list = shop.findViewById(R.id.swipe_target);
        // Six rows appear only after the sale-unit manager has finished loading, so both
        // conditions are awaited together.
        await(() -> !MinSaleUnitManager.getInstance().isLoading() && list.getAdapter().getItemCount() == 6);
        // grouped by first letter: the letter bar lists the groups
        assertEquals("[B, D, E, G, T]", ((WaveSideBarView) shop.findViewById(R.id.side_view)).getLetters().toString());
        assertEquals(R.mipmap.purchase_cart_empty, shownRes(((ImageView) shop.findViewById(R.id.iv_toolbar_right)).getDrawable()));
        ((EditText) shop.findViewById(R.id.searchInput)).setText("to");
        // The text "to" narrows the six rows to one; the await lets the filter's update reach the
        // adapter.
        await(() -> list.getAdapter().getItemCount() == 1);
        assertNotNull(shopRow(shop, "Toyota"));
        ((EditText) shop.findViewById(R.id.searchInput)).setText("");
        // Clearing the text brings back all six rows.
        await(() -> list.getAdapter().getItemCount() == 6);
        // logged out, the cart icon leads to the login screen
        shop.findViewById(R.id.iv_toolbar_right).performClick();
        assertEquals(UserLoginActivity.class.getName(), nextScreen().getComponent().getClassName());
    }

    /**
     * Checks that a logged-out buy closes the detail screen for login, and that a signed-in
     * account with no bound VCI is sent to binding instead of getting a cart entry.
     */
    @Test
    public void unitDetailAsksToLogInThenToBindFirst() throws Exception {
        MainActivity main = loggedOut();
        Activity bmw = detail(main, "BMW");
        assertEquals("＄59.00", text(bmw, R.id.tv_price));
        bmw.findViewById(R.id.btn_buy).performClick();
        assertTrue(bmw.isFinishing());
        UserLoginActivity login = open(UserLoginActivity.class).get();

        // The account is created on the backend only, with the password sent as its MD5 hex, so it
        // has no bound VCI.
        backend.getAccounts().create("unbound48@example.com", RqbodyCodec.md5Hex("secret1"));
        signIn(login, "unbound48@example.com");
        Activity again = detail(main, "BMW");
        again.findViewById(R.id.btn_add).performClick();
        // The latest dialog is the one the add-to-cart tap raised; its message and positive button
        // are read from it.
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.shop_after_vci_bind), ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        started(VciBindUpgradeActivity.class);
        // Asking to bind adds nothing, so the cart for this device stays empty.
        assertTrue(ShopCartDao.getInstance().isCartEmpty(AppConfig.getDeviceId()));
    }

    /**
     * Adds units to the cart, changes a quantity, unchecks and deletes rows, then starts a new
     * process and checks the cart was kept.
     */
    @Test
    public void cartAddsChangesDeletesAndSurvivesARestart() throws Exception {
        MainActivity main = signedIn("cart49@example.com");
        Activity bmw = detail(main, "BMW");
        // The detail screen's cart icon is a background image, unlike the shop tab's, which is set
        // as the drawable.
        assertEquals(R.mipmap.purchase_cart_empty, shownRes(((ImageView) bmw.findViewById(R.id.iv_toolbar_right)).getBackground()));
        bmw.findViewById(R.id.btn_add).performClick();
        assertEquals(R.mipmap.purchase_cart_in, shownRes(((ImageView) bmw.findViewById(R.id.iv_toolbar_right)).getBackground()));
        detail(main, "Toyota").findViewById(R.id.btn_add).performClick();

        // A third detail screen is opened only to reach its cart icon.
        ActivityController<ShopCartActivity> cart = openCart(detail(main, "Toyota"));
        ListView list = cart.get().findViewById(R.id.listView);
        // Footer rows are taken off the adapter count so only the two unit rows are counted.
        assertEquals(2, list.getAdapter().getCount() - list.getFooterViewsCount());
        // Both units start checked: 59.00 plus 49.00 gives 108.00.
        assertEquals("＄108.00", text(cart.get(), R.id.tv_total_price));
        assertEquals(app.getString(R.string.submit_order) + " (2)", text(cart.get(), R.id.btn_settlement));
        cartRow(list, "BMW").findViewById(R.id.image_plus).performClick();
        // The plus button raises the first unit's quantity to two: 2 × 59.00 plus 49.00 gives
        // 167.00.
        assertEquals("＄167.00", text(cart.get(), R.id.tv_total_price));
        // uncheck BMW, delete the checked Toyota
        cartRow(list, "BMW").performClick();
        // Unchecking the two-unit row leaves only the 49.00 unit in the total.
        assertEquals("＄49.00", text(cart.get(), R.id.tv_total_price));
        cart.get().findViewById(R.id.flyt_toolbar_right).performClick();
        // Deletion takes effect after queued main-looper work runs, so the looper is idled before
        // the rows are read again.
        ShadowLooper.idleMainLooper();
        assertNull(cartRow(list, "Toyota"));
        assertNotNull(cartRow(list, "BMW"));
        // The cart screen is torn down fully before the new process so nothing from it carries
        // over.
        cart.pause().stop().destroy();

        // a new process: the Shop's cart icon is full and the cart holds BMW twice
        while (AppScreens.nextStarted(app) != null) {
            // screens asked for before the restart are gone with the old process
        }
        // Only after the old start queue is drained does the new process start, so nextStarted
        // returns intents of the new process alone.
        AppScreens.newProcess();
        // The last screen started is the main screen, because the account is still signed in.
        List<Activity> screens = AppScreens.startApp();
        // still signed in, storage still granted: the main screen
        View shop = shopTab(AppScreens.grantStorage((MainActivity) screens.get(screens.size() - 1)));
        assertEquals(R.mipmap.purchase_cart_in, shownRes(((ImageView) shop.findViewById(R.id.iv_toolbar_right)).getDrawable()));
        await(() -> !MinSaleUnitManager.getInstance().isLoading() && shopRow(shop, "BMW") != null);
        shop.findViewById(R.id.iv_toolbar_right).performClick();
        ShopCartActivity kept = open(ShopCartActivity.class).get();
        ListView keptList = kept.findViewById(R.id.listView);
        // The quantity of two set before the restart is read back from the row's edit text.
        assertEquals("2", text(cartRow(keptList, "BMW"), R.id.editText));
        assertNull(cartRow(keptList, "Toyota"));
    }

    /**
     * Places one order by buying a single unit now and another from the cart, then checks the
     * amounts and codes the backend recorded and the pay methods offered.
     */
    @Test
    public void orderFromBuyNowAndFromTheCart() throws Exception {
        MainActivity main = signedIn("order50@example.com");
        // buy now: one unit, its quantity set on the payment screen, then the order is created
        detail(main, "Geely").findViewById(R.id.btn_buy).performClick();
        PaymentActivity buyNow = open(PaymentActivity.class).get();
        // The CNY unit's price is shown with the yuan sign and two decimals.
        assertEquals("￥299.00", text(buyNow, R.id.tv_price_content));
        ((ListView) buyNow.findViewById(R.id.listView)).getChildAt(1).findViewById(R.id.image_plus).performClick();
        // Two units at 299.00 give 598.00.
        assertEquals("￥598.00", text(buyNow, R.id.tv_price_content));
        buyNow.findViewById(R.id.btn_submit).performClick();
        // Submitting creates the order and then shows the pay-method sheet, so its appearance
        // marks the order as placed.
        await(() -> payMethods() != null);
        assertEquals(Arrays.asList(app.getString(R.string.payment_alipay), app.getString(R.string.payment_we_chat)), payMethods());
        OrderCommands.Order geely = lastOrder();
        assertEquals("CNY", geely.currency);
        assertEquals("598.00", geely.orderMoney);
        assertEquals("MSU-GEELY", geely.orderItem.get(0).code);
        // The order item's year field carries the quantity of two set on the payment screen.
        assertEquals(2, geely.orderItem.get(0).year);
        // Dismissing the sheet clears it, so later payMethods calls see only a sheet shown
        // afterwards.
        ShadowDialog.getLatestDialog().dismiss();

        // from the cart: the checked units become an order and leave the cart
        detail(main, "BMW").findViewById(R.id.btn_add).performClick();
        ActivityController<ShopCartActivity> cart = openCart(detail(main, "BMW"));
        cart.get().findViewById(R.id.btn_settlement).performClick();
        PaymentActivity payment = open(PaymentActivity.class).get();
        OrderCommands.Order bmw = lastOrder();
        assertEquals("MSU-BMW", bmw.orderItem.get(0).code);
        // The payment screen's product list text ends with the code of the order the backend
        // created from the cart.
        assertTrue(text(payment, R.id.tv_product_list).endsWith(bmw.code));
        assertEquals("＄59.00", text(payment, R.id.tv_price_content));
        // Settling from the cart removes the ordered units from the cart store.
        assertTrue(ShopCartDao.getInstance().isCartEmpty(AppConfig.getDeviceId()));
        payment.findViewById(R.id.btn_submit).performClick();
        // The USD order is offered one pay method only, where the CNY order was offered two.
        assertEquals(Arrays.asList(app.getString(R.string.payment_paypal)), payMethods());
        // back in the cart: the empty-cart view alone, the ordered row gone
        ShadowDialog.getLatestDialog().dismiss();
        payment.findViewById(R.id.flyt_toolbar_left).performClick();
        assertTrue(payment.isFinishing());
        // Stopping and restarting the cart makes it reload, so the empty-cart view shows and the
        // list hides.
        cart.pause().stop().restart().resume();
        assertTrue(cart.get().findViewById(R.id.btn_return_mall).isShown());
        assertFalse(cart.get().findViewById(R.id.listView).isShown());
    }

    /**
     * Taps position 0 of the pay-method list, ahead of the first method row, and checks that the
     * payment screen stays open and no screen starts.
     */
    @Test
    public void tapOnThePayMethodSheetHeaderKeepsThePaymentScreen() throws Exception {
        MainActivity main = signedIn("head54@example.com");
        detail(main, "BMW").findViewById(R.id.btn_buy).performClick();
        PaymentActivity payment = open(PaymentActivity.class).get();
        payment.findViewById(R.id.btn_submit).performClick();
        await(() -> payMethods() != null);
        ListView methods = payMethodList();
        // Position 0 is taken without adding the header count, unlike choosePayMethod, which skips
        // header views.
        methods.performItemClick(methods.getAdapter().getView(0, null, methods), 0, methods.getAdapter().getItemId(0));
        ShadowLooper.idleMainLooper();
        assertFalse(payment.isFinishing());
        // No intent with a component was queued, so nextScreen gives null.
        assertNull(nextScreen());
        // Submitting again still shows the sheet, proving the payment screen stayed usable.
        payment.findViewById(R.id.btn_submit).performClick();
        assertEquals(Arrays.asList(app.getString(R.string.payment_paypal)), payMethods());
    }

    /**
     * Pays through each pay method shown and checks when the backend's order state and the result
     * screen change.
     */
    @Test
    public void payByEachMethodAndSeeThePaidResult() throws Exception {
        MainActivity main = signedIn("pay51@example.com");
        detail(main, "Geely").findViewById(R.id.btn_buy).performClick();
        PaymentActivity geelyPay = open(PaymentActivity.class).get();
        geelyPay.findViewById(R.id.btn_submit).performClick();
        await(() -> payMethods() != null);
        OrderCommands.Order geely = lastOrder();
        // Alipay: the stand-in SDK answers "cancelled", so nothing is polled and nothing is paid
        choosePayMethod(0);
        // Three seconds of looper time pass; an answer of cancelled starts no poll, so no screen
        // starts and the order stays unpaid at state 0.
        idleSeconds(3);
        assertNull(nextScreen());
        assertEquals(0, geely.orderPayState);
        // WeChat: the pay request goes to the SDK (no WeChat app here) with the order kept for its answer
        geelyPay.findViewById(R.id.btn_submit).performClick();
        choosePayMethod(1);
        // The app keeps the order in a static field of the entry activity for the pay answer, and
        // the test waits for it to be set.
        await(() -> WXPayEntryActivity.orderListResultItem != null);
        assertEquals(geely.code, WXPayEntryActivity.orderListResultItem.getCode());

        // PayPal: the stand-in's page; its return link starts the poll of the order's state
        detail(main, "BMW").findViewById(R.id.btn_buy).performClick();
        PaymentActivity bmwPay = open(PaymentActivity.class).get();
        bmwPay.findViewById(R.id.btn_submit).performClick();
        await(() -> payMethods() != null);
        OrderCommands.Order bmw = lastOrder();
        // Index 0 is the only method offered for the USD order.
        choosePayMethod(0);
        WebActivity web = open(WebActivity.class).get();
        ShadowWebView page = shadowOf((WebView) web.findViewById(R.id.webview));
        // The page is loaded as data with a base URL; the first href in it is the return link.
        Matcher link = Pattern.compile("href=\"([^\"]+)\"").matcher(page.getLastLoadDataWithBaseURL().data);
        assertTrue(link.find());
        // Calling the page's client with the link acts as following it, which starts polling the
        // order's state.
        page.getWebViewClient().shouldOverrideUrlLoading((WebView) web.findViewById(R.id.webview), link.group(1));
        // Twenty-four seconds of polling pass while the order is unpaid: no result screen starts
        // and no pay-success broadcast is sent.
        idleSeconds(24);
        assertNull("unpaid: no result screen", nextScreen());
        assertFalse(wasSent("broadcast_action_order_pay_success"));

        // With pay state 1 and a pay date set on the backend's order, the next poll sees it paid.
        payOnStandIn(bmw);
        // The link is followed a second time to start a new poll, which now ends on the result
        // screen.
        page.getWebViewClient().shouldOverrideUrlLoading((WebView) web.findViewById(R.id.webview), link.group(1));
        PayResultActivity result = open(PayResultActivity.class).get();
        assertTrue(wasSent("broadcast_action_order_pay_success"));
        assertEquals(app.getString(R.string.order_code) + bmw.code, text(result, R.id.tv_order));
        assertEquals(app.getString(R.string.total_price) + ":＄59.00", text(result, R.id.tv_total_price));
    }

    /**
     * Places thirteen orders, pays the last, and checks paging of the unpaid tab and the single
     * row group of the paid tab.
     */
    @Test
    public void orderListsShowUnpaidAndPaidOrdersAndPageOnPull() throws Exception {
        MainActivity main = signedIn("list52@example.com");
        // Thirteen orders exceed one page of ten, so a second page exists.
        for (int i = 0; i < 13; i++) {
            placeOrder("MSU-TOYOTA");
        }
        // Paying the newest leaves twelve unpaid orders.
        payOnStandIn(lastOrder());
        OrderManageActivity orders = openOrderManager(main);
        RecyclerView unpaid = orderList(orders, R.id.radio1);
        // ten orders a page, three rows an order (head, unit, footer)
        await(() -> unpaid.getAdapter().getItemCount() == 30);
        View unit = unpaid.getLayoutManager().findViewByPosition(1);
        assertEquals("Toyota", text(unit, R.id.tv_name));
        assertEquals("＄49.00", text(unit, R.id.tv_soft_price));
        // Row 2 is the first order's footer, which shows its total.
        assertEquals("＄49.00", text(unpaid.getLayoutManager().findViewByPosition(2), R.id.tv_price));
        pullUp(orders, R.id.radio1);
        // The second page adds the remaining two unpaid orders: 12 × 3 gives 36 rows.
        await(() -> unpaid.getAdapter().getItemCount() == 36);
        pullUp(orders, R.id.radio1);
        idleSeconds(2);
        // A third pull finds no more orders, so after two seconds the count is still 36.
        assertEquals("no third page", 36, unpaid.getAdapter().getItemCount());

        ((RadioButton) orders.findViewById(R.id.radio2)).setChecked(true);
        RecyclerView paid = orderList(orders, R.id.radio2);
        // One paid order gives three rows: head, unit and footer.
        await(() -> paid.getAdapter().getItemCount() == 3);
        View head = paid.getLayoutManager().findViewByPosition(0);
        assertEquals(app.getString(R.string.order_code) + lastOrder().code, text(head, R.id.tv_order));
        // A paid order's footer hides its pay button but keeps its space, as INVISIBLE.
        assertEquals(View.INVISIBLE, paid.getLayoutManager().findViewByPosition(2).findViewById(R.id.btn_buy).getVisibility());
    }

    /**
     * Deletes the newer of two unpaid orders from its footer, then pays the older one from its
     * footer.
     */
    @Test
    public void payOrDeleteAnUnpaidOrderFromItsRow() throws Exception {
        MainActivity main = signedIn("row53@example.com");
        placeOrder("MSU-BMW");
        OrderCommands.Order first = lastOrder();
        placeOrder("MSU-TOYOTA");
        OrderCommands.Order second = lastOrder();
        OrderManageActivity orders = openOrderManager(main);
        RecyclerView unpaid = orderList(orders, R.id.radio1);
        // Two orders at three rows each give 6 rows.
        await(() -> unpaid.getAdapter().getItemCount() == 6);
        // newest first: the second order's footer is row 2
        unpaid.getLayoutManager().findViewByPosition(2).findViewById(R.id.btn_cancel).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Deleting the first group of three leaves the older order's three rows.
        assertEquals(3, unpaid.getAdapter().getItemCount());
        // The deletion reaches the backend asynchronously, so the test waits until the order code
        // is gone there.
        await(() -> backend.getOrders().find(second.code) == null);

        ShadowLooper.idleMainLooper();
        // After the removal, row 2 is the remaining order's footer, holding its pay button.
        Button pay = unpaid.getLayoutManager().findViewByPosition(2).findViewById(R.id.btn_buy);
        assertEquals(app.getString(R.string.payment), pay.getText().toString());
        pay.performClick();
        PaymentActivity payment = open(PaymentActivity.class).get();
        assertTrue(text(payment, R.id.tv_product_list).endsWith(first.code));
        payment.findViewById(R.id.btn_submit).performClick();
        assertEquals(Arrays.asList(app.getString(R.string.payment_paypal)), payMethods());
    }

    /**
     * Checks price text: currency sign from the code in either case, two decimals, and zero for
     * text that is not a number.
     */
    @Test
    public void pricesShowTheCurrencySignAndTwoDecimals() {
        assertEquals("￥299.00", PriceFormatter.formatPrice("CNY", "299"));
        // Lowercase "cny" gets the yuan sign too, and ".5" is padded to 0.50.
        assertEquals("￥0.50", PriceFormatter.formatPrice("cny", ".5"));
        assertEquals("＄59.00", PriceFormatter.formatPrice("USD", "59.00"));
        // Text that is not a number is shown as 0.00.
        assertEquals("＄0.00", PriceFormatter.formatPrice("USD", "free"));
        // With a null currency the amount gets two decimals and no sign.
        assertEquals("7.25", PriceFormatter.formatPrice(null, "7.25"));
    }

    /**
     * Adds two units in different currencies and checks that the cart allows only one currency to
     * be checked.
     */
    @Test
    public void cartKeepsOneCurrencyChecked() throws Exception {
        MainActivity main = signedIn("currency@example.com");
        detail(main, "BMW").findViewById(R.id.btn_add).performClick();
        detail(main, "Geely").findViewById(R.id.btn_add).performClick();
        ActivityController<ShopCartActivity> cart = openCart(detail(main, "Geely"));
        ListView list = cart.get().findViewById(R.id.listView);
        // both were added checked in two currencies: the cart unchecks them all
        assertEquals(app.getString(R.string.submit_order) + " (0)", text(cart.get(), R.id.btn_settlement));
        cartRow(list, "BMW").performClick();
        // Checking the second currency is refused with a toast, and its switch stays off.
        cartRow(list, "Geely").performClick();
        assertEquals("Currency unit are inconsistent", ShadowToast.getTextOfLatestToast());
        assertFalse(((Switch) cartRow(list, "Geely").findViewById(R.id.btn_switch1)).isChecked());
        // Only the USD unit counts toward the total.
        assertEquals("＄59.00", text(cart.get(), R.id.tv_total_price));
        cart.get().findViewById(R.id.btn_select_all).performClick();
        // Select-all is refused the same way while the currencies differ.
        assertEquals("Currency unit are inconsistent", ShadowToast.getTextOfLatestToast());
    }

    /** Billing can't be had: the test marks the order paid on the stand-in. */
    private static void payOnStandIn(OrderCommands.Order order) {
        // The pay date is formatted in the root locale so the digits and pattern do not depend on
        // the default locale.
        order.payDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date());
        // State 1 marks the order paid; the tests treat 0 as unpaid.
        order.orderPayState = 1;
    }

    /** The order placed last on the stand-in. */
    private OrderCommands.Order lastOrder() {
        List<OrderCommands.Order> all = backend.getOrders().getOrders();
        // The list's monitor is held across the size read and the get so both see one state for
        // any code that also locks it.
        synchronized (all) {
            return all.get(all.size() - 1);
        }
    }

    /** Places an order of one unit through the app's own request, as the payment screen does. */
    private void placeOrder(String unitCode) throws Exception {
        // The count is taken before the request so the wait below can tell that a new order
        // arrived.
        int before = backend.getOrders().getOrders().size();
        // The unit is looked up in the sale-unit manager, so its loading must have finished and
        // the code must be found.
        await(() -> !MinSaleUnitManager.getInstance().isLoading() && MinSaleUnitManager.getInstance().findByCode(unitCode) != null);
        ArrayList<MinOrderEntity> goods = new ArrayList<>();
        goods.add(new MinOrderEntity(MinSaleUnitManager.getInstance().findByCode(unitCode)));
        // The callback ignores success and fails the test with the server's message on failure.
        CommonHttpRequestCallback<ServerCallbackModel<QueryOrderListResultItem>, QueryOrderListResultItem> callback =
                new CommonHttpRequestCallback<ServerCallbackModel<QueryOrderListResultItem>, QueryOrderListResultItem>() {
                    @Override
                    public void onSuccess(ServerCallbackModel<QueryOrderListResultItem> result) {
                    }

                    @Override
                    public void onFail(String errorMsg) {
                        throw new AssertionError(errorMsg);
                    }
                };
        callback.activeExposeAnnotation();
        Api.submitOrder(AccountManager.getUsername(), AccountManager.getPassword(), goods, callback);
        // The order is counted as placed once the backend holds more orders than before.
        await(() -> backend.getOrders().getOrders().size() > before);
    }

    /** From a fresh install's login screen: "login later", storage granted, the Home list loaded. */
    private MainActivity loggedOut() throws Exception {
        // The last screen started after a fresh install is the login screen.
        List<Activity> screens = AppScreens.startApp();
        screens.get(screens.size() - 1).findViewById(R.id.login_later).performClick();
        // The login-later tap queues the main screen, which is opened, granted storage and
        // returned.
        return AppScreens.grantStorage((MainActivity) AppScreens.open(AppScreens.nextStarted(app)));
    }

    /**
     * Fills in the email and the fixed password used by every account here, taps sign-in and waits
     * until the login screen finishes.
     */
    private void signIn(UserLoginActivity login, String email) throws Exception {
        ((EditText) login.findViewById(R.id.name_input)).setText(email);
        ((EditText) login.findViewById(R.id.password_input)).setText("secret1");
        // The 950 ms real wait comes between typing and the sign-in tap; the tap depends on it.
        Thread.sleep(950);
        login.findViewById(R.id.sign_in).performClick();
        await(login::isFinishing);
    }

    /** An account bound to a VCI (on the stand-in, by test code) signs in from the app's start. */
    private MainActivity signedIn(String email) throws Exception {
        return Purchases.signInToHome(backend, email, "secret1");
    }

    /** The next activity the app asked to start (other intents are skipped), or null. */
    private Intent nextScreen() {
        // Intents with no component are read and dropped while searching for the next screen.
        Intent next = AppScreens.nextStarted(app);
        while (next != null && next.getComponent() == null) {
            next = AppScreens.nextStarted(app);
        }
        return next;
    }

    /** Waits for the app to start the activity cls (other intents are skipped). */
    private Intent started(Class<?> cls) throws Exception {
        // A one-element array lets the lambda hand the found intent back out.
        Intent[] found = new Intent[1];
        await(() -> {
            Intent next = AppScreens.nextStarted(app);
            // Intents for other screens, or with no component, are consumed and lost, so a screen
            // started earlier and not yet opened must be taken first.
            while (next != null && (next.getComponent() == null || !next.getComponent().getClassName().equals(cls.getName()))) {
                next = AppScreens.nextStarted(app);
            }
            // Null means the queue ran out; await then advances the looper and tries again.
            found[0] = next;
            return next != null;
        });
        return found[0];
    }

    /** The Shop's row of the unit → its detail screen. */
    private Activity detail(MainActivity main, String name) throws Exception {
        // Opening the Shop tab comes first, so the row lookup reads that tab's list.
        View shop = shopTab(main);
        // The row must be laid out as a child view before it can be clicked.
        await(() -> !MinSaleUnitManager.getInstance().isLoading() && shopRow(shop, name) != null);
        shopRow(shop, name).performClick();
        return open(SoftInfoActivity.class).get();
    }

    /** The detail screen's cart icon → the cart. */
    private ActivityController<ShopCartActivity> openCart(Activity detail) throws Exception {
        // The detail screen's toolbar-right frame, not its icon view, is tapped.
        detail.findViewById(R.id.flyt_toolbar_right).performClick();
        return open(ShopCartActivity.class);
    }

    /** Me → order manager, on the tab of unpaid orders. */
    private OrderManageActivity openOrderManager(MainActivity main) throws Exception {
        main.findViewById(R.id.navigation_me).performClick();
        await(() -> main.findViewById(R.id.rlyt_order_manager) != null);
        main.findViewById(R.id.rlyt_order_manager).performClick();
        return open(OrderManageActivity.class).get();
    }

    /**
     * Each tab's fragment is tagged with the id of its radio button, so the tab id finds that
     * fragment's list.
     */
    private static RecyclerView orderList(OrderManageActivity orders, int tab) throws Exception {
        await(() -> orders.getSupportFragmentManager().findFragmentByTag(Integer.toString(tab)) != null);
        return orders.getSupportFragmentManager().findFragmentByTag(Integer.toString(tab)).getView().findViewById(R.id.swipe_target);
    }

    /** Scrolls the tab's list to its end and drags it up past the load-more footer. */
    private static void pullUp(OrderManageActivity orders, int tab) throws Exception {
        // The list sits directly in a SwipeToLoadLayout, which takes the drag.
        RecyclerView list = orderList(orders, tab);
        SwipeToLoadLayout swipe = (SwipeToLoadLayout) list.getParent();
        // A drag starts only once the layout is idle, so an earlier load must finish first.
        await(swipe::isIdle);
        // The list has to be at its end for the upward drag to start loading more.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        ShadowLooper.idleMainLooper();
        // All events share one timestamp, since only the positions matter to the drag.
        long t = SystemClock.uptimeMillis();
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 1100, 0));
        // Twenty move events from y 1050 to 100 in 50-pixel steps drag the finger up by 1000
        // pixels from the down point at 1100.
        for (int y = 1050; y >= 100; y -= 50) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 100, 0));
    }

    /** The texts of the pay-method sheet's rows, or null while it is not shown. */
    private static List<String> payMethods() {
        // A null list means no sheet is showing, which callers use as a wait condition.
        ListView methods = payMethodList();
        if (methods == null) {
            return null;
        }
        List<String> names = new ArrayList<>();
        // Header views are skipped so index 0 of the result is the first method row.
        for (int i = methods.getHeaderViewsCount(); i < methods.getAdapter().getCount(); i++) {
            // Each row is built fresh from the adapter, so it does not depend on which rows are
            // laid out.
            names.add(text(methods.getAdapter().getView(i, null, methods), R.id.tv_pay));
        }
        return names;
    }

    private static ListView payMethodList() {
        Dialog sheet = ShadowDialog.getLatestDialog();
        // Only a showing bottom sheet counts; any other latest dialog, or a dismissed sheet, gives
        // null.
        if (!(sheet instanceof BottomSheetDialog) || !sheet.isShowing()) {
            return null;
        }
        // The sheet's list is found by walking its window's views, since no id is used to reach
        // it.
        return findList(sheet.getWindow().getDecorView());
    }

    /**
     * Depth-first search that returns the first ListView found, checking the view itself before
     * its children.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the index-th pay method of the sheet. */
    private static void choosePayMethod(int index) throws Exception {
        await(() -> payMethodList() != null);
        ListView methods = payMethodList();
        // Adding the header count turns a method index into its adapter position: with one header,
        // index 0 is position 1.
        int position = methods.getHeaderViewsCount() + index;
        methods.performItemClick(methods.getAdapter().getView(position, null, methods), position, methods.getAdapter().getItemId(position));
    }

    private static View cartRow(ListView list, String name) {
        // Idling first applies pending list changes, such as a deletion, before the rows are read.
        ShadowLooper.idleMainLooper();
        return row(list, R.id.tv_name, name);
    }

    /** The resource a drawable was made from. */
    private static int shownRes(Drawable drawable) {
        return shadowOf(drawable).getCreatedFromResId();
    }

    /**
     * Looks through every broadcast the app has sent, so one sent before the call also counts.
     */
    private boolean wasSent(String action) {
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                return true;
            }
        }
        return false;
    }

    /** Waits for the app to start cls, then creates, starts and resumes it; its controller. */
    private <T extends Activity> ActivityController<T> open(Class<T> cls) throws Exception {
        // Building from the intent the app sent passes its extras to the activity.
        ActivityController<T> controller = Robolectric.buildActivity(cls, started(cls));
        // setup takes the activity through create, start and resume and makes it visible.
        controller.setup();
        // Idling runs the work the activity queued while starting, such as list updates.
        ShadowLooper.idleMainLooper();
        return controller;
    }

    /**
     * Reading from the decor view finds text views anywhere in the window.
     */
    private static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Runs the main looper and its clock for that many seconds (HTTP replies come back meanwhile). */
    private static void idleSeconds(int seconds) throws InterruptedException {
        // Ten steps a second, each moving the looper clock 100 ms: 3 seconds gives 30 steps, with
        // 20 ms of real sleep each for other threads to deliver replies.
        for (int i = 0; i < seconds * 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /** Taps the Shop tab and returns its view. */
    private static View shopTab(MainActivity main) throws Exception {
        // Tapping the tab creates its fragment or brings it back.
        main.findViewById(R.id.navigation_shopping).performClick();
        // The fragment is tagged with the tab's id and may be added after the tap, so the test
        // waits for it.
        await(() -> main.getSupportFragmentManager().findFragmentByTag(Integer.toString(R.id.navigation_shopping)) != null);
        return main.getSupportFragmentManager().findFragmentByTag(Integer.toString(R.id.navigation_shopping)).getView();
    }

    /**
     * The shop list is searched by each row's car-name text view.
     */
    private static View shopRow(View shop, String name) {
        return row((ViewGroup) shop.findViewById(R.id.swipe_target), R.id.tv_car_name, name);
    }

    /**
     * Only child views currently laid out are checked, so a row scrolled off or not yet laid out
     * gives null.
     */
    private static View row(ViewGroup list, int nameId, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView label = list.getChildAt(i).findViewById(nameId);
            if (label != null && name.equals(label.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** Runs the main looper (its clock too) until done, for up to 15 s. */
    private static void await(Callable<Boolean> done) throws Exception {
        // The 15 s limit is real time, not looper time, so slow replies count against it.
        long end = System.currentTimeMillis() + 15000;
        // The condition is checked first, so one already true returns with no idling.
        while (!done.call()) {
            // Fails with "timed out" when the limit has passed before the condition holds.
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // The short real sleep gives background threads time to deliver replies before the
            // next check.
            Thread.sleep(20);
        }
    }
}
