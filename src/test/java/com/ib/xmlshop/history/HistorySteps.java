package com.ib.xmlshop.history;

import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ib.xmlshop.AppHost;
import com.ib.xmlshop.R;
import com.ib.xmlshop.activities.MainActivity;
import com.ib.xmlshop.data.json.AndroidSettings;
import com.ib.xmlshop.data.json.Settings;
import com.ib.xmlshop.data.providers.SettingsProvider;
import com.ib.xmlshop.fragments.banners.fragments.TitleFragment;
import com.ib.xmlshop.fragments.history.HistoryOrdersFragment;
import com.ib.xmlshop.fragments.offer.OfferDetailFragment;
import com.ib.xmlshop.fragments.user.LoginEmailFragment;
import com.ib.xmlshop.fragments.user.LoginSMSFragment;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.function.Consumer;

/** The steps the history tests share. */
final class HistorySteps {

    static final String IVAN = "ivan@demo.local";
    static final String IVAN_PASSWORD = "demo123";
    static final String OLGA = "opt@demo.local";

    private HistorySteps() {
    }

    /**
     * Places an order at the stand-in shop as its web checkout does (POST endpoints.order with
     * "offerList" lines, the buyer known by "EMAIL") and returns the order number it answers.
     */
    static String placeOrder(String email, int deliveryId, int paymentId, String address, String... lines) {
        StringBuilder offers = new StringBuilder();
        for (String line : lines) {
            // "offerId:count" or "offerId/skuId:count"
            String[] parts = line.split(":");
            String[] ids = parts[0].split("/");
            if (offers.length() > 0) offers.append(',');
            offers.append("{\"offerId\":\"").append(ids[0]).append("\",\"count\":\"").append(parts[1]).append('"');
            if (ids.length > 1) offers.append(",\"optionId\":\"").append(ids[1]).append('"');
            offers.append('}');
        }
        String body = "{\"EMAIL\":\"" + email + "\",\"deliveryId\":\"" + deliveryId + "\",\"paymentId\":\"" + paymentId
                + "\",\"ADDRESS\":\"" + address + "\",\"offerList\":[" + offers + "]}";
        JsonObject answer = JsonParser.parseString(post("order?source=app", "application/json; charset=utf-8", body))
                .getAsJsonObject();
        String number = answer.get("message").getAsString();
        if (number.isEmpty()) throw new AssertionError("the stand-in refused the order: " + answer);
        return number;
    }

    /** Pays an order on the stand-in's payment page, as the user does in the payment web view. */
    static void payOnSite(String orderNumber) {
        post("site/order/pay?source=app&order_num=" + orderNumber, "application/x-www-form-urlencoded", "action=pay");
    }

    private static String post(String path, String contentType, String body) {
        AppHost.startServers();
        try {
            return AppHost.fetch("POST", "http://127.0.0.1:8321/" + path, contentType, body.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Changes the checkout settings the shop's settings JSON gave, for this run of the app. */
    static void checkoutSettings(Consumer<AndroidSettings.CheckoutSettings> change) {
        try {
            java.lang.reflect.Field field = SettingsProvider.class.getDeclaredField("settings");
            field.setAccessible(true);
            Settings settings = (Settings) field.get(SettingsProvider.getInstance());
            change.accept(settings.androidSettings.checkoutSettings);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * From the history's login prompt ("Войти"): the SMS login opens first, "Войти по e-mail"
     * switches to the e-mail form, and a successful login returns to the history.
     */
    static void loginFromHistory(MainActivity main, String login, String password) {
        main.findViewById(R.id.btn_go_login).performClick();
        AppHost.waitFor(main, LoginSMSFragment.class).getView().findViewById(R.id.btn_login_email).performClick();
        View form = AppHost.waitFor(main, LoginEmailFragment.class).getView();
        ((EditText) form.findViewById(R.id.loginEditText)).setText(login);
        ((EditText) form.findViewById(R.id.passwordEditText)).setText(password);
        form.findViewById(R.id.loginActionButton).performClick();
    }

    /** The order list of the history's first tab, once the answer of endpoints.orders is shown. */
    static RecyclerView orderList(MainActivity main) {
        HistoryOrdersFragment orders = AppHost.waitFor(main, HistoryOrdersFragment.class);
        AppHost.settleUntil(() -> orders.getView() != null
                && !((androidx.swiperefreshlayout.widget.SwipeRefreshLayout) orders.getView()
                .findViewById(R.id.swipe_layout)).isRefreshing());
        AppHost.settle(300);
        return orders.getView().findViewById(R.id.rv_history_orders);
    }

    /** The row of the list that shows the given text (an order's title), or null. */
    static View rowWith(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (AppHost.plainTexts(row).contains(text)) return row;
        }
        return null;
    }

    /**
     * Waits until the home showcase has shown its blocks down to the last one (whose last card is
     * the cable); the offers they show are then stored on the device.
     */
    static TitleFragment homeShown(MainActivity main) {
        TitleFragment home = AppHost.findFragment(main, TitleFragment.class);
        AppHost.settleUntil(() -> home.getChildFragmentManager().getFragments().size() >= 5
                && AppHost.offerCard(home.getView(), "Кабель USB-C 1 м") != null);
        return home;
    }

    /** Opens an offer from the home showcase by its card title, as a user taps it. */
    static OfferDetailFragment openOfferFromHome(MainActivity main, String name) {
        TitleFragment home = homeShown(main);
        View[] card = new View[1];
        AppHost.settleUntil(() -> (card[0] = AppHost.offerCard(home.getView(), name)) != null);
        card[0].performClick();
        AppHost.settleUntil(() -> AppHost.shownFragment(main) instanceof OfferDetailFragment);
        OfferDetailFragment offer = (OfferDetailFragment) AppHost.shownFragment(main);
        AppHost.settleUntil(() -> offer.getView() != null && AppHost.shownTexts(offer.getView()).contains(name));
        return offer;
    }
}
