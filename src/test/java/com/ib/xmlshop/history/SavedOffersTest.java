/*
 * Checks that offers the user marks as favourite, views or orders appear in the lists the drawer
 * opens, driving the started MainActivity as a user would. The favourites test marks an offer on
 * its screen and finds it in the favourites list with its name and price. It then unmarks the
 * offer from that list's card and checks that reopening the list shows the empty layout. The
 * history test places an order for IVAN through HistorySteps before the app starts, views a
 * different offer, logs in from the history screen and compares the viewed and ordered tabs of its
 * pager. A fixed AppHost.settle pause follows each tap before a list or view is read.
 */
package com.ib.xmlshop.history;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.ib.xmlshop.AppHost;
import com.ib.xmlshop.R;
import com.ib.xmlshop.activities.MainActivity;
import com.ib.xmlshop.fragments.history.HistoryFragment;
import com.ib.xmlshop.fragments.offer.OfferDetailFragment;
import com.ib.xmlshop.fragments.offers.FavoriteOffersFragment;
import com.ib.xmlshop.fragments.offers.OrderedOffersFragment;
import com.ib.xmlshop.fragments.offers.ViewedOffersFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.ib.xmlshop.AppTestRunner;

import java.util.List;

import static com.ib.xmlshop.history.HistorySteps.IVAN;
import static com.ib.xmlshop.history.HistorySteps.IVAN_PASSWORD;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The offers the app keeps on the device: favourites, and the viewed and ordered tabs of the history. */
@RunWith(AppTestRunner.class)
public class SavedOffersTest {

    @Test
    public void favouriteMarkedOnTheOfferScreenIsListedUntilUnmarked() {
        MainActivity main = AppHost.startAtMain();
        OfferDetailFragment offer = HistorySteps.openOfferFromHome(main, "Поло классическое");
        // The click on the offer screen's favourite button is what stores the offer; the drawer
        // list below reads it back.
        offer.getView().findViewById(R.id.offerFragmentFavoriteButton).performClick();

        AppHost.tapDrawer(main, R.id.nav_favorites);
        FavoriteOffersFragment favourites = AppHost.waitFor(main, FavoriteOffersFragment.class);
        RecyclerView list = main.findViewById(R.id.favoritesRecyclerView);
        AppHost.settle(300);
        // A count of exactly 1 holds only if no other favourite is stored when the test starts.
        assertEquals(1, list.getAdapter().getItemCount());
        // plainTexts of the first row gives its texts; the card must show the name and the price
        // in its "1 590 ₽/шт" form.
        List<String> texts = AppHost.plainTexts(list.getChildAt(0));
        assertTrue(texts.toString(), texts.contains("Поло классическое"));
        assertTrue(texts.toString(), texts.contains("1 590 ₽/шт"));

        // Unmarking from the card of the list itself, not from the offer screen, must empty the
        // adapter at once.
        list.getChildAt(0).findViewById(R.id.offerCardFavoriteButton).performClick();
        AppHost.settle(300);
        assertEquals(0, list.getAdapter().getItemCount());
        // Leaving and reopening favourites checks a fresh fragment: with nothing stored it shows
        // the empty layout and hides the list.
        main.onBackPressed();
        AppHost.settle(300);
        AppHost.tapDrawer(main, R.id.nav_favorites);
        AppHost.waitFor(main, FavoriteOffersFragment.class);
        assertEquals(View.VISIBLE, main.findViewById(R.id.favoritesEmptyLayout).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.favoritesRecyclerView).getVisibility());
    }

    @Test
    public void historyTabsShowTheViewedOffersAndTheOffersOfTheUsersOrders() {
        // The order is placed before the app starts, so it exists when IVAN logs in from the
        // history screen; the arguments go to HistorySteps as they stand.
        HistorySteps.placeOrder(IVAN, 2, 1, "", "109:3");
        MainActivity main = AppHost.startAtMain();
        // Opening the jacket's screen is what records it as viewed; back then returns to the home
        // screen.
        HistorySteps.openOfferFromHome(main, "Ветровка лёгкая");
        main.onBackPressed();
        AppHost.settle(300);

        AppHost.tapDrawer(main, R.id.nav_history);
        HistorySteps.loginFromHistory(main, IVAN, IVAN_PASSWORD);
        HistorySteps.orderList(main);
        ViewPager pager = main.findViewById(R.id.historyFragmentViewPager);
        // Page 2 is the viewed tab: the jacket opened above is there, and the ordered charger is
        // not.
        pager.setCurrentItem(2);
        AppHost.settle(300);
        List<String> viewed = AppHost.plainTexts(AppHost.waitFor(main, ViewedOffersFragment.class).getView());
        assertTrue(viewed.toString(), viewed.contains("Ветровка лёгкая"));
        assertFalse(viewed.toString(), viewed.contains("Зарядное устройство USB-C 20 Вт"));

        // The order list stored the ordered offers when it came; the tab reads them when it opens.
        main.onBackPressed();
        AppHost.settle(300);
        AppHost.tapDrawer(main, R.id.nav_history);
        AppHost.waitFor(main, HistoryFragment.class);
        ((ViewPager) main.findViewById(R.id.historyFragmentViewPager)).setCurrentItem(1);
        AppHost.settle(300);
        List<String> ordered = AppHost.plainTexts(AppHost.waitFor(main, OrderedOffersFragment.class).getView());
        assertTrue(ordered.toString(), ordered.contains("Зарядное устройство USB-C 20 Вт"));
        assertFalse(ordered.toString(), ordered.contains("Ветровка лёгкая"));
    }
}
