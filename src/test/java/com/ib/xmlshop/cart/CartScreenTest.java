/*
 * Tests the cart screen against prices and rules that ShopServer keeps. The first test fills the
 * cart from home and from an offer screen. It then checks the rows and the summary while
 * quantities change through plus, the quantity picker and delete. It also follows a row to its
 * offer and the order button to the order screen, and ends on the empty cart. The second test
 * meets the server's rules: minimum order sum, promo code threshold and per-order quantity limit,
 * each reported in the server's words. CartSteps.awaitCart fetches the cart fragment shown again
 * after each back press.
 */
package com.ib.xmlshop.cart;

import android.app.Dialog;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.ib.xmlshop.AppHost;
import com.ib.xmlshop.R;
import com.ib.xmlshop.activities.MainActivity;
import com.ib.xmlshop.data.providers.PrefManager;
import com.ib.xmlshop.fragments.offer.OfferDetailFragment;
import com.ib.xmlshop.rework.feature.cart.presentation.ui.fragment.CartFragment;
import com.ib.xmlshop.rework.feature.order.presentation.ui.fragment.OrderFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.ib.xmlshop.AppTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The cart screen. */
@RunWith(AppTestRunner.class)
public class CartScreenTest {

    @Test
    public void listsChangesAndDeletesLinesOpensOffersAndLeadsToOrder() throws Exception {
        MainActivity main = CartSteps.startAtHome();
        CartSteps.addFromHome(main, "Поло классическое");
        OfferDetailFragment offer = CartSteps.openOffer(main, "Футболка хлопковая");
        CartSteps.chooseOption(offer, "M");
        CartSteps.offerCartButton(offer).findViewById(R.id.tv_add_cart).performClick();
        AppHost.settleUntil(() -> AppHost.plainTexts(CartSteps.offerCartButton(offer)).contains("1"));

        Fragment cart = CartSteps.openCartFromToolbar(main);
        List<String> polo = AppHost.plainTexts(CartSteps.cartRow(cart, "Поло классическое"));
        List<String> shirt = AppHost.plainTexts(CartSteps.cartRow(cart, "Футболка хлопковая"));
        assertTrue(polo.containsAll(List.of("1 590 ₽", "-20%", "1")));
        assertTrue(shirt.containsAll(List.of("Цвет: Белый\nРазмер: M", "990 ₽", "-23%", "1")));
        // Summary check: 1 590 + 990 = 2 580, which equals the 3 280 full price minus the 700
        // discount.
        assertTrue(AppHost.plainTexts(CartSteps.cartSummary(cart)).containsAll(List.of("3 280 ₽", "-700 ₽", "2 580 ₽")));

        CartSteps.tapInCartRow(main, cart, "Поло классическое", R.id.ll_plus);
        assertTrue(AppHost.plainTexts(CartSteps.cartRow(cart, "Поло классическое")).contains("2"));
        // Two polos and one shirt: 2 × 1 590 + 990 = 4 170.
        assertTrue(AppHost.plainTexts(CartSteps.cartSummary(cart)).contains("4 170 ₽"));

        // The picker offers the line's steps up to its stock and order limit (10 white M shirts).
        CartSteps.cartRow(cart, "Футболка хлопковая").findViewById(R.id.tv_count_value).performClick();
        AppHost.settle(300);
        RecyclerView numbers = ShadowDialog.getLatestDialog().findViewById(R.id.rv_numbers);
        // lineLimit reads the line's cap from the server cart; the picker offers one entry for
        // each allowed quantity.
        assertEquals(CartSteps.lineLimit(CartSteps.shopCart(PrefManager.getFUserId()), "10101"), numbers.getAdapter().getItemCount());
        // Position 2 means quantity 3, so the total becomes 2 × 1 590 + 3 × 990 = 3 180 + 2 970 =
        // 6 150.
        numbers.findViewHolderForAdapterPosition(2).itemView.performClick();
        AppHost.settleUntil(() -> AppHost.plainTexts(CartSteps.cartRow(cart, "Футболка хлопковая")).contains("3"));
        // The summary is read only after awaitAnswer returns, so that it reflects the new
        // quantity.
        CartSteps.awaitAnswer(main);
        assertTrue(AppHost.plainTexts(CartSteps.cartSummary(cart)).contains("6 150 ₽"));

        CartSteps.tapInCartRow(main, cart, "Поло классическое", R.id.deleteFromCartButton);
        assertNull(CartSteps.cartRow(cart, "Поло классическое"));
        // With the polos deleted, only 3 × 990 = 2 970 remains.
        assertTrue(AppHost.plainTexts(CartSteps.cartSummary(cart)).contains("2 970 ₽"));

        // A row opens its offer.
        CartSteps.cartRow(cart, "Футболка хлопковая").performClick();
        AppHost.settleUntil(() -> AppHost.shownFragment(main) instanceof OfferDetailFragment
                && AppHost.shownTexts(AppHost.shownFragment(main).getView()).contains("Футболка хлопковая"));
        main.onBackPressed();
        CartFragment back = CartSteps.awaitCart(main);

        // The order button: the login suggestion comes first, the next tap opens the order screen.
        back.getView().findViewById(R.id.cartOrderButton).performClick();
        AppHost.settleUntil(() -> main.getSupportFragmentManager().findFragmentByTag("login_suggestion") != null);
        back.getView().findViewById(R.id.cartOrderButton).performClick();
        AppHost.settleUntil(() -> AppHost.shownFragment(main) instanceof OrderFragment);
        main.onBackPressed();
        CartFragment again = CartSteps.awaitCart(main);

        CartSteps.tapInCartRow(main, again, "Футболка хлопковая", R.id.deleteFromCartButton);
        assertTrue(AppHost.plainTexts(again.getView()).contains("Корзина пуста"));
        // With no lines left, the screen says the cart is empty and the foot bar is gone.
        assertEquals(View.GONE, again.getView().findViewById(R.id.cartFootBar).getVisibility());
    }

    @Test
    public void minimumSumAndOrderLimitStopTheUserWithTheShopsWords() throws Exception {
        MainActivity main = CartSteps.startAtHome();
        CartSteps.addFromHome(main, "Кабель USB-C 1 м");
        Fragment cart = CartSteps.openCartFromToolbar(main);

        // 490 ₽ is under the shop's minimum order sum of 500 ₽.
        cart.getView().findViewById(R.id.cartOrderButton).performClick();
        AppHost.settle(300);
        assertTrue(CartSteps.dialogTexts().contains("Минимальная сумма заказа 500 ₽. Добавьте товары в корзину, чтобы оформить заказ"));
        assertTrue(AppHost.shownFragment(main) instanceof CartFragment);
        ShadowDialog.getLatestDialog().dismiss();

        // The promo code SALE10 needs 1000 ₽; the shop says so and the total stays.
        CartSteps.tapPromo(main, cart, "SALE10");
        assertEquals("Промокод SALE10 действует для заказов от 1000 ₽", ShadowToast.getTextOfLatestToast());
        assertTrue(AppHost.plainTexts(CartSteps.cartSummary(cart)).contains("490 ₽"));

        // 20 cables at most per order: one more is refused with the shop's message.
        int most = CartSteps.lineLimit(CartSteps.shopCart(PrefManager.getFUserId()), "110");
        CartSteps.cartRow(cart, "Кабель USB-C 1 м").findViewById(R.id.tv_count_value).performClick();
        AppHost.settle(300);
        RecyclerView numbers = ShadowDialog.getLatestDialog().findViewById(R.id.rv_numbers);
        assertEquals(most, numbers.getAdapter().getItemCount());
        // The last entry, at position most - 1, selects quantity most; it is scrolled into view so
        // that its holder exists.
        numbers.scrollToPosition(most - 1);
        AppHost.settle(300);
        numbers.findViewHolderForAdapterPosition(most - 1).itemView.performClick();
        AppHost.settleUntil(() -> AppHost.plainTexts(CartSteps.cartRow(cart, "Кабель USB-C 1 м")).contains(String.valueOf(most)));
        CartSteps.awaitAnswer(main);
        // One more than the limit: the server refuses, and a cart-changed dialog lists the limit
        // message as a dash item.
        CartSteps.tapInCartRow(main, cart, "Кабель USB-C 1 м", R.id.ll_plus);
        String limit = "Можно заказать не более " + most + " шт товара «Кабель USB-C 1 м»";
        // Kept before dialogTexts is read, so that this dialog can be dismissed at the end.
        Dialog changed = ShadowDialog.getLatestDialog();
        List<String> said = CartSteps.dialogTexts();
        assertTrue(said.toString(), said.contains("Корзина изменилась") && said.toString().contains("- " + limit));
        // The row keeps the capped quantity and also shows the limit message itself.
        assertTrue(AppHost.plainTexts(CartSteps.cartRow(cart, "Кабель USB-C 1 м")).containsAll(List.of(limit, String.valueOf(most))));
        changed.dismiss();
    }
}
