package com.ib.xmlshop.cart;

import android.app.Dialog;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ib.xmlshop.AppHost;
import com.ib.xmlshop.R;
import com.ib.xmlshop.activities.MainActivity;
import com.ib.xmlshop.data.providers.SettingsProvider;
import com.ib.xmlshop.fragments.banners.fragments.TitleFragment;
import com.ib.xmlshop.fragments.offer.OfferDetailFragment;
import com.ib.xmlshop.rework.feature.cart.presentation.ui.fragment.CartFragment;

import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** What a user does with the cart, step by step, for the cart tests. */
final class CartSteps {

    private CartSteps() {
    }

    /** Starts the app and waits for the home showcase behind the licence error. */
    static MainActivity startAtHome() {
        MainActivity main = AppHost.startAtMain();
        TitleFragment home = AppHost.findFragment(main, TitleFragment.class);
        AppHost.settleUntil(() -> home.getChildFragmentManager().getFragments().size() >= 5
                && homeCard(main, "Поло классическое") != null && homeCard(main, "Кабель USB-C 1 м") != null);
        return main;
    }

    /** The first card of the home showcase lists with this title, or null. */
    static View homeCard(MainActivity main, String title) {
        TitleFragment home = AppHost.findFragment(main, TitleFragment.class);
        if (home == null || home.getView() == null) return null;
        return AppHost.offerCard(home.getView(), title);
    }

    /** The count the cart button of a home card shows; "" while it shows its add text. */
    static String cardCount(MainActivity main, String title) {
        View count = homeCard(main, title).findViewById(R.id.in_cart_container);
        return count.getVisibility() == View.VISIBLE
                ? ((TextView) homeCard(main, title).findViewById(R.id.tv_count_value)).getText().toString() : "";
    }

    /** Taps a view of a home card and lets the app work. */
    static void tapOnCard(MainActivity main, String title, int viewId) {
        homeCard(main, title).findViewById(viewId).performClick();
        AppHost.settle(300);
    }

    /**
     * Adds an offer without options from a home card. The first cart tap of a session only
     * suggests logging in, so the button is tapped until the card shows a count.
     */
    static void addFromHome(MainActivity main, String title) {
        AppHost.settleUntil(() -> {
            if (!cardCount(main, title).isEmpty()) return true;
            tapOnCard(main, title, R.id.tv_add_cart);
            AppHost.settle(500);
            return false;
        });
    }

    /** Opens an offer from its home card and waits for the offer screen. */
    static OfferDetailFragment openOffer(MainActivity main, String title) {
        homeCard(main, title).performClick();
        AppHost.settleUntil(() -> AppHost.shownFragment(main) instanceof OfferDetailFragment
                && AppHost.shownTexts(AppHost.shownFragment(main).getView()).contains(title));
        AppHost.settle(500);
        return (OfferDetailFragment) AppHost.shownFragment(main);
    }

    /** Taps the option tile with this text on the offer screen. */
    static void chooseOption(OfferDetailFragment offer, String value) {
        View tile = viewWithText(offer.getView().findViewById(R.id.offerFragmentOptionSelector), value);
        while (!tile.hasOnClickListeners()) tile = (View) tile.getParent();
        tile.performClick();
        AppHost.settle(300);
    }

    /** The offer screen's cart button. */
    static View offerCartButton(OfferDetailFragment offer) {
        return offer.getView().findViewById(R.id.offerFragmentCartButton);
    }

    /** Taps the toolbar cart and waits for the cart screen with its content. */
    static CartFragment openCartFromToolbar(MainActivity main) {
        toolbarCart(main).getActionView().performClick();
        return awaitCart(main);
    }

    static CartFragment awaitCart(MainActivity main) {
        AppHost.settleUntil(() -> AppHost.shownFragment(main) instanceof CartFragment
                && AppHost.shownFragment(main).getView() != null
                && AppHost.shownFragment(main).getView().findViewById(R.id.cl_loading).getVisibility() != View.VISIBLE
                && ((RecyclerView) AppHost.shownFragment(main).getView().findViewById(R.id.rv_cart_items)).getChildCount() > 0);
        return (CartFragment) AppHost.shownFragment(main);
    }

    static RecyclerView cartList(Fragment cart) {
        return cart.getView().findViewById(R.id.rv_cart_items);
    }

    /** The cart row of the offer with this title (scrolled into view), or null. */
    static View cartRow(Fragment cart, String title) {
        RecyclerView rv = cartList(cart);
        for (int pos = 0; pos < rv.getAdapter().getItemCount(); pos++) {
            RecyclerView.ViewHolder h = shown(rv, pos);
            TextView t = h == null ? null : h.itemView.findViewById(R.id.offerCardTitle);
            if (t != null && title.contentEquals(t.getText())) return h.itemView;
        }
        return null;
    }

    /** The summary row under the offers (promo code and totals), scrolled into view. */
    static View cartSummary(Fragment cart) {
        RecyclerView rv = cartList(cart);
        RecyclerView.ViewHolder h = shown(rv, rv.getAdapter().getItemCount() - 1);
        if (h == null || h.itemView.findViewById(R.id.tv_total_price) == null) {
            throw new AssertionError("no summary row in " + AppHost.plainTexts(rv));
        }
        return h.itemView;
    }

    private static RecyclerView.ViewHolder shown(RecyclerView rv, int position) {
        rv.scrollToPosition(position);
        AppHost.frame((android.app.Activity) rv.getContext());
        return rv.findViewHolderForAdapterPosition(position);
    }

    /** Taps a view of a cart row and waits until the cart has answered. */
    static void tapInCartRow(MainActivity main, Fragment cart, String title, int viewId) {
        cartRow(cart, title).findViewById(viewId).performClick();
        awaitAnswer(main);
    }

    /** Lets the cart request run until the loading view is gone. */
    static void awaitAnswer(MainActivity main) {
        AppHost.settle(500);
        AppHost.settleUntil(() -> AppHost.shownFragment(main).getView() == null
                || AppHost.shownFragment(main).getView().findViewById(R.id.cl_loading).getVisibility() != View.VISIBLE);
        AppHost.settle(300);
    }

    /** Enters a code in the summary row and taps its button (apply or cancel). */
    static void tapPromo(MainActivity main, Fragment cart, String code) {
        View summary = cartSummary(cart);
        if (code != null) ((TextView) summary.findViewById(R.id.et_promo)).setText(code);
        summary.findViewById(R.id.btn_promo).performClick();
        AppHost.settle(1500);
        awaitAnswer(main);
    }

    static MenuItem toolbarCart(MainActivity main) {
        return ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_cart);
    }

    /** The toolbar cart badge: its text, or "" when hidden. */
    static String toolbarBadge(MainActivity main) {
        TextView badge = toolbarCart(main).getActionView().findViewById(R.id.iconCartIndicatorValue);
        return badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : "";
    }

    /** The drawer cart badge: its text, or "" when hidden. */
    static String drawerBadge(MainActivity main) {
        NavigationView drawer = main.findViewById(R.id.nav_view);
        TextView badge = drawer.getMenu().findItem(R.id.nav_cart).getActionView()
                .findViewById(R.id.navigationDrawerCartIndicator);
        return badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : "";
    }

    /** The texts of the dialog shown last, or an empty list when none is showing. */
    static List<String> dialogTexts() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d == null || !d.isShowing() ? new ArrayList<>() : AppHost.plainTexts(d.getWindow().getDecorView());
    }

    /** The shop's cart of a FuserId as the shop answers it, asked without the app's cookies. */
    static JsonObject shopCart(String fuserId) throws IOException {
        return cartCall("GET", fuserId, null);
    }

    /** Puts an offer into the shop's cart of a FuserId, as the shop's site would. */
    static void shopCartAdd(String fuserId, String id, String quantity) throws IOException {
        cartCall("POST", fuserId, "{\"offer\":{\"action\":\"plus\",\"id\":\"" + id + "\",\"quantity\":\"" + quantity + "\"}}");
    }

    private static JsonObject cartCall(String method, String fuserId, String body) throws IOException {
        String url = SettingsProvider.getInstance().getApi().cart + "?FuserId=" + fuserId;
        String answer = AppHost.fetch(method, url, "application/json; charset=utf-8",
                body == null ? null : body.getBytes(StandardCharsets.UTF_8));
        return JsonParser.parseString(answer).getAsJsonObject().getAsJsonObject("cart");
    }

    /** Quantity of a line (by SKU id, or offer id for an offer without options) in a shop cart. */
    static double lineQuantity(JsonObject cart, String sku) {
        for (com.google.gson.JsonElement e : cart.getAsJsonArray("offers")) {
            JsonObject line = e.getAsJsonObject();
            if (sku.equals(line.get("sku").getAsString())) return line.get("quantity").getAsDouble();
        }
        return 0;
    }

    /** What the shop lets one order take of a line: its stock, or the order limit when lower. */
    static int lineLimit(JsonObject cart, String sku) {
        for (com.google.gson.JsonElement e : cart.getAsJsonArray("offers")) {
            JsonObject line = e.getAsJsonObject();
            if (!sku.equals(line.get("sku").getAsString())) continue;
            double limit = line.get("catalog_quantity").getAsDouble();
            if (line.has("max_quantity")) limit = Math.min(limit, line.get("max_quantity").getAsDouble());
            return (int) limit;
        }
        throw new AssertionError("no line " + sku + " in " + cart);
    }

    private static View viewWithText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = viewWithText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
