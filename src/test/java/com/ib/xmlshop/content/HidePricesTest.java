/*
 * Checks the drawer's hide-prices switch end to end: the PrefManager preference, the switch's
 * checked state, and the prices on home cards, a category list, a news item's linked offers and
 * the offer screen. Toggling rebuilds the home screen, so the test keeps the MainFragment shown
 * before the tap and waits until shownFragment is a different instance before reading texts again
 * through homeTexts. Tapping the switch again on home brings the prices back.
 */
package com.ib.xmlshop.content;

import android.view.View;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.ib.xmlshop.AppHost;
import com.ib.xmlshop.R;
import com.ib.xmlshop.activities.MainActivity;
import com.ib.xmlshop.data.providers.PrefManager;
import com.ib.xmlshop.fragments.MainFragment;
import com.ib.xmlshop.fragments.banners.fragments.TitleFragment;
import com.ib.xmlshop.fragments.banners.fragments.fixedbanners.FourFixedBannersDisplayFragment;
import com.ib.xmlshop.fragments.news.NewsDetailFragment;
import com.ib.xmlshop.fragments.news.NewsListFragment;
import com.ib.xmlshop.fragments.offer.OfferDetailFragment;
import com.ib.xmlshop.fragments.offers.remote.OfferRemoteFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.ib.xmlshop.AppTestRunner;

import java.util.List;

import static com.ib.xmlshop.content.ContentSteps.row;
import static com.ib.xmlshop.content.ContentSteps.startAtHome;
import static com.ib.xmlshop.AppHost.plainTexts;
import static com.ib.xmlshop.AppHost.waitShown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The drawer's hide-prices switch hides the prices of the lists and the offer screen. */
@RunWith(AppTestRunner.class)
public class HidePricesTest {

    /**
     * The TitleFragment is looked up inside the poll rather than once, because a rebuild replaces
     * it; the wait ends when the new home shows "Футболка хлопковая".
     */
    private static List<String> homeTexts(MainActivity main) {
        AppHost.settleUntil(() -> {
            TitleFragment home = AppHost.findFragment(main, TitleFragment.class);
            return home != null && home.getView() != null
                    && AppHost.shownTexts(home.getView()).contains("Футболка хлопковая");
        });
        // The fragment is found again after the wait for the same reason, and plainTexts of its
        // view is returned.
        return plainTexts(AppHost.findFragment(main, TitleFragment.class).getView());
    }

    /**
     * Reads the SwitchCompat inside the drawer item's action view; its checked state is compared
     * with the preference after each tap.
     */
    private static boolean switchOn(MainActivity main) {
        NavigationView drawer = main.findViewById(R.id.nav_view);
        SwitchCompat toggle = drawer.getMenu().findItem(R.id.nav_hide_prices).getActionView()
                .findViewById(R.id.navigationDrawerSwitch);
        return toggle.isChecked();
    }

    @Test
    public void hidePricesSwitchHidesAndRestoresPricesInListsAndOnTheOfferScreen() {
        MainActivity main = startAtHome();
        List<String> shown = homeTexts(main);
        assertTrue(shown.toString(), shown.containsAll(List.of("990 ₽/шт", "850 ₽/шт", "Оптовая цена")));
        // Baseline before any tap: prices and the wholesale label are shown and the switch is off.
        assertFalse(switchOn(main));

        // Captured before the tap so that the identity comparison below can detect the rebuilt
        // screen.
        MainFragment before = waitShown(main, MainFragment.class);
        AppHost.tapDrawer(main, R.id.nav_hide_prices);
        // The preference is checked right after the tap, with no wait.
        assertTrue(PrefManager.getHidePrices());
        assertTrue(switchOn(main));
        // the home screen is rebuilt without prices
        AppHost.settleUntil(() -> AppHost.shownFragment(main) != before);
        List<String> hidden = homeTexts(main);
        assertFalse(hidden.toString(), hidden.contains("990 ₽/шт"));
        assertFalse(hidden.toString(), hidden.contains("5 990 ₽/шт"));
        // the second (wholesale) price and its name go too, on the home cards and a category's list
        assertFalse(hidden.toString(), hidden.contains("850 ₽/шт") || hidden.contains("Оптовая цена"));
        // iv_banner1 is the group banner that opens the T-shirt category; the card is polled
        // because the list loads after the fragment appears.
        AppHost.findFragment(main, FourFixedBannersDisplayFragment.class).getView().findViewById(R.id.iv_banner1).performClick();
        RecyclerView tshirts = waitShown(main, OfferRemoteFragment.class).getView().findViewById(R.id.offerRecyclerView);
        AppHost.settleUntil(() -> AppHost.offerCard(tshirts, "Футболка хлопковая") != null);
        List<String> card = plainTexts(AppHost.offerCard(tshirts, "Футболка хлопковая"));
        assertFalse(card.toString(), card.contains("990 ₽/шт") || card.contains("850 ₽/шт") || card.contains("Оптовая цена"));

        // the offers linked from a news item and the offer screen
        AppHost.tapDrawer(main, R.id.nav_news);
        RecyclerView news = waitShown(main, NewsListFragment.class).getView().findViewById(R.id.rv_news);
        // Row 0 is the newest news item, whose links include the cotton T-shirt.
        row(news, 0).performClick();
        RecyclerView linked = waitShown(main, NewsDetailFragment.class).getView().findViewById(R.id.rv_news_links_list);
        List<String> offer = plainTexts(row(linked, 0));
        assertTrue(offer.toString(), offer.contains("Футболка хлопковая"));
        // Linked-offer rows show prices as "990 ₽" without "/шт", so that is the form checked
        // here.
        assertFalse(offer.toString(), offer.contains("990 ₽"));
        row(linked, 0).performClick();
        OfferDetailFragment screen = waitShown(main, OfferDetailFragment.class);
        // The content container becomes visible only after the offer loads; waiting for it keeps
        // the GONE check of the price container from passing on an empty screen.
        AppHost.settleUntil(() -> screen.getView().findViewById(R.id.offerFragmentContent).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, screen.getView().findViewById(R.id.offerFragmentPriceContainer).getVisibility());

        // switched off again on the home screen, the prices come back
        AppHost.tapDrawer(main, R.id.nav_main);
        MainFragment home = waitShown(main, MainFragment.class);
        AppHost.tapDrawer(main, R.id.nav_hide_prices);
        assertFalse(PrefManager.getHidePrices());
        AppHost.settleUntil(() -> AppHost.shownFragment(main) != home);
        shown = homeTexts(main);
        assertTrue(shown.toString(), shown.contains("990 ₽/шт"));
    }
}
