/*
 * Checks the filter screen that an offer list's filter button opens: what it shows for a category,
 * the count its show button previews as choices change, and the list it reloads. Two helpers open
 * the t-shirt list from the home banner and its filter screen, and waitCount polls the show button
 * until its text and enabled state match a count. Within a test the choices build on each other,
 * so each expected count assumes the earlier choices are still set.
 */
package com.ib.xmlshop.catalog;

import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.ib.xmlshop.AppHost;
import com.ib.xmlshop.R;
import com.ib.xmlshop.activities.MainActivity;
import com.ib.xmlshop.fragments.banners.fragments.TitleFragment;
import com.ib.xmlshop.fragments.banners.fragments.fixedbanners.FourFixedBannersDisplayFragment;
import com.ib.xmlshop.fragments.filters.FiltersApiFragment;
import com.ib.xmlshop.fragments.offers.remote.OfferRemoteFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.ib.xmlshop.AppTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static com.ib.xmlshop.catalog.CatalogSteps.row;
import static com.ib.xmlshop.catalog.CatalogSteps.waitRows;
import static com.ib.xmlshop.AppHost.waitShown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The filter screen of a category (api.filters), its count preview and the filtered list. */
@RunWith(AppTestRunner.class)
public class FiltersTest {

    /** Opens "Футболки" (990, 1190 and 1590 ₽) from the home screen's first fixed banner. */
    private static OfferRemoteFragment openTshirts(MainActivity main) {
        TitleFragment home = AppHost.findFragment(main, TitleFragment.class);
        // The banner fragment and its view may not exist yet, so both are awaited before the first
        // banner is tapped.
        AppHost.settleUntil(() -> AppHost.findFragment(main, FourFixedBannersDisplayFragment.class) != null
                && AppHost.findFragment(main, FourFixedBannersDisplayFragment.class).getView() != null);
        AppHost.findFragment(main, FourFixedBannersDisplayFragment.class).getView()
                .findViewById(R.id.iv_banner1).performClick();
        OfferRemoteFragment list = waitShown(main, OfferRemoteFragment.class);
        // Three offers mean the whole category is in the list before its filter screen is opened.
        AppHost.settleUntil(() -> ((RecyclerView) list.getView().findViewById(R.id.offerRecyclerView))
                .getAdapter().getItemCount() == 3);
        return list;
    }

    private static FiltersApiFragment openFilters(MainActivity main, OfferRemoteFragment list) {
        list.getView().findViewById(R.id.offerListFilterImageButton).performClick();
        FiltersApiFragment filters = waitShown(main, FiltersApiFragment.class);
        // The filter screen is only read once its content layout is visible.
        AppHost.settleUntil(() -> filters.getView().findViewById(R.id.layout_content).getVisibility() == View.VISIBLE);
        return filters;
    }

    private static void waitCount(FiltersApiFragment filters, int count) {
        Button show = filters.getView().findViewById(R.id.buttonShow);
        // The button reads "Показать (n)" and must be enabled exactly when n > 0, so waiting on
        // both checks that a count of 0 also disables it.
        AppHost.settleUntil(() -> show.getText().toString().equals("Показать (" + count + ")")
                && show.isEnabled() == count > 0);
    }

    @Test
    public void filtersPreviewTheCountAndShowReloadsTheListFiltered() {
        MainActivity main = AppHost.startAtMain();
        FiltersApiFragment filters = openFilters(main, openTshirts(main));
        List<String> texts = AppHost.shownTexts(filters.getView());
        // the category's price range, sales notes and properties
        assertTrue(texts.toString(), texts.containsAll(List.of("990.0", "1590.0", "Бренд", "Материал")));
        // The sales note is searched in the joined texts, so it also matches when it is part of a
        // longer text.
        assertTrue(texts.toString(), String.join("|", texts).contains("Хит"));
        waitCount(filters, 3);

        ((EditText) filters.getView().findViewById(R.id.max_price)).setText("1200");
        // Of 990, 1190 and 1590, an upper price of 1200 leaves two offers.
        waitCount(filters, 2);

        // the brand row opens a choice of the category's brands
        ViewGroup properties = filters.getView().findViewById(R.id.ll_filters);
        // The brand is expected as the first property row.
        View brand = properties.getChildAt(0);
        assertEquals("Бренд", ((TextView) brand.findViewById(R.id.tv_filter_title)).getText().toString());
        brand.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        RecyclerView values = dialog.findViewById(R.id.rv_type_list);
        // The choice dialog's list is awaited until it shows two brand rows before one is ticked.
        AppHost.settleUntil(() -> values.getChildCount() == 2);
        row(values, R.id.cb_type_element, "Nordic").findViewById(R.id.cb_type_element).performClick();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.settleUntil(() -> !dialog.isShowing());
        // The row title gains the number of chosen values, and its description lists them.
        assertEquals("Бренд (1)", ((TextView) brand.findViewById(R.id.tv_filter_title)).getText().toString());
        assertEquals("Nordic", ((TextView) brand.findViewById(R.id.tv_filter_description)).getText().toString());
        // Only one of the two offers under 1200 is by Nordic, so the preview drops to 1.
        waitCount(filters, 1);

        filters.getView().findViewById(R.id.buttonShow).performClick();
        OfferRemoteFragment filtered = waitShown(main, OfferRemoteFragment.class);
        RecyclerView list = filtered.getView().findViewById(R.id.offerRecyclerView);
        // The list opened by "show" is read through the newly shown fragment; only the offer
        // matching both filters remains.
        AppHost.settleUntil(() -> list.getAdapter().getItemCount() == 1);
        waitRows(list, R.id.offerCardTitle, "Футболка хлопковая");
        // two filters are on: the upper price and the brand
        assertEquals("2", ((TextView) filtered.getView().findViewById(R.id.tv_filter_counter)).getText().toString());
    }

    @Test
    public void filtersOfASectionsAllOffersItemAreThoseOfTheSection() {
        MainActivity main = AppHost.startAtMain();
        RecyclerView tree = CatalogSteps.openCatalogue(main);
        row(tree, R.id.rootCategoryNameTextView, "Одежда").performClick();
        AppHost.settleUntil(() -> tree.getAdapter().getItemCount() == 7);
        row(tree, R.id.categoryNameTextView, "Все товары раздела").performClick();
        OfferRemoteFragment clothes = waitShown(main, OfferRemoteFragment.class);
        AppHost.settleUntil(() -> ((RecyclerView) clothes.getView().findViewById(R.id.offerRecyclerView))
                .getAdapter().getItemCount() == 5);

        FiltersApiFragment filters = openFilters(main, clothes);
        List<String> texts = AppHost.shownTexts(filters.getView());
        // The section's price range spans its whole subtree, up to 5990, not only the t-shirts'
        // 1590.
        assertTrue(texts.toString(), texts.containsAll(List.of("990.0", "5990.0", "Бренд")));
        // With nothing chosen, the preview equals the section's 5 offers.
        waitCount(filters, 5);
    }

    @Test
    public void choicesSurviveReopeningResetClearsThemAndNoMatchDisablesShow() {
        MainActivity main = AppHost.startAtMain();
        FiltersApiFragment filters = openFilters(main, openTshirts(main));
        // The first sales-note checkbox; ticking it alone leaves one t-shirt.
        CheckBox hit = (CheckBox) ((ViewGroup) filters.getView().findViewById(R.id.salesnotes)).getChildAt(0);
        hit.performClick();
        waitCount(filters, 1);
        filters.getView().findViewById(R.id.buttonShow).performClick();
        // The filtered list is a new fragment, so it is read through shownFragment on each poll
        // rather than through a kept reference.
        AppHost.settleUntil(() -> AppHost.shownFragment(main) instanceof OfferRemoteFragment
                && AppHost.shownFragment(main) != null && AppHost.shownFragment(main).getView() != null
                && ((RecyclerView) AppHost.shownFragment(main).getView().findViewById(R.id.offerRecyclerView))
                        .getAdapter().getItemCount() == 1);

        // the filtered list hands its choices back to the filter screen
        FiltersApiFragment again = openFilters(main, (OfferRemoteFragment) AppHost.shownFragment(main));
        CheckBox hitAgain = (CheckBox) ((ViewGroup) again.getView().findViewById(R.id.salesnotes)).getChildAt(0);
        assertTrue(hitAgain.isChecked());
        // On reopening, the preview already counts the kept choice.
        waitCount(again, 1);

        // reset clears every choice
        again.getView().findViewById(R.id.buttonClear).performClick();
        assertFalse(hitAgain.isChecked());
        // With every choice cleared, the count is back to all 3 t-shirts.
        waitCount(again, 3);

        // only discounted offers: 990 (was 1290) and 1590 (was 1990)
        ((SwitchCompat) again.getView().findViewById(R.id.switch_sale)).performClick();
        waitCount(again, 2);

        // an upper price below every offer finds nothing, and "show" is disabled
        ((EditText) again.getView().findViewById(R.id.max_price)).setText("500");
        // A count of 0 also makes waitCount wait for the button to be disabled.
        waitCount(again, 0);
    }
}
