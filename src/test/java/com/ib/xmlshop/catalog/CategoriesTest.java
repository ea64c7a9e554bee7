/*
 * Walks the catalogue as a user would. From the drawer's category tree it expands a parent and
 * opens a leaf and then the parent's "all offers" list. It then opens the vendors row with one
 * vendor's offers and their sort, and finally the sale row. Every step waits through AppHost until
 * the screen and its counts settle before asserting. Back presses return through the same screens,
 * so each step depends on where the one before left the app.
 */
package com.ib.xmlshop.catalog;

import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ib.xmlshop.AppHost;
import com.ib.xmlshop.R;
import com.ib.xmlshop.activities.MainActivity;
import com.ib.xmlshop.fragments.categories.RemoteCategoriesFragment;
import com.ib.xmlshop.fragments.categories.VendorListFragment;
import com.ib.xmlshop.fragments.offer.OfferDetailFragment;
import com.ib.xmlshop.fragments.offers.SaleOffersFragment;
import com.ib.xmlshop.fragments.offers.local.OffersListFragment;
import com.ib.xmlshop.fragments.offers.remote.OfferRemoteFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.ib.xmlshop.AppTestRunner;

import java.util.List;

import static com.ib.xmlshop.catalog.CatalogSteps.row;
import static com.ib.xmlshop.catalog.CatalogSteps.rows;
import static com.ib.xmlshop.catalog.CatalogSteps.waitRows;
import static com.ib.xmlshop.AppHost.waitShown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Browsing the category tree of api.categories from the drawer down to a leaf's offers. */
@RunWith(AppTestRunner.class)
public class CategoriesTest {

    @Test
    public void drawerOpensTheCategoryTreeAndALeafOpensItsOffers() {
        MainActivity main = AppHost.startAtMain();
        RecyclerView tree = CatalogSteps.openCatalogue(main);
        // the roots in the server's sorting order; those with children are headers
        waitRows(tree, R.id.rootCategoryNameTextView, "Одежда", "Электроника");
        // row scrolls through the whole adapter and throws when nothing matches, so these calls
        // assert that the leaf roots use the plain name view rather than the header view.
        row(tree, R.id.categoryNameTextView, "Продукты");
        row(tree, R.id.categoryNameTextView, "Канцтовары");

        // a parent opens its children under an "all offers" row, each with its offer count
        row(tree, R.id.rootCategoryNameTextView, "Одежда").performClick();
        // Expanding adds three rows to the four roots: the "all offers" row, "Футболки" and
        // "Куртки".
        AppHost.settleUntil(() -> tree.getAdapter().getItemCount() == 7);
        assertEquals("3", ((TextView) row(tree, R.id.categoryNameTextView, "Футболки")
                .findViewById(R.id.categoryCountTextView)).getText().toString());
        // The parent row counts its whole subtree: 5 is also the size the "all offers" list
        // reaches below, against 3 for the t-shirts alone.
        assertEquals("5", ((TextView) row(tree, R.id.categoryNameTextView, "Все товары раздела")
                .findViewById(R.id.categoryCountTextView)).getText().toString());

        // a leaf opens its offers, titled with its name
        row(tree, R.id.categoryNameTextView, "Куртки").performClick();
        OfferRemoteFragment jackets = waitShown(main, OfferRemoteFragment.class);
        waitRows(jackets.getView().findViewById(R.id.offerRecyclerView), R.id.offerCardTitle,
                "Куртка демисезонная", "Ветровка лёгкая");
        // The toolbar title is the leaf's name while its offers are shown.
        assertEquals("Куртки", main.getToolbar().getTitle().toString());
        main.onBackPressed();

        // "all offers" of a parent lists the offers of its whole subtree
        RecyclerView back = waitShown(main, RemoteCategoriesFragment.class).getView().findViewById(R.id.categoryRecyclerView);
        // The tree is read from the newly shown view, and it comes back still expanded, so the
        // seven rows return without tapping "Одежда" again.
        AppHost.settleUntil(() -> back.getAdapter().getItemCount() == 7);
        row(back, R.id.categoryNameTextView, "Все товары раздела").performClick();
        OfferRemoteFragment clothes = waitShown(main, OfferRemoteFragment.class);
        RecyclerView clothesList = clothes.getView().findViewById(R.id.offerRecyclerView);
        AppHost.settleUntil(() -> clothesList.getAdapter().getItemCount() == 5);
        main.onBackPressed();

        // the extra rows: vendors and sale offers of the offers seen so far
        waitShown(main, RemoteCategoriesFragment.class).getView().findViewById(R.id.rl_vendors).performClick();
        RecyclerView vendors = waitShown(main, VendorListFragment.class).getView().findViewById(R.id.rv_vendors_list);
        AppHost.settleUntil(() -> vendors.getChildCount() > 0);
        List<String> vendorTexts = AppHost.shownTexts(vendors);
        // Vendors are checked only by presence among the shown texts, not by order.
        assertTrue(vendorTexts.toString(), vendorTexts.containsAll(List.of("Nordic", "UrbanLine")));
        // a vendor opens its offers
        row(vendors, R.id.tv_vendor_item_name, "Nordic").performClick();
        RecyclerView nordic = waitShown(main, OffersListFragment.class).getView().findViewById(R.id.offerRecyclerView);
        // The adapter can still be null when the screen first appears, hence the null check before
        // counting.
        AppHost.settleUntil(() -> nordic.getAdapter() != null && nordic.getAdapter().getItemCount() == 3);
        for (String offer : List.of("Футболка хлопковая", "Поло классическое", "Ветровка лёгкая")) {
            row(nordic, R.id.offerCardTitle, offer);
        }
        // a sort picked in the list stays picked after an offer is opened and closed
        ((Spinner) AppHost.shownFragment(main).getView().findViewById(R.id.offerListSortSpinner)).setSelection(5);
        // Index 5 of the spinner is "По названию", as the later check on its selected item shows;
        // sorted by name, "Ветровка" comes before "Поло".
        waitRows(nordic, R.id.offerCardTitle, "Ветровка лёгкая", "Поло классическое");
        row(nordic, R.id.offerCardTitle, "Поло классическое").performClick();
        waitShown(main, OfferDetailFragment.class);
        main.onBackPressed();
        View sorted = waitShown(main, OffersListFragment.class).getView();
        // A fixed settle lets the restored screen load again before the spinner and rows are read;
        // both must match what they were before the offer was opened.
        AppHost.settle(1000);
        assertEquals("По названию", ((Spinner) sorted.findViewById(R.id.offerListSortSpinner)).getSelectedItem());
        assertEquals(List.of("Ветровка лёгкая", "Поло классическое"),
                rows(sorted.findViewById(R.id.offerRecyclerView), R.id.offerCardTitle).subList(0, 2));
        // Two back presses go through the vendor list to the tree, where the sale row is.
        main.onBackPressed();
        waitShown(main, VendorListFragment.class);
        main.onBackPressed();
        waitShown(main, RemoteCategoriesFragment.class).getView().findViewById(R.id.rl_sale).performClick();
        SaleOffersFragment sale = waitShown(main, SaleOffersFragment.class);
        RecyclerView saleList = sale.getView().findViewById(R.id.saleOffersRecyclerView);
        AppHost.settleUntil(() -> saleList.getChildCount() > 0);
        // the biggest discount first: the jacket (-20%) is behind the t-shirt (-23%)
        assertEquals("Футболка хлопковая", rows(saleList, R.id.offerCardTitle).get(0));
    }
}
