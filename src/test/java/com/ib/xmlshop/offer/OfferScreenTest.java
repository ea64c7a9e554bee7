/*
 * Drives the offer screen inside the started MainActivity, making taps as a user makes them, and
 * checks what it shows and what it sends. Each test reaches an offer through openFromHome,
 * awaitOffer or the category tree. Views are read with text, shownPicture and loadedHtml, and
 * options are picked with optionRow, tile, tap and tapTile. Cart checks ask the shop server over
 * HTTP through serverCart and search the returned JSON text. Waits go through AppHost.settle and
 * settleUntil, so a check reads the screen only after its condition holds or the pause ends.
 */
package com.ib.xmlshop.offer;

import android.content.DialogInterface;
import android.content.Intent;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.ib.xmlshop.AppHost;
import com.ib.xmlshop.AppTestRunner;
import com.ib.xmlshop.R;
import com.ib.xmlshop.activities.MainActivity;
import com.ib.xmlshop.data.providers.PrefManager;
import com.ib.xmlshop.data.repositories.OfferRepository;
import com.ib.xmlshop.fragments.banners.fragments.TitleFragment;
import com.ib.xmlshop.fragments.categories.RemoteCategoriesFragment;
import com.ib.xmlshop.fragments.offer.ImageFragment;
import com.ib.xmlshop.fragments.offer.ImagesGalleryFragment;
import com.ib.xmlshop.fragments.offer.OfferDetailFragment;
import com.ib.xmlshop.fragments.offer.PictureFragment;
import com.ib.xmlshop.fragments.offer.options.OfferOptionSelectorView;
import com.ib.xmlshop.fragments.showcase.DisplayGroupingFragment;
import com.ib.xmlshop.fragments.showcase.DisplayItemsFragment;
import com.ib.xmlshop.fragments.showcase.DisplayWebViewFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import standin.ShopServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The offer screen, opened as a user opens it: a tap on an offer card of the home
 * showcase, then taps on the screen itself. What it shows comes from stubs/server/shop.json.
 */
@RunWith(AppTestRunner.class)
public class OfferScreenTest {

    @Test
    public void showsNamePricesSalesNotesAndDescriptionAndRecordsTheOfferAsViewed() {
        MainActivity main = AppHost.startAtMain();
        // openFromHome returns only once the screen shows this name and its progress bar is GONE,
        // so the texts below are already filled in.
        View offer = openFromHome(main, "Футболка хлопковая");

        assertEquals("Футболка хлопковая", text(offer, R.id.offerFragmentName));
        assertEquals("Хит", text(offer, R.id.offerFragmentSalesNotes));
        // arPrice: the retail price with its old price, then the wholesale price type
        assertEquals("990 ₽/шт", text(offer, R.id.offerFragmentPrice));
        assertEquals("1 290 ₽", text(offer, R.id.offerFragmentOldPrice));
        assertEquals("Розничная цена", text(offer, R.id.offerFragmentFirstPriceDescription));
        assertEquals("850 ₽/шт", text(offer, R.id.offerFragmentSecondPrice));
        assertEquals("Оптовая цена", text(offer, R.id.offerFragmentSecondPriceDescription));
        // The description is put into a WebView; loadedHtml reads what was last loaded into it,
        // decoding it when it is Base64.
        assertTrue(loadedHtml(offer.findViewById(R.id.offerFragmentDescription)).contains("Плотная футболка из 100% хлопка"));
        // SKU options take the place of the older option lists, whose sections stay hidden
        assertEquals(View.GONE, offer.findViewById(R.id.offerFragmentAdditionsContainer).getVisibility());
        // Opening the screen alone must store offer 101 among the viewed offers, which the
        // repository returns by its id.
        assertNotNull(OfferRepository.getViewedByOfferId("101"));
    }

    @Test
    public void choosingOptionsSelectsTheSkuWhosePriceStockAndPicturesTheScreenShows() {
        MainActivity main = AppHost.startAtMain();
        View offer = openFromHome(main, "Куртка демисезонная");
        // Option rows are taken by position: in this offer's data, row 0 is colour and row 1 is
        // size.
        ViewGroup colours = optionRow(offer, 0);
        ViewGroup sizes = optionRow(offer, 1);
        assertEquals("Цвет", text(colours, R.id.tv_feature_title));
        // black is chosen first (the first colour of the SKUs) and its picture shown
        assertTrue(shownPicture(main).endsWith("/img/sku/10401.png"));

        // black L is SKU 10402, 2 in stock
        tap(sizes, "L");
        // Stock and price both come from the chosen SKU, so they change only once colour and size
        // name one SKU.
        assertEquals("В наличии 2 шт", text(offer, R.id.offerFragmentStock));
        assertEquals("5 990 ₽/шт", text(offer, R.id.offerFragmentPrice));

        // blue: L costs 6290 instead of 7490 and 4 are in stock; blue XL is sold out
        tapTile(colours, 1);
        ViewGroup blueSizes = optionRow(offer, 1);
        // A sold-out combination is drawn with alpha 0.15 (within 0.01); tapping it must leave the
        // stock text unchanged, so it selects no SKU.
        assertEquals(0.15f, tile(blueSizes, "XL").getAlpha(), 0.01f);
        String stockBefore = text(offer, R.id.offerFragmentStock);
        tap(blueSizes, "XL");
        assertEquals(stockBefore, text(offer, R.id.offerFragmentStock));
        // Choosing blue reloads the size row, which is why blueSizes is looked up again after
        // tapTile instead of reusing sizes.
        tap(blueSizes, "L");
        assertEquals("В наличии 4 шт", text(offer, R.id.offerFragmentStock));
        assertEquals("6 290 ₽/шт", text(offer, R.id.offerFragmentPrice));
        assertEquals("7 490 ₽", text(offer, R.id.offerFragmentOldPrice));
        // The picture follows the SKU as well: blue L shows the picture of SKU 10403.
        assertTrue(shownPicture(main).endsWith("/img/sku/10403.png"));
    }

    @Test
    public void addsTheChosenSkuToTheCartOnlyOnceASizeIsChosen() throws Exception {
        MainActivity main = AppHost.startAtMain();
        View offer = openFromHome(main, "Футболка хлопковая");
        View cartButton = offer.findViewById(R.id.offerFragmentCartButton);
        View addButton = cartButton.findViewById(R.id.tv_add_cart);

        // The first tap meets the login suggestion; only the second reaches the size check, which
        // shows a toast and leaves offer 101 out of the server cart.
        addButton.performClick();
        dismissLoginSuggestion();
        addButton.performClick();
        AppHost.settle(1000);
        assertEquals("Выберите размер", ShadowToast.getTextOfLatestToast());
        assertFalse(serverCart().contains("\"id\":\"101\""));

        // white is chosen first; white M is SKU 10101
        tap(optionRow(offer, 1), "M");
        addButton.performClick();
        // The counter on the cart button reaching "1" is the sign the add went through, and only
        // then is the server cart fetched.
        AppHost.settleUntil(() -> "1".equals(text(cartButton, R.id.tv_count_value)));
        String cart = serverCart();
        assertTrue(cart, cart.contains("\"sku\":\"10101\""));
    }

    @Test
    public void theCartButtonOfAShowcaseCardAsksForTheOptionOnTheOfferScreenFirst() throws Exception {
        MainActivity main = AppHost.startAtMain();
        TitleFragment home = AppHost.findFragment(main, TitleFragment.class);
        AppHost.settleUntil(() -> AppHost.offerCard(home.getView(), "Наушники беспроводные") != null);
        View cardButton = AppHost.offerCard(home.getView(), "Наушники беспроводные").findViewById(R.id.tv_add_cart);
        // As on the offer screen, the first tap on the card's button meets the login suggestion;
        // the second opens the offer screen instead of adding, because the offer needs an option.
        cardButton.performClick();
        dismissLoginSuggestion();
        cardButton.performClick();
        awaitOffer(main, "Наушники беспроводные");

        // The option sheet shows as a BottomSheetDialog; its add button refuses with "Выберите
        // цвет" until a colour tile is tapped.
        AppHost.settleUntil(() -> ShadowDialog.getLatestDialog() instanceof BottomSheetDialog);
        View sheet = ShadowDialog.getLatestDialog().findViewById(R.id.option_selector);
        View add = ShadowDialog.getLatestDialog().findViewById(R.id.btn_option_add_to_cart);
        add.performClick();
        assertEquals("Выберите цвет", ShadowToast.getTextOfLatestToast());
        // the second colour of the SKUs is black, SKU 10602
        tapTile(optionRow(sheet, 0), 1);
        add.performClick();
        // After the sheet adds, the counter on the offer screen's own cart button is watched, not
        // a control of the sheet.
        View cartButton = AppHost.shownFragment(main).getView().findViewById(R.id.offerFragmentCartButton);
        AppHost.settleUntil(() -> "1".equals(text(cartButton, R.id.tv_count_value)));
        String cart = serverCart();
        assertTrue(cart, cart.contains("\"sku\":\"10602\""));
    }

    @Test
    public void anUnavailableOfferShowsItsStatusAndCannotBeAdded() throws Exception {
        MainActivity main = AppHost.startAtMain();
        // The sold-out offer is reached through the drawer's category tree; each level is waited
        // for before its row is looked up, and categoryRow returns null until the row exists.
        AppHost.tapDrawer(main, R.id.nav_category);
        AppHost.settleUntil(() -> AppHost.shownFragment(main) instanceof RemoteCategoriesFragment);
        RecyclerView tree = AppHost.shownFragment(main).getView().findViewById(R.id.categoryRecyclerView);
        AppHost.settleUntil(() -> categoryRow(tree, "Электроника") != null);
        categoryRow(tree, "Электроника").performClick();
        AppHost.settleUntil(() -> categoryRow(tree, "Все товары раздела") != null);
        categoryRow(tree, "Все товары раздела").performClick();
        AppHost.settleUntil(() -> AppHost.shownFragment(main).getView().findViewById(R.id.offerRecyclerView) != null);
        RecyclerView offers = AppHost.shownFragment(main).getView().findViewById(R.id.offerRecyclerView);
        listRow(offers, "Наушники спортивные").performClick();
        View offer = awaitOffer(main, "Наушники спортивные");

        View cartButton = offer.findViewById(R.id.offerFragmentCartButton);
        // The add button's own text becomes the status; clicking it anyway and pausing a second
        // must leave offer 108 out of the server cart.
        assertEquals("Нет в наличии", text(cartButton, R.id.tv_add_cart));
        assertTrue(text(offer, R.id.offerFragmentProductStatus).endsWith("Нет в наличии"));
        cartButton.findViewById(R.id.tv_add_cart).performClick();
        AppHost.settle(1000);
        assertFalse(serverCart().contains("\"id\":\"108\""));
    }

    @Test
    public void aTapOnThePictureOpensTheFullScreenGallery() {
        MainActivity main = AppHost.startAtMain();
        openFromHome(main, "Футболка хлопковая");
        String picture = shownPicture(main);
        assertTrue(picture.endsWith("/img/sku/10101.png"));

        // The image of the pager's ImageFragment opens the gallery, which must hold one page whose
        // picture URL equals the one the offer screen showed.
        AppHost.findFragment(main, ImageFragment.class).getView().findViewById(R.id.imageFragmentImageView).performClick();
        AppHost.settleUntil(() -> AppHost.shownFragment(main) instanceof ImagesGalleryFragment);
        AppHost.settle(500);
        ViewPager gallery = AppHost.shownFragment(main).getView().findViewById(R.id.gallery_images);
        assertEquals(1, gallery.getAdapter().getCount());
        PictureFragment page = AppHost.findFragment(main, PictureFragment.class);
        assertEquals(picture, page.getArguments().getString("KEY_PICTURE_URL"));

        // Back from the gallery must return to the offer screen rather than leaving it.
        main.onBackPressed();
        AppHost.settleUntil(() -> AppHost.shownFragment(main) instanceof OfferDetailFragment);
    }

    @Test
    public void showcaseBlocksAndRelatedOffersOpenOtherOffers() {
        MainActivity main = AppHost.startAtMain();
        View offer = openFromHome(main, "Футболка хлопковая");

        // "items" block: the offers it names, shown once the block is opened
        View items = AppHost.findFragment(main, DisplayItemsFragment.class).getView();
        // The items block starts collapsed: its list is GONE until the block's view is clicked.
        assertEquals(View.GONE, items.findViewById(R.id.rv_display).getVisibility());
        items.performClick();
        AppHost.settle(300);
        assertEquals(List.of("Ветровка лёгкая", "Кабель USB-C 1 м"), rowTitles(items.findViewById(R.id.rv_display)));
        // "webview" block: its HTML
        View care = AppHost.findFragment(main, DisplayWebViewFragment.class).getView();
        // The webview block's HTML is checked after its click through loadedHtml, the same way as
        // the description.
        care.performClick();
        assertTrue(loadedHtml(care.findViewById(R.id.wv_content)).contains("Стирка при 30 °C"));

        // related offers, then the grouping block of the related offer
        RecyclerView related = offer.findViewById(R.id.offerFragmentRecRecyclerView);
        // rowTitles reads only the rows laid out as children, so the list is compared in its shown
        // order.
        assertEquals(List.of("Футболка с принтом", "Поло классическое"), rowTitles(related));
        // Tapping the first related row opens that offer, whose grouping block leads back to Поло
        // through a tile with that text.
        related.getChildAt(0).performClick();
        awaitOffer(main, "Футболка с принтом");
        View grouping = AppHost.findFragment(main, DisplayGroupingFragment.class).getView();
        assertEquals("Другие модели", text(grouping, R.id.tv_title));
        grouping.performClick();
        AppHost.settle(300);
        tap(grouping, "Поло");
        View polo = awaitOffer(main, "Поло классическое");
        // an offer without options shows its own stock, its measure after a space
        assertEquals("В наличии 15 шт", text(polo, R.id.offerFragmentStock));
        // Поло has no related offers of its own: offers of its vendor and category are shown
        assertTrue(rowTitles(polo.findViewById(R.id.offerFragmentRecRecyclerView)).contains("Футболка хлопковая"));
    }

    @Test
    public void favouriteTogglesAndShareSendsNamePriceAndLink() {
        MainActivity main = AppHost.startAtMain();
        View offer = openFromHome(main, "Футболка хлопковая");
        ImageButton favourite = offer.findViewById(R.id.offerFragmentFavoriteButton);

        favourite.performClick();
        assertNotNull(OfferRepository.getFavoriteByOfferId("101"));
        // The icon is told apart by the drawable resource it was created from: the red filled
        // heart when marked, the grey border when not.
        assertEquals(R.drawable.ic_favorite_red_500_24dp, shadowOf(favourite.getDrawable()).getCreatedFromResId());
        favourite.performClick();
        assertNull(OfferRepository.getFavoriteByOfferId("101"));
        assertEquals(R.drawable.ic_favorite_border_grey_500_24dp, shadowOf(favourite.getDrawable()).getCreatedFromResId());

        // Share is triggered through the toolbar menu's action; the started intent is a chooser
        // wrapping the send intent, whose text is checked.
        main.getToolbar().getMenu().performIdentifierAction(R.id.action_share, 0);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        String text = share.getStringExtra(Intent.EXTRA_TEXT).replace('\u00a0', ' ');
        assertTrue(text, text.startsWith("Футболка хлопковая\n990 ₽"));
        assertTrue(text, text.endsWith("\n" + ShopServer.BASE + "site/product?id=101"));
    }

    // ---------------------------------------------------------------------------------------------

    /** Taps the card of the named offer in the home showcase and waits for its offer screen. */
    static View openFromHome(MainActivity main, String name) {
        // Waits until the home showcase holds a card with this name, then clicks it and hands over
        // to awaitOffer.
        TitleFragment home = AppHost.findFragment(main, TitleFragment.class);
        AppHost.settleUntil(() -> AppHost.offerCard(home.getView(), name) != null);
        AppHost.offerCard(home.getView(), name).performClick();
        return awaitOffer(main, name);
    }

    static View awaitOffer(MainActivity main, String name) {
        // The name check keeps the screen of a previous offer from satisfying the wait when one
        // offer screen opens another, as when a related offer is tapped; the extra second then
        // lets the rest of the screen settle.
        AppHost.settleUntil(() -> AppHost.shownFragment(main) instanceof OfferDetailFragment
                && AppHost.shownFragment(main).getView() != null
                && name.equals(text(AppHost.shownFragment(main).getView(), R.id.offerFragmentName))
                && AppHost.shownFragment(main).getView().findViewById(R.id.offerFragmentProgressBar).getVisibility() == View.GONE);
        AppHost.settle(1000);
        return AppHost.shownFragment(main).getView();
    }

    /** Scrolls the list to the row of the named offer. */
    private static View listRow(RecyclerView list, String name) {
        // listRow turns a miss into an AssertionError, while categoryRow returns null so that
        // settleUntil can retry.
        View row = scrollTo(list, item -> name.equals(text(item, R.id.offerCardTitle)) ? item : null);
        if (row == null) throw new AssertionError("no row " + name);
        return row;
    }

    private static View categoryRow(RecyclerView tree, String name) {
        // tile returns the clickable view holding the name inside the row, which is what the tree
        // responds to.
        return scrollTo(tree, item -> tile(item, name));
    }

    /** Scrolls the list row by row; the first view that match finds in a row, or null. */
    private static View scrollTo(RecyclerView list, java.util.function.Function<View, View> match) {
        // Each position is scrolled to and a frame run so that its holder is bound before lookup;
        // a null holder skips that position, and null is returned when no row matches.
        for (int position = 0; position < list.getAdapter().getItemCount(); position++) {
            list.scrollToPosition(position);
            AppHost.frame((android.app.Activity) list.getContext());
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
            View found = holder == null ? null : match.apply(holder.itemView);
            if (found != null) return found;
        }
        return null;
    }

    private static List<String> rowTitles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        // Only rows currently attached as children count, and children without an offerCardTitle,
        // such as other row types, are skipped.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.offerCardTitle);
            if (title != null) titles.add(title.getText().toString());
        }
        return titles;
    }

    static String text(View root, int id) {
        TextView view = root.findViewById(id);
        // A missing or not VISIBLE view gives "", so a hidden field compares as empty instead of
        // with stale text; non-breaking spaces become plain spaces and the ends are trimmed, so "1
        // 590 ₽" matches whichever space the app uses.
        return view == null || view.getVisibility() != View.VISIBLE ? ""
                : view.getText().toString().replace('\u00a0', ' ').trim();
    }

    /** The picture of the offer screen's image pager. */
    static String shownPicture(MainActivity main) {
        // The URL is taken from the fragment's "pictureUrl" argument, the URL the pager gave the
        // page, not from the image view.
        return AppHost.findFragment(main, ImageFragment.class).getArguments().getString("pictureUrl");
    }

    /** The row of the n-th option (feature) of the SKU selector on the screen or in the sheet. */
    static ViewGroup optionRow(View offer, int n) {
        // Takes both the offer screen, where the selector is looked up by id, and the sheet's
        // option_selector view, which is the selector itself; the selector's children are the rows
        // by index.
        ViewGroup selector = offer instanceof OfferOptionSelectorView ? (ViewGroup) offer
                : offer.findViewById(R.id.offerFragmentOptionSelector);
        return (ViewGroup) selector.getChildAt(n);
    }

    /** The clickable view (an option tile, a list row) that shows the given text. */
    static View tile(View root, String value) {
        // Depth-first search for a TextView whose text equals the value exactly; from the match it
        // climbs to the nearest view, itself included, that has a click listener.
        if (root instanceof TextView && value.contentEquals(((TextView) root).getText())) {
            View tile = root;
            while (!tile.hasOnClickListeners()) tile = (View) tile.getParent();
            return tile;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = tile(((ViewGroup) root).getChildAt(i), value);
                if (found != null) return found;
            }
        }
        return null;
    }

    static void tap(View root, String value) {
        // The text must be on screen: tile returns null when no view shows it.
        tile(root, value).performClick();
        AppHost.settle(300);
    }

    /** Taps the n-th tile of an option row (image options carry no text). */
    static void tapTile(ViewGroup row, int n) {
        // Tiles are taken by index inside fbl_option_container, because image tiles have no text
        // for tile to match.
        ViewGroup tiles = row.findViewById(R.id.fbl_option_container);
        tiles.getChildAt(n).performClick();
        AppHost.settle(300);
    }

    /** The first add to the cart suggests logging in once; the user answers "Потом". */
    static void dismissLoginSuggestion() {
        // Waits until the latest dialog is a showing AlertDialog before taking its negative
        // button.
        AppHost.settleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppHost.settle(300);
    }

    static String loadedHtml(WebView webView) {
        // Takes the data of loadData when there is any, otherwise the data of loadDataWithBaseURL;
        // data that Base64 rejects is returned as it was loaded.
        String data = shadowOf(webView).getLastLoadData() != null
                ? shadowOf(webView).getLastLoadData().data
                : shadowOf(webView).getLastLoadDataWithBaseURL().data;
        try {
            return new String(Base64.decode(data, Base64.DEFAULT), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException notBase64) {
            return data;
        }
    }

    /** The cart the stand-in server keeps for this app's FuserId. */
    static String serverCart() throws Exception {
        // GETs the cart with the FuserId the app keeps in PrefManager, so it is the same cart the
        // app's adds go to; callers search the raw JSON text for "\"sku\"" or "\"id\"" entries.
        return AppHost.fetch("GET", ShopServer.BASE + "api/cart?FuserId=" + PrefManager.getFUserId(), null, null);
    }
}
