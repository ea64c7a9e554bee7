/*
 * Checks that the toolbar and drawer cart badges show the number of distinct cart lines, and are
 * empty when the cart is empty. Lines are added from home and deleted on the cart screen. Each
 * step waits on the toolbar badge and then checks that the drawer badge matches. Finally a line is
 * added directly on ShopServer under the stored FuserId, and a fresh MainActivity start must pick
 * it up.
 */
package com.ib.xmlshop.cart;

import androidx.fragment.app.Fragment;

import com.ib.xmlshop.AppHost;
import com.ib.xmlshop.R;
import com.ib.xmlshop.activities.MainActivity;
import com.ib.xmlshop.data.providers.PrefManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.ib.xmlshop.AppTestRunner;

import static org.junit.Assert.assertEquals;

/** The toolbar and drawer cart badges follow the shop's cart. */
@RunWith(AppTestRunner.class)
public class CartBadgeTest {

    @Test
    public void badgesShowTheCartsLinesAfterEveryChangeAndAtStart() throws Exception {
        MainActivity main = CartSteps.startAtHome();
        assertEquals("", CartSteps.toolbarBadge(main));
        assertEquals("", CartSteps.drawerBadge(main));

        CartSteps.addFromHome(main, "Поло классическое");
        AppHost.settleUntil(() -> "1".equals(CartSteps.toolbarBadge(main)));
        assertEquals("1", CartSteps.drawerBadge(main));
        CartSteps.addFromHome(main, "Кабель USB-C 1 м");
        AppHost.settleUntil(() -> "2".equals(CartSteps.toolbarBadge(main)));
        assertEquals("2", CartSteps.drawerBadge(main));

        Fragment cart = CartSteps.openCartFromToolbar(main);
        CartSteps.tapInCartRow(main, cart, "Поло классическое", R.id.deleteFromCartButton);
        AppHost.settleUntil(() -> "1".equals(CartSteps.toolbarBadge(main)));
        assertEquals("1", CartSteps.drawerBadge(main));

        // Meanwhile the same cart gets a line on the shop's site; the next start shows it.
        CartSteps.shopCartAdd(PrefManager.getFUserId(), "109", "1");
        // A fresh start reads the server's cart, so the line added outside the app raises both
        // badges to two.
        MainActivity again = AppHost.startAtMain();
        AppHost.settleUntil(() -> "2".equals(CartSteps.toolbarBadge(again)));
        assertEquals("2", CartSteps.drawerBadge(again));
    }
}
