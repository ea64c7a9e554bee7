/*
 * Covers the compact order history opened from the drawer. Orders are placed over HTTP before the
 * app starts, so the list the app loads after login already holds them. The tests check the rows,
 * an order's detail, and the repeat into the cart, including a sold-out product. They also check
 * paying again, either in the app's web view or, when useBrowserPayment is set, in a Custom Tab.
 * CartFragment here is the one in the rework package, not fragments/order. The server is stopped
 * after the class because the orders use up its stock.
 */
package com.ib.xmlshop.history;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.ib.xmlshop.AppHost;
import com.ib.xmlshop.R;
import com.ib.xmlshop.activities.MainActivity;
import com.ib.xmlshop.adapters.HistoryOrdersCompactAdapter;
import com.ib.xmlshop.fragments.history.HistoryOrdersDetaiApiFragment;
import com.ib.xmlshop.fragments.order.PaymentFragment;
import com.ib.xmlshop.rework.feature.cart.presentation.ui.fragment.CartFragment;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.ib.xmlshop.AppTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import standin.ShopServer;

import static com.ib.xmlshop.history.HistorySteps.IVAN;
import static com.ib.xmlshop.history.HistorySteps.IVAN_PASSWORD;
import static com.ib.xmlshop.history.HistorySteps.OLGA;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Order history (drawer "history"): the logged-in user's orders from endpoints.orders, an order's
 * detail, repeating it into the cart and paying it again.
 */
@RunWith(AppTestRunner.class)
public class OrderHistoryTest {

    /** The orders of these tests take goods from the stand-in's stock: the next tests get a fresh shop. */
    @AfterClass
    public static void freshShop() {
        // The orders use up stock on the shop server, so the next class starts with a new one.
        ShopServer.stop();
    }

    /** Logs in from the history's prompt and returns the list once the user's orders are shown. */
    private static RecyclerView historyAfterLogin(MainActivity main) {
        AppHost.tapDrawer(main, R.id.nav_history);
        HistorySteps.loginFromHistory(main, IVAN, IVAN_PASSWORD);
        // The list returned is the first tab's, read once loading has stopped.
        return HistorySteps.orderList(main);
    }

    /** Taps the order's row and waits until the detail shows its products. */
    private static HistoryOrdersDetaiApiFragment openDetail(MainActivity main, String number) {
        // Compact rows are found by "Заказ № " plus the order number.
        View row = HistorySteps.rowWith(historyAfterLogin(main), "Заказ № " + number);
        assertNotNull("order " + number + " is listed", row);
        row.performClick();
        HistoryOrdersDetaiApiFragment detail = AppHost.waitFor(main, HistoryOrdersDetaiApiFragment.class);
        RecyclerView products = detail.getView().findViewById(R.id.rv_history_order_products);
        // The products adapter is set only once the detail has loaded; settle(300) lets its rows
        // bind.
        AppHost.settleUntil(() -> products.getAdapter() != null);
        AppHost.settle(300);
        return detail;
    }

    @Test
    public void historyListsTheLoggedInUsersOrdersWithStatusDateSumAndColour() {
        // courier in Moscow: 2 × 1590 + 490 and 300 for delivery (free only from 5000)
        String ivans = HistorySteps.placeOrder(IVAN, 1, 2, "Москва, ул. Тверская, 1", "103:2", "110:1");
        // Olga's order sits on the same server, and the assertion at the end shows it is left out
        // of Ivan's list.
        String olgas = HistorySteps.placeOrder(OLGA, 2, 1, "", "107:1");
        MainActivity main = AppHost.startAtMain();

        AppHost.tapDrawer(main, R.id.nav_history);
        // Before login the history shows its login prompt and hides the pager.
        assertEquals(View.VISIBLE, main.findViewById(R.id.need_login).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.historyFragmentViewPager).getVisibility());

        HistorySteps.loginFromHistory(main, IVAN, IVAN_PASSWORD);
        RecyclerView list = HistorySteps.orderList(main);
        assertEquals(View.VISIBLE, main.findViewById(R.id.historyFragmentViewPager).getVisibility());
        // the orders, ordered and viewed tabs are shown in the app bar
        TabLayout tabs = (TabLayout) ((ViewGroup) main.findViewById(R.id.app_bar_main_container)).getChildAt(0);
        assertEquals(3, tabs.getTabCount());
        assertEquals(View.VISIBLE, tabs.getVisibility());
        assertTrue(list.getAdapter() instanceof HistoryOrdersCompactAdapter);
        View row = HistorySteps.rowWith(list, "Заказ № " + ivans);
        assertNotNull(row);
        List<String> texts = AppHost.plainTexts(row);
        assertTrue(texts.toString(), texts.contains("Статус заказа: Принят"));
        // The date is today's, because the order was placed earlier in this same test.
        assertTrue(texts.toString(), texts.contains("от " + new SimpleDateFormat("dd.MM.yyyy").format(new Date())));
        assertTrue(texts.toString(), texts.contains("Сумма: 3 970 ₽"));
        // STATUS_COLOR of a new order
        assertEquals(0xffffd54f, ((ColorDrawable) row.getBackground()).getColor());
        // A null row shows the list holds only the logged-in user's orders.
        assertNull("another user's order", HistorySteps.rowWith(list, "Заказ № " + olgas));
    }

    @Test
    public void orderDetailShowsTheOrderedProductsAndSums() {
        String number = HistorySteps.placeOrder(IVAN, 1, 2, "Москва, ул. Тверская, 1", "103:2", "110:1");
        MainActivity main = AppHost.startAtMain();

        HistoryOrdersDetaiApiFragment detail = openDetail(main, number);

        // Two products, offers 103 and 110.
        assertEquals(2, ((RecyclerView) detail.getView().findViewById(R.id.rv_history_order_products))
                .getAdapter().getItemCount());
        List<String> texts = AppHost.plainTexts(detail.getView());
        // Counts appear as "x2.0". The goods come to 2 × 1590 + 490 = 3 670, and with 300 for
        // delivery the total is 3 970.
        for (String expected : new String[]{"Заказ № " + number, "Статус заказа: Принят",
                "Поло классическое", "x2.0", "1 590 ₽", "Кабель USB-C 1 м", "x1.0", "490 ₽",
                "Стоимость товаров: 3 670 ₽", "Тип доставки: Курьером", "Адрес доставки: Москва, ул. Тверская, 1",
                "Стоимость доставки: 300 ₽", "Итого к оплате: 3 970 ₽"}) {
            assertTrue(expected + " in " + texts, texts.contains(expected));
        }
    }

    @Test
    public void repeatFromTheDetailPutsTheOrdersProductsIntoTheCart() {
        // Delivery 2 with no address is enough here, since only the products are repeated.
        String number = HistorySteps.placeOrder(IVAN, 2, 1, "", "103:2", "110:1");
        MainActivity main = AppHost.startAtMain();
        HistoryOrdersDetaiApiFragment detail = openDetail(main, number);

        detail.getView().findViewById(R.id.btn_history_order_item_action).performClick();

        CartFragment cart = AppHost.waitFor(main, CartFragment.class);
        AppHost.settleUntil(() -> AppHost.plainTexts(cart.getView()).contains("Кабель USB-C 1 м"));
        List<String> texts = AppHost.plainTexts(cart.getView());
        assertTrue(texts.toString(), texts.contains("Поло классическое"));
        // the counts of the order: 2 polo shirts and 1 cable, 3 670 ₽ in all
        assertEquals(texts.toString(), "2", texts.get(texts.indexOf("Поло классическое") + 4));
        assertEquals(texts.toString(), "1", texts.get(texts.indexOf("Кабель USB-C 1 м") + 3));
        // The cart total leaves out delivery: 2 × 1590 + 490 = 3 670.
        assertTrue(texts.toString(), texts.contains("3 670 ₽"));
    }

    @Test
    public void repeatOfAnOrderWhoseGoodsAreSoldOutSaysSoAndKeepsTheDetail() {
        // the order takes the last three black M jackets
        String number = HistorySteps.placeOrder(IVAN, 2, 1, "", "104/10401:3");
        MainActivity main = AppHost.startAtMain();
        HistoryOrdersDetaiApiFragment detail = openDetail(main, number);

        detail.getView().findViewById(R.id.btn_history_order_item_action).performClick();
        // The failed repeat is reported by a toast that names the product.
        AppHost.settleUntil(() -> "Товара «Куртка демисезонная» нет в наличии".equals(ShadowToast.getTextOfLatestToast()));
        AppHost.settle(500);

        // The detail stays on top, and no cart fragment was ever added.
        assertSame(detail, AppHost.shownFragment(main));
        assertNull(AppHost.findFragment(main, CartFragment.class));
    }

    @Test
    public void payAgainOpensTheOrdersPaymentPageUntilTheOrderIsPaid() {
        String number = HistorySteps.placeOrder(IVAN, 1, 2, "Москва, ул. Тверская, 1", "103:2", "110:1");
        MainActivity main = AppHost.startAtMain();
        HistoryOrdersDetaiApiFragment detail = openDetail(main, number);
        View pay = detail.getView().findViewById(R.id.btn_history_order_item_pay);
        // The pay button shows for an order that has not been paid.
        assertEquals(View.VISIBLE, pay.getVisibility());

        pay.performClick();
        PaymentFragment payment = AppHost.waitFor(main, PaymentFragment.class);
        WebView page = payment.getView().findViewById(R.id.wv_payment);
        // The in-app web view opens the shop's payment page for this order number.
        assertEquals("http://127.0.0.1:8321/site/order/pay?source=app&order_num=" + number,
                shadowOf(page).getLastLoadedUrl());

        // the user pays on that page; the history then shows the order paid, with nothing to pay
        HistorySteps.payOnSite(number);
        // Pops the whole back stack, so opening the history again loads the list anew and shows
        // the paid status.
        main.getSupportFragmentManager().popBackStack(null, androidx.fragment.app.FragmentManager.POP_BACK_STACK_INCLUSIVE);
        AppHost.settle(500);
        AppHost.tapDrawer(main, R.id.nav_history);
        View row = HistorySteps.rowWith(HistorySteps.orderList(main), "Заказ № " + number);
        assertTrue(AppHost.plainTexts(row).contains("Статус заказа: Оплачен"));
        row.performClick();
        HistoryOrdersDetaiApiFragment paid = AppHost.waitFor(main, HistoryOrdersDetaiApiFragment.class);
        List<String> texts = AppHost.plainTexts(paid.getView());
        // A paid order shows the amount paid instead of an amount to pay, and hides its pay
        // button.
        assertTrue(texts.toString(), texts.contains("Оплачено: 3 970 ₽"));
        assertFalse(texts.toString(), texts.contains("Итого к оплате: 3 970 ₽"));
        assertEquals(View.GONE, paid.getView().findViewById(R.id.btn_history_order_item_pay).getVisibility());
    }

    @Test
    public void payAgainOpensTheBrowserWhenTheShopPaysInTheBrowser() {
        String number = HistorySteps.placeOrder(IVAN, 1, 2, "Москва, ул. Тверская, 1", "110:2");
        MainActivity main = AppHost.startAtMain();
        // With a browser that supports Custom Tabs installed and useBrowserPayment set, paying
        // opens outside the app.
        AppHost.installBrowserWithCustomTabs();
        HistorySteps.checkoutSettings(checkout -> checkout.useBrowserPayment = true);
        HistoryOrdersDetaiApiFragment detail = openDetail(main, number);

        detail.getView().findViewById(R.id.btn_history_order_item_pay).performClick();

        // getNextStartedActivity also removes the intent from the queue, so this reads the payment
        // intent only once.
        Intent tab = shadowOf(AppHost.app()).getNextStartedActivity();
        assertNotNull(tab);
        assertEquals(Intent.ACTION_VIEW, tab.getAction());
        // EXTRA_SESSION is set on intents built by CustomTabsIntent, which tells a Custom Tab
        // apart from a plain ACTION_VIEW.
        assertTrue(tab.hasExtra(CustomTabsIntent.EXTRA_SESSION));
        assertEquals("http://127.0.0.1:8321/site/order/pay?source=app&order_num=" + number, tab.getDataString());
        // The app's own screen does not change: the detail stays shown while the payment goes to
        // the browser.
        assertSame(detail, AppHost.shownFragment(main));
    }
}
