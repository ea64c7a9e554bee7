/*
 * Opens "Канцтовары", a leaf with 26 offers, and checks paging, sorting and the layout switch on
 * that one list. It first waits for the view model to hold the first sort type, so the later
 * checks start from a list that has settled. Changing the sort reloads from page 1. The layout
 * checks then run on the sorted list, and the order must still hold after the full layout cycle.
 */
package com.ib.xmlshop.catalog;

import android.widget.Spinner;

import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ib.xmlshop.AppHost;
import com.ib.xmlshop.R;
import com.ib.xmlshop.activities.MainActivity;
import com.ib.xmlshop.fragments.offers.remote.OfferRemoteFragment;
import com.ib.xmlshop.fragments.offers.remote.OfferRemoteViewModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.ib.xmlshop.AppTestRunner;

import static com.ib.xmlshop.catalog.CatalogSteps.row;
import static com.ib.xmlshop.catalog.CatalogSteps.rows;
import static com.ib.xmlshop.catalog.CatalogSteps.waitRows;
import static com.ib.xmlshop.AppHost.waitShown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** A category's offers in pages of 24, sorted by the settings' sort types, as a list or a grid. */
@RunWith(AppTestRunner.class)
public class CategoryOffersTest {

    @Test
    public void categoryOffersPageAsTheListScrollsSortAndSwitchLayout() {
        MainActivity main = AppHost.startAtMain();
        RecyclerView tree = CatalogSteps.openCatalogue(main);
        // 26 offers: one page of 24 and a second of 2
        row(tree, R.id.categoryNameTextView, "Канцтовары").performClick();
        OfferRemoteFragment screen = waitShown(main, OfferRemoteFragment.class);
        RecyclerView list = screen.getView().findViewById(R.id.offerRecyclerView);
        // the spinner's first selection reloads page 1 with the first sort type; wait for that
        OfferRemoteViewModel model = ViewModelProviders.of(screen).get(OfferRemoteViewModel.class);
        AppHost.settleUntil(() -> "recommend".equals(model.orderBy) && list.getAdapter().getItemCount() == 26);
        // With the first sort type the notebooks start in number order, №1 then №2.
        waitRows(list, R.id.offerCardTitle, "Тетрадь №1", "Тетрадь №2");

        // scrolling to the end loads the second page
        list.scrollToPosition(25);
        // Position 25 is the last of 26 (0 to 25); №26 is on the second page, so its title showing
        // means that page was loaded.
        AppHost.settleUntil(() -> rows(list, R.id.offerCardTitle).contains("Тетрадь №26"));
        assertTrue(rows(list, R.id.offerCardTitle).contains("Тетрадь №25"));

        // the spinner offers the settings' sort types; "price descending" reloads from page 1
        Spinner sort = screen.getView().findViewById(R.id.offerListSortSpinner);
        // Six sort types; the fifth one, at index 4, is price descending.
        assertEquals(6, sort.getAdapter().getCount());
        assertEquals("По убыванию цены", sort.getAdapter().getItem(4));
        sort.setSelection(4);
        list.scrollToPosition(0);
        // The list was left at its end, so it is scrolled back to the top, where descending price
        // puts №26 above №25.
        waitRows(list, R.id.offerCardTitle, "Тетрадь №26", "Тетрадь №25");
        list.scrollToPosition(25);
        // The second page under the new sort holds №1, the last notebook in this order.
        AppHost.settleUntil(() -> rows(list, R.id.offerCardTitle).contains("Тетрадь №1"));

        // the switch button cycles grid -> list -> one column -> grid
        assertTrue(list.getLayoutManager() instanceof GridLayoutManager);
        int columns = ((GridLayoutManager) list.getLayoutManager()).getSpanCount();
        assertTrue(columns > 1);
        screen.getView().findViewById(R.id.offerListChangeViewImageButton).performClick();
        AppHost.settle(300);
        assertFalse(list.getLayoutManager() instanceof GridLayoutManager);
        // GridLayoutManager extends LinearLayoutManager, so only both checks together tell the
        // plain list from a grid.
        assertTrue(list.getLayoutManager() instanceof LinearLayoutManager);
        list.scrollToPosition(0);
        waitRows(list, R.id.offerCardTitle, "Тетрадь №26", "Тетрадь №25");
        screen.getView().findViewById(R.id.offerListChangeViewImageButton).performClick();
        AppHost.settle(300);
        // The third mode is a grid again, with a single column.
        assertEquals(1, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());
        screen.getView().findViewById(R.id.offerListChangeViewImageButton).performClick();
        AppHost.settle(300);
        // The cycle ends on the grid with the starting column count, and the sorted order survives
        // all three switches.
        assertEquals(columns, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());
        waitRows(list, R.id.offerCardTitle, "Тетрадь №26", "Тетрадь №25");
    }
}
