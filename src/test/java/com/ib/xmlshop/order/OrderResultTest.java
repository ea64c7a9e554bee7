/*
 * Completes orders through the form and checks the page shown afterwards. The tests run with
 * PostRecordingWebView as the WebView shadow, so a result page's postUrl leaves its url and body
 * on the shadow for resultPage to read. The order helper taps the order button, waits for the
 * confirmation dialog, takes the number from the message and dismisses the dialog. The asserts
 * then compare urls built from SHOP and that number. Cash orders post to the success page, and
 * online card payment loads the pay page in PaymentFragment or hands it to a Custom Tab. A refused
 * order posts to the fail page.
 */
package com.ib.xmlshop.order;

import android.content.Intent;
import android.webkit.WebView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ib.xmlshop.AppHost;
import com.ib.xmlshop.R;
import com.ib.xmlshop.activities.MainActivity;
import com.ib.xmlshop.fragments.history.HistoryFragment;
import com.ib.xmlshop.fragments.order.OrderResultFragment;
import com.ib.xmlshop.fragments.order.PaymentFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.ib.xmlshop.AppTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Result and payment pages after an order (OrderResultFragment posts to orderSuccess or
 * orderFail; PaymentFragment or a Custom Tab opens orderPay + "&order_num=N").
 */
@RunWith(AppTestRunner.class)
@Config(shadows = PostRecordingWebView.class)
public class OrderResultTest {

    /**
     * Base url of the shop server the app talks to; every expected page url is built on it.
     */
    private static final String SHOP = "http://127.0.0.1:8321/";

    @Before
    public void newProcess() {
        OrderFlow.newProcess();
    }

    /** Sends the filled form and taps "Понятно" on the confirmation; returns the order number. */
    private static String order(MainActivity main) {
        // The toast text must match the accepted-order message exactly; group 1 holds the digits
        // of the number.
        String toast = OrderFlow.tapOrder(main);
        // The confirmation dialog must be showing before it can be dismissed.
        AppHost.settleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Matcher number = Pattern.compile("Ваш заказ №(\\d+) принят\\.").matcher(String.valueOf(toast));
        assertTrue(toast, number.matches());
        OrderFlow.dismissDialog();
        return number.group(1);
    }

    private static PostRecordingWebView resultPage(MainActivity main) {
        // Waits until OrderResultFragment is shown with its view, then extracts the shadow of its
        // wv_payment web view to read the recorded post.
        AppHost.settleUntil(() -> AppHost.shownFragment(main) instanceof OrderResultFragment
                && AppHost.shownFragment(main).getView() != null);
        WebView web = AppHost.shownFragment(main).getView().findViewById(R.id.wv_payment);
        return Shadow.extract(web);
    }

    @Test
    public void cashOrderPostsItselfToTheSuccessPageOfItsNumber() {
        MainActivity main = OrderFlow.startWithOrderForm(OrderFlow.JACKET, 1);
        OrderFlow.fillGuest(main);
        Calendar day = OrderFlow.firstOpenDay(main);
        OrderFlow.pickDate(main, day);
        OrderFlow.choose(main, R.id.rl_order_delivery_time_container, "10:00 - 14:00");
        String number = order(main);

        PostRecordingWebView web = resultPage(main);
        // For a cash order the success page gets source=app and the order's number.
        assertEquals(SHOP + "site/order/success?source=app&order_num=" + number, web.postedUrl);
        // Nothing that OrderFlow.texts collects remains on screen.
        assertTrue(OrderFlow.texts(main).isEmpty());
        // the web view posts the order it sent
        JsonObject posted = new JsonParser().parse(new String(web.postedData, StandardCharsets.UTF_8)).getAsJsonObject();
        assertEquals(number, posted.get("orderNumber").getAsString());
        assertEquals("Курьером", posted.get("delivery").getAsString());
    }

    @Test
    public void onlinePaymentOpensThePaymentPageOfTheOrder() {
        MainActivity main = OrderFlow.startWithOrderForm(OrderFlow.JACKET, 1);
        // Card payment is chosen before the fields are filled.
        OrderFlow.choose(main, R.id.rl_order_payment_container, "Банковской картой онлайн");
        OrderFlow.fillGuestWithDateAndTime(main);
        String number = order(main);

        AppHost.settleUntil(() -> AppHost.shownFragment(main) instanceof PaymentFragment
                && AppHost.shownFragment(main).getView() != null);
        WebView web = AppHost.shownFragment(main).getView().findViewById(R.id.wv_payment);
        // PaymentFragment loads its page rather than posting it, so the url comes from the
        // shadow's last loaded url.
        String url = shadowOf(web).getLastLoadedUrl();
        assertEquals(SHOP + "site/order/pay?source=app&order_num=" + number, url);
    }

    @Test
    public void withACustomTabsBrowserTheOrdersPaymentPageOpensInACustomTab() {
        // a device whose browser offers Custom Tabs (useBrowserPayment is on in the shop's settings)
        AppHost.installBrowserWithCustomTabs();

        MainActivity main = OrderFlow.startWithOrderForm(OrderFlow.JACKET, 1);
        OrderFlow.choose(main, R.id.rl_order_payment_container, "Банковской картой онлайн");
        OrderFlow.fillGuestWithDateAndTime(main);
        String number = order(main);

        // The tab is an ACTION_VIEW intent on the pay url that carries the Custom Tabs session
        // extra; the app then moves on to HistoryFragment.
        Intent tab = shadowOf(AppHost.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, tab.getAction());
        assertEquals(SHOP + "site/order/pay?source=app&order_num=" + number, tab.getDataString());
        assertTrue(tab.hasExtra("android.support.customtabs.extra.SESSION"));
        AppHost.settleUntil(() -> AppHost.shownFragment(main) instanceof HistoryFragment);
    }

    @Test
    public void orderTheServerRefusesShowsTheErrorAndPostsToTheFailPage() throws Exception {
        MainActivity main = OrderFlow.startWithOrderForm(OrderFlow.JACKET, 1);
        OrderFlow.fillGuestWithDateAndTime(main);
        // meanwhile the cart is emptied on the site (same cart, FUSER_ID cookie)
        HttpUrl cart = HttpUrl.get(SHOP + "api/cart");
        // Reads the app's FUSER_ID cookie for the cart url, so the delete below acts on the same
        // cart.
        String fuser = null;
        for (Cookie c : AppHost.app().getRemoteRepository().getOkhttpClient().cookieJar().loadForRequest(cart)) {
            if (c.name().equals("FUSER_ID")) {
                fuser = c.value();
            }
        }
        // Deleting offer 105 from that cart on the server leaves the app's order to be refused.
        AppHost.fetch("POST", SHOP + "api/cart?FuserId=" + fuser, "application/json; charset=utf-8",
                "{\"offer\":{\"action\":\"delete\",\"id\":\"105\"}}".getBytes(StandardCharsets.UTF_8));

        // The refusal comes back from tapOrder and is again the latest toast after the longer
        // wait.
        assertEquals("Не удалось отправить письмо с заказом", OrderFlow.tapOrder(main));
        AppHost.settle(1000);
        assertEquals("Не удалось отправить письмо с заказом", ShadowToast.getTextOfLatestToast());
        PostRecordingWebView web = resultPage(main);
        // The fail page gets no order number.
        assertEquals(SHOP + "site/order/fail?source=app", web.postedUrl);
    }
}
