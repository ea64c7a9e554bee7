/*
 * Sends a filled guest order and follows what it leaves behind. The confirmation dialog shows the
 * server's number, and the server's page for that number lists the cart. The ordered offer gets a
 * record, and the cart ends up empty. The number taken from the toast ties the app's message to a
 * GET of the server's done page.
 */
package com.ib.xmlshop.order;

import android.app.Dialog;

import com.ib.xmlshop.AppHost;
import com.ib.xmlshop.R;
import com.ib.xmlshop.activities.MainActivity;
import com.ib.xmlshop.data.model.IdOrdered;
import com.ib.xmlshop.data.repositories.OfferRepository;
import com.ib.xmlshop.fragments.order.OrderResultFragment;
import com.ib.xmlshop.rework.feature.cart.presentation.ui.fragment.CartFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.ib.xmlshop.AppTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Sending the order (MainAppApiMapper.makeOrder → POST endpoints.order). */
@RunWith(AppTestRunner.class)
public class SendOrderTest {

    @Before
    public void newProcess() {
        OrderFlow.newProcess();
    }

    @Test
    public void orderGetsTheServersNumberRecordsTheOfferAndEmptiesTheCart() throws Exception {
        MainActivity main = OrderFlow.startWithOrderForm(OrderFlow.JACKET, 1);
        OrderFlow.fillGuestWithDateAndTime(main);
        String toast = OrderFlow.tapOrder(main);
        AppHost.settleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());

        // The toast must match the accepted-order message; group 1 is the order's number.
        Matcher number = Pattern.compile("Ваш заказ №(\\d+) принят\\.").matcher(String.valueOf(toast));
        assertTrue(toast, number.matches());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(AppHost.shownTexts(dialog.getWindow().getDecorView()).contains(toast));
        // the number is the stand-in's: its page of that order lists what the cart held
        String page = AppHost.fetch("GET", "http://127.0.0.1:8321/site/order/done?ORDER_ID=" + number.group(1), null, null);
        assertTrue(page, page.contains("Заказ №" + number.group(1) + " принят") && page.contains(OrderFlow.JACKET)
                && page.contains("Итого: 3790 ₽"));

        OrderFlow.dismissDialog();
        AppHost.settleUntil(() -> AppHost.shownFragment(main) instanceof OrderResultFragment);
        // Once the result screen shows, offer 105 has an ordered record.
        IdOrdered ordered = OfferRepository.getOrderedByOfferId("105");
        assertNotNull(ordered);

        // Opening the cart from the drawer shows the empty layout and hides the order button.
        AppHost.tapDrawer(main, R.id.nav_cart);
        AppHost.settleUntil(() -> AppHost.shownFragment(main) instanceof CartFragment
                && OrderFlow.shown(main.findViewById(R.id.clEmptyLayout)));
        assertTrue(!OrderFlow.shown(main.findViewById(R.id.cartOrderButton)));
    }
}
