/*
 * Covers the full order history, where "historyView" is not "compact". Each test first places an
 * order over HTTP through HistorySteps.placeOrder. It then opens the app at the main screen,
 * switches the running app's checkout settings to the full history with the web checkout, and logs
 * in from the history. The order is repeated into the cart kept on the device and ordered from
 * there. ShadowPostingWebView collects what the checkout web view posts in POSTS, as [url, body]
 * pairs. The orders change the shop server's stock, so the server is stopped after the class.
 */
package com.ib.xmlshop.history;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.ib.xmlshop.AppHost;
import com.ib.xmlshop.R;
import com.ib.xmlshop.activities.MainActivity;
import com.ib.xmlshop.adapters.HistoryOrdersAdapter;
import com.ib.xmlshop.data.repositories.CartRepository;
import com.ib.xmlshop.fragments.history.HistoryFragment;
import com.ib.xmlshop.fragments.order.CartFragment;
import com.ib.xmlshop.fragments.order.OrderWebViewFragment;
import com.ib.xmlshop.fragments.order.VerifyOrderFragment;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.ib.xmlshop.AppTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import standin.ShopServer;

import static com.ib.xmlshop.history.HistorySteps.IVAN;
import static com.ib.xmlshop.history.HistorySteps.IVAN_PASSWORD;
import static com.ib.xmlshop.history.HistorySteps.OLGA;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The local cart of the full order history ("historyView" other than "compact"): its repeat button
 * fills the cart kept on the device, fragments/order/CartFragment shows it, VerifyOrderFragment
 * checks it against the shop and the web checkout (OrderWebViewFragment) posts it to
 * endpoints.order.
 */
@RunWith(AppTestRunner.class)
@Config(shadows = ShadowPostingWebView.class)
public class LegacyCartTest {

    /** The orders of these tests take goods from the stand-in's stock: the next tests get a fresh shop. */
    @AfterClass
    public static void freshShop() {
        // HistorySteps.post calls AppHost.startServers before each request, so the next class's
        // first order runs against a newly started shop.
        ShopServer.stop();
    }

    /** Starts the app of a shop with the full history and the web checkout, logged in from the history. */
    private static RecyclerView fullHistory() {
        // The settings are changed only after the home screen has shown and before the history is
        // opened, so the history is built with "full" and the web checkout turned on.
        MainActivity main = AppHost.startAtMain();
        HistorySteps.homeShown(main);
        HistorySteps.checkoutSettings(checkout -> {
            checkout.historyView = "full";
            checkout.isCheckoutWebviewEnabled = true;
        });
        AppHost.tapDrawer(main, R.id.nav_history);
        HistorySteps.loginFromHistory(main, IVAN, IVAN_PASSWORD);
        return HistorySteps.orderList(main);
    }

    /** Taps "Повторить" on the order's card and returns the local cart it opens. */
    private static CartFragment repeat(RecyclerView history, String number) {
        // Cards of the full history carry "№ " plus the number, unlike the compact list's "Заказ №
        // ".
        View card = HistorySteps.rowWith(history, "№ " + number);
        assertNotNull("order " + number + " is listed", card);
        // On a full-history card this action button is the repeat, which fills the device cart and
        // opens CartFragment.
        card.findViewById(R.id.btn_history_order_item_action).performClick();
        // The list's context is the hosting activity, which here is always MainActivity.
        MainActivity main = (MainActivity) history.getContext();
        CartFragment cart = AppHost.waitFor(main, CartFragment.class);
        // Lets the cart's lines bind after the fragment appears, before the caller reads them.
        AppHost.settle(300);
        return cart;
    }

    /** The quantity the cart's line of the offer shows. */
    private static String count(CartFragment cart, String name) {
        // Asserting the line first makes a missing product fail with its name instead of a
        // NullPointerException.
        View line = HistorySteps.rowWith(cart.getView().findViewById(R.id.cartRecyclerView), name);
        assertNotNull(name + " is in the cart", line);
        return ((TextView) line.findViewById(R.id.cartCounterTextView)).getText().toString();
    }

    @Test
    public void repeatFromTheHistoryFillsTheLocalCartWhichIsVerifiedAndOrderedThroughTheWebCheckout() {
        // "109:3" asks for 3 of offer 109, and "101/10102:1" asks for 1 of offer 101 in option
        // 10102, with delivery 2, payment 1 and no address.
        String number = HistorySteps.placeOrder(IVAN, 2, 1, "", "109:3", "101/10102:1");
        RecyclerView history = fullHistory();
        MainActivity main = (MainActivity) history.getContext();
        // The full view uses HistoryOrdersAdapter; OrderHistoryTest checks the compact one.
        assertTrue(history.getAdapter() instanceof HistoryOrdersAdapter);

        CartFragment cart = repeat(history, number);
        List<String> texts = AppHost.plainTexts(cart.getView());
        assertTrue(texts.toString(), texts.contains("Зарядное устройство USB-C 20 Вт"));
        assertTrue(texts.toString(), texts.contains("Футболка хлопковая"));
        assertEquals("3", count(cart, "Зарядное устройство USB-C 20 Вт"));
        assertEquals("1", count(cart, "Футболка хлопковая"));
        // 3 × 1490 + 990
        String total = ((TextView) cart.getView().findViewById(R.id.cartTotalTextView)).getText().toString();
        // 3 × 1490 = 4470, plus 990 gives 5460. Non-breaking spaces are turned into plain spaces
        // first, so the thousands separator compares as "5 460".
        assertTrue(total, total.replace('\u00a0', ' ').contains("5 460"));

        // Cleared so that only this checkout's post is counted below.
        ShadowPostingWebView.POSTS.clear();
        cart.getView().findViewById(R.id.cartOrderButton).performClick();
        AppHost.waitFor(main, OrderWebViewFragment.class);
        // The device cart empties once the checkout has gone through, so this waits for the order
        // to be sent.
        AppHost.settleUntil(() -> CartRepository.getIdCartOffers().isEmpty());

        assertEquals(1, ShadowPostingWebView.POSTS.size());
        assertEquals("http://127.0.0.1:8321/order?source=app", ShadowPostingWebView.POSTS.get(0)[0]);
        String posted = ShadowPostingWebView.POSTS.get(0)[1];
        // The web checkout sends the count as the number 3.0, while placeOrder sends it as the
        // string "3".
        assertTrue(posted, posted.contains("\"offerId\":\"109\"") && posted.contains("\"count\":3.0"));
        // The order is posted under the e-mail the user logged in with.
        assertTrue(posted, posted.contains("\"login\":\"ivan@demo.local\""));

        String landed = shadowOf((WebView) AppHost.findFragment(main, OrderWebViewFragment.class).getView()
                .findViewById(R.id.wv_payment)).getLastLoadedUrl();
        assertTrue(landed, landed.startsWith("http://127.0.0.1:8321/site/order/done?ORDER_ID="));
        // "?ORDER_ID=" has 10 characters, so everything after it is the new order's number.
        String placed = landed.substring(landed.indexOf("?ORDER_ID=") + 10);

        // Back leaves the finished checkout for the history's ordered tab; the new order is listed
        main.onBackPressed();
        AppHost.waitFor(main, HistoryFragment.class);
        // Tab index 1 is the ordered tab.
        assertEquals(1, ((ViewPager) main.findViewById(R.id.historyFragmentViewPager)).getCurrentItem());
        RecyclerView orders = HistorySteps.orderList(main);
        View card = HistorySteps.rowWith(orders, "№ " + placed);
        assertNotNull(AppHost.plainTexts(orders).toString(), card);
        // The new order's sum is the cart total checked above, 5 460 ₽.
        assertTrue(AppHost.plainTexts(card).contains("Сумма: 5 460 ₽"));
    }

    @Test
    public void aRotationOnTheFinishedCheckoutKeepsTheAppRunning() {
        String number = HistorySteps.placeOrder(IVAN, 2, 1, "", "109:1");
        CartFragment cart = repeat(fullHistory(), number);
        MainActivity main = (MainActivity) cart.getActivity();
        cart.getView().findViewById(R.id.cartOrderButton).performClick();
        AppHost.waitFor(main, OrderWebViewFragment.class);
        AppHost.settleUntil(() -> CartRepository.getIdCartOffers().isEmpty());

        // recreate() rebuilds the activity as a rotation does, and the test passes if the new
        // activity shows the checkout again without crashing.
        MainActivity rotated = (MainActivity) AppHost.controller(main).recreate().get();
        AppHost.waitFor(rotated, OrderWebViewFragment.class);
    }

    @Test
    public void localCartBelowTheMinimumOrderSumIsNotOrdered() {
        // Offer 110 is the cable at 490 ₽, so one of it stays below the 500 ₽ minimum.
        String number = HistorySteps.placeOrder(IVAN, 2, 1, "", "110:1");
        CartFragment cart = repeat(fullHistory(), number);

        cart.getView().findViewById(R.id.cartOrderButton).performClick();
        AppHost.settle(500);

        // The latest dialog is the minimum-sum warning; no checkout or verify screen should open.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        assertEquals("Сумма заказа должна быть\nне менее 500 ₽", message.replace('\u00a0', ' '));
        // The cart is still the shown fragment, so nothing was ordered.
        assertTrue(AppHost.shownFragment((MainActivity) cart.getActivity()) instanceof CartFragment);
    }

    @Test
    public void verifyShowsWhatChangedAtTheShopAndTheCartKeepsWhatIsLeft() {
        // The repeated cart asks for 3 of offer 112 (cheese), which the second order below leaves
        // the shop unable to fill.
        String number = HistorySteps.placeOrder(IVAN, 2, 1, "", "112:3");
        CartFragment cart = repeat(fullHistory(), number);
        MainActivity main = (MainActivity) cart.getActivity();
        // meanwhile another buyer takes 3 of the 5 kg left
        HistorySteps.placeOrder(OLGA, 2, 1, "", "112:3");

        cart.getView().findViewById(R.id.cartOrderButton).performClick();
        VerifyOrderFragment verify = AppHost.waitFor(main, VerifyOrderFragment.class);
        // Waits until the verify screen shows its list of changes, which appear after the cart has
        // been checked against the shop.
        AppHost.settleUntil(() -> verify.getView().findViewById(R.id.cl_changes).getVisibility() == View.VISIBLE);
        AppHost.settle(300);
        List<String> texts = AppHost.plainTexts(verify.getView().findViewById(R.id.cl_changes));
        assertTrue(texts.toString(), texts.contains("Сыр твёрдый"));
        assertTrue(texts.toString(), texts.contains("В наличии осталось только 2.0 кг товара"));

        // Accepting the changes returns to the cart with each quantity cut to what the shop still
        // has, here 2.
        verify.getView().findViewById(R.id.btn_check_changes).performClick();
        CartFragment back = AppHost.waitFor(main, CartFragment.class);
        AppHost.settle(300);
        assertEquals("2", count(back, "Сыр твёрдый"));
    }
}
