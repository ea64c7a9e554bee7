/*
 * Tests the toolbar search. openSearch runs the search menu action and waits for SearchFragment;
 * type writes into the search view's edit text, and that text alone drives the results, with no
 * submit step. The tests check that category rows come before offer rows, that prices appear only
 * on offer rows, that a query with no match shows the not-found text and an empty list, and which
 * screen a tapped row opens.
 */
package com.ib.xmlshop.catalog;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ib.xmlshop.AppHost;
import com.ib.xmlshop.R;
import com.ib.xmlshop.activities.MainActivity;
import com.ib.xmlshop.fragments.offer.OfferDetailFragment;
import com.ib.xmlshop.fragments.offers.remote.OfferRemoteFragment;
import com.ib.xmlshop.fragments.search.SearchFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.ib.xmlshop.AppTestRunner;

import static com.ib.xmlshop.catalog.CatalogSteps.row;
import static com.ib.xmlshop.catalog.CatalogSteps.waitRows;
import static com.ib.xmlshop.AppHost.waitShown;
import static org.junit.Assert.assertEquals;

/** The toolbar search on api.search, its results and where they lead. */
@RunWith(AppTestRunner.class)
public class SearchTest {

    /**
     * performIdentifierAction runs the menu item's action as a tap would; flag 0 asks for no
     * special behaviour.
     */
    private static SearchFragment openSearch(MainActivity main) {
        main.getToolbar().getMenu().performIdentifierAction(R.id.action_search, 0);
        return waitShown(main, SearchFragment.class);
    }

    /**
     * Setting the text is enough to start a search, so callers wait on the results rather than
     * pressing a key.
     */
    private static void type(MainActivity main, String text) {
        ((EditText) main.getSearchView().findViewById(R.id.et_search)).setText(text);
    }

    @Test
    public void typedQueryListsMatchingCategoriesAndOffersAndAnOfferOpens() {
        MainActivity main = AppHost.startAtMain();
        SearchFragment search = openSearch(main);
        assertEquals(View.VISIBLE, main.getSearchView().getVisibility());
        type(main, "наушники");
        RecyclerView results = search.getView().findViewById(R.id.rv_search_results);
        // the category first, then the offers with their prices
        waitRows(results, R.id.offerCardTitle, "Наушники", "Наушники беспроводные", "Наушники проводные");
        View wired = row(results, R.id.offerCardTitle, "Наушники проводные");
        // Number formatting may use a no-break or a narrow no-break space as the group separator;
        // replaceAll turns both into plain spaces, so "1 290 ₽" compares the same whichever one is
        // used.
        assertEquals("1 290 ₽", ((TextView) wired.findViewById(R.id.offerCardPrice)).getText().toString().replaceAll("[\\u00a0\\u202f]", " "));
        // Category rows use the same card layout as offers, but with the price view GONE.
        assertEquals(View.GONE, row(results, R.id.offerCardTitle, "Наушники").findViewById(R.id.offerCardPrice).getVisibility());

        row(results, R.id.offerCardTitle, "Наушники проводные").performClick();
        assertEquals("107", waitShown(main, OfferDetailFragment.class).getArguments().getString("offerId"));
    }

    @Test
    public void categoryResultOpensItsOffersAndNoMatchSaysNotFound() {
        MainActivity main = AppHost.startAtMain();
        SearchFragment search = openSearch(main);
        type(main, "нет такого товара");
        View notFound = search.getView().findViewById(R.id.tv_not_found);
        // The not-found text appears asynchronously after typing, so its visibility is polled
        // before the empty adapter count is checked.
        AppHost.settleUntil(() -> notFound.getVisibility() == View.VISIBLE);
        RecyclerView results = search.getView().findViewById(R.id.rv_search_results);
        assertEquals(0, results.getAdapter().getItemCount());

        // A second query in the same fragment must hide the not-found text again; this is checked
        // only after the new rows appear.
        type(main, "куртки");
        waitRows(results, R.id.offerCardTitle, "Куртки");
        assertEquals(View.GONE, notFound.getVisibility());
        row(results, R.id.offerCardTitle, "Куртки").performClick();
        OfferRemoteFragment jackets = waitShown(main, OfferRemoteFragment.class);
        // The category result opens that category's offers with id 3 as a long argument.
        assertEquals(3L, jackets.getArguments().getLong("category"));
        waitRows(jackets.getView().findViewById(R.id.offerRecyclerView), R.id.offerCardTitle,
                "Куртка демисезонная", "Ветровка лёгкая");
    }
}
