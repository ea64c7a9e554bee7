/*
 * Checks cart changes made from the home carousel cards and from an offer screen against the cart
 * that ShopServer holds. CartSteps finds a card by product name, taps a view in it and reads its
 * count text. shopCart fetches the server's cart for a FuserId, and lineQuantity reads one line of
 * it by offer id. The first test also shows that the cart survives the loss of cookies, because
 * the FuserId kept in PrefManager still names it. The second test checks that the quantity picker
 * lists the stock while the server enforces the per-order limit.
 */
package com.ib.xmlshop.cart;

import android.app.Dialog;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.ib.xmlshop.AppHost;
import com.ib.xmlshop.R;
import com.ib.xmlshop.activities.MainActivity;
import com.ib.xmlshop.data.providers.PrefManager;
import com.ib.xmlshop.fragments.offer.OfferDetailFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.ib.xmlshop.AppTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Add to cart and change quantity from the home carousels and the offer screen. */
@RunWith(AppTestRunner.class)
public class AddToCartTest {

    @Test
    public void addsAndChangesQuantityFromCarouselAndOfferScreenInTheShopsCart() throws Exception {
        MainActivity main = CartSteps.startAtHome();

        // The first cart tap only suggests logging in; the next one adds.
        CartSteps.tapOnCard(main, "Поло классическое", R.id.tv_add_cart);
        AppHost.settleUntil(() -> main.getSupportFragmentManager().findFragmentByTag("login_suggestion") != null);
        // Empty count text means the product is not in the cart yet.
        assertEquals("", CartSteps.cardCount(main, "Поло классическое"));
        CartSteps.tapOnCard(main, "Поло классическое", R.id.tv_add_cart);
        AppHost.settleUntil(() -> "1".equals(CartSteps.cardCount(main, "Поло классическое")));
        assertEquals("Товар добавлен в корзину", ShadowToast.getTextOfLatestToast());

        // Without the session cookie the kept FuserId alone still names the same cart.
        AppHost.app().getRemoteRepository().clearCookies();
        // After clearCookies, the stored FuserId is the only link this request has to the existing
        // cart.
        CartSteps.tapOnCard(main, "Поло классическое", R.id.ll_plus);
        AppHost.settleUntil(() -> "2".equals(CartSteps.cardCount(main, "Поло классическое")));
        // The FuserId the shop handed out is kept and names the cart the goods went to.
        String fuserId = PrefManager.getFUserId();
        assertNotNull(fuserId);
        // Offer id 103 is the polo's line in the server cart; the trailing 0 is the delta for the
        // double comparison.
        assertEquals(2, CartSteps.lineQuantity(CartSteps.shopCart(fuserId), "103"), 0);

        CartSteps.tapOnCard(main, "Поло классическое", R.id.tv_count_minus);
        AppHost.settleUntil(() -> "1".equals(CartSteps.cardCount(main, "Поло классическое")));
        CartSteps.tapOnCard(main, "Поло классическое", R.id.tv_count_minus);
        // Minus at quantity one removes the line: the count text empties and the server line reads
        // zero.
        AppHost.settleUntil(() -> "".equals(CartSteps.cardCount(main, "Поло классическое")));
        assertEquals("Товар удален из корзины", ShadowToast.getTextOfLatestToast());
        assertEquals(0, CartSteps.lineQuantity(CartSteps.shopCart(fuserId), "103"), 0);

        // The offer screen asks for the missing option, then adds the chosen SKU.
        OfferDetailFragment offer = CartSteps.openOffer(main, "Футболка хлопковая");
        CartSteps.offerCartButton(offer).findViewById(R.id.tv_add_cart).performClick();
        // A fixed settle is used because nothing on screen changes; only the toast asking for a
        // size appears.
        AppHost.settle(500);
        assertEquals("Выберите размер", ShadowToast.getTextOfLatestToast());
        CartSteps.chooseOption(offer, "M");
        CartSteps.offerCartButton(offer).findViewById(R.id.tv_add_cart).performClick();
        AppHost.settleUntil(() -> AppHost.plainTexts(CartSteps.offerCartButton(offer)).contains("1"));
        assertEquals("Товар добавлен в корзину", ShadowToast.getTextOfLatestToast());
        CartSteps.offerCartButton(offer).findViewById(R.id.ll_plus).performClick();
        AppHost.settleUntil(() -> AppHost.plainTexts(CartSteps.offerCartButton(offer)).contains("2"));

        JsonObject cart = CartSteps.shopCart(fuserId);
        // Choosing M adds SKU 10101 rather than the parent offer, so the server line is looked up
        // by that id.
        assertEquals(2, CartSteps.lineQuantity(cart, "10101"), 0);
        assertEquals(fuserId, cart.get("FuserId").getAsString());
    }

    @Test
    public void quantityPickerKeepsToStockAndShopRefusalIsShown() throws Exception {
        MainActivity main = CartSteps.startAtHome();
        CartSteps.addFromHome(main, "Поло классическое");

        // Polo: 15 in stock, at most 5 per order. The picker offers the stock, the shop holds the limit.
        CartSteps.tapOnCard(main, "Поло классическое", R.id.tv_count_value);
        Dialog picker = ShadowDialog.getLatestDialog();
        RecyclerView numbers = picker.findViewById(R.id.rv_numbers);
        JsonObject shop = CartSteps.shopCart(PrefManager.getFUserId());
        // One picker entry per unit of the first line's catalog_quantity on the server, regardless
        // of the order limit.
        assertEquals((int) shop.getAsJsonArray("offers").get(0).getAsJsonObject().get("catalog_quantity").getAsDouble(),
                numbers.getAdapter().getItemCount());
        // Scrolling first binds the holder at position 6, without which
        // findViewHolderForAdapterPosition could return null.
        numbers.scrollToPosition(6);
        AppHost.settle(300);
        // Position n picks quantity n + 1, as the cart screen test shows with position 2 giving 3,
        // so this asks for 7. The server keeps 5, says why, and the picker closes.
        numbers.findViewHolderForAdapterPosition(6).itemView.performClick();
        String limit = "Можно заказать не более 5 шт товара «Поло классическое»";
        AppHost.settleUntil(() -> limit.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(5, CartSteps.lineQuantity(CartSteps.shopCart(PrefManager.getFUserId()), "103"), 0);
        assertTrue(!picker.isShowing());
    }
}
