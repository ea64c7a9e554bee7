/*
 * Drives the cart's promo code flow from start to end: it adds one offer from the home screen and
 * opens the cart, then applies an unknown code, applies a valid code and cancels it. After each
 * tap it checks the latest toast and the texts of the summary row.
 */
package com.ib.xmlshop.cart;

import androidx.fragment.app.Fragment;

import com.ib.xmlshop.AppHost;
import com.ib.xmlshop.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.ib.xmlshop.AppTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The promo code: apply and cancel a code in the cart. */
@RunWith(AppTestRunner.class)
public class PromoCodeTest {

    @Test
    public void wrongCodeIsRefusedValidCodeDiscountsAndCancelRestoresTotals() {
        MainActivity main = CartSteps.startAtHome();
        CartSteps.addFromHome(main, "Поло классическое");
        Fragment cart = CartSteps.openCartFromToolbar(main);

        // An unknown code leaves the button on "Применить" and the total unchanged at 1590.
        CartSteps.tapPromo(main, cart, "NOSUCH");
        assertEquals("Промокод «NOSUCH» не найден", ShadowToast.getTextOfLatestToast());
        assertTrue(AppHost.plainTexts(CartSteps.cartSummary(cart)).containsAll(List.of("Применить", "1 590 ₽")));

        CartSteps.tapPromo(main, cart, "SALE10");
        assertEquals("Скидка 10% по промокоду SALE10", ShadowToast.getTextOfLatestToast());
        List<String> summary = AppHost.plainTexts(CartSteps.cartSummary(cart));
        // Against the -400 line that cancelling restores, the discount grows by 159, which is 10%
        // of 1590, so it reads -559 and the total is 1590 - 159 = 1431.
        assertTrue(summary.toString(), summary.containsAll(List.of("Скидка 10% по промокоду SALE10", "Отменить", "-559 ₽", "1 431 ₽")));

        // Null keeps the field's text, so the tap hits the same button, which now reads
        // "Отменить".
        CartSteps.tapPromo(main, cart, null);
        assertEquals("Промокод SALE10 отменён", ShadowToast.getTextOfLatestToast());
        summary = AppHost.plainTexts(CartSteps.cartSummary(cart));
        assertTrue(summary.toString(), summary.containsAll(List.of("Применить", "-400 ₽", "1 590 ₽")));
    }
}
