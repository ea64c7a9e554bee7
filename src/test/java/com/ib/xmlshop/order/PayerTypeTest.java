/*
 * Checks the payer type choice on the order form. Tapping the payer row opens PickPayersFragment
 * with the server's two types, and the saved type is shown checked. Tapping the other type saves
 * it and returns to the form. The form's fields and its payment list then change to those for that
 * type.
 */
package com.ib.xmlshop.order;

import androidx.recyclerview.widget.RecyclerView;

import com.ib.xmlshop.AppHost;
import com.ib.xmlshop.R;
import com.ib.xmlshop.activities.MainActivity;
import com.ib.xmlshop.data.model.UserTypeOfPayer;
import com.ib.xmlshop.rework.feature.order.presentation.ui.fragment.OrderFragment;
import com.ib.xmlshop.rework.feature.payers.presentation.ui.fragment.PickPayersFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.ib.xmlshop.AppTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The payer type (order form's "Плательщик" → PickPayersFragment, api.preOrder + "84"). */
@RunWith(AppTestRunner.class)
public class PayerTypeTest {

    @Before
    public void newProcess() {
        OrderFlow.newProcess();
    }

    @Test
    public void serversPayerTypesAreOfferedAndTheChoiceSetsTheFormsFieldsAndPayments() {
        MainActivity main = OrderFlow.startWithOrderForm(OrderFlow.JACKET, 1);
        // The form opens with the individual type.
        assertTrue(OrderFlow.texts(main).contains("Физическое лицо"));

        main.findViewById(R.id.rl_type_of_payer_container).performClick();
        AppHost.settleUntil(() -> AppHost.shownFragment(main) instanceof PickPayersFragment
                && ((RecyclerView) main.findViewById(R.id.rv_payers)).getChildCount() == 2);
        RecyclerView payers = main.findViewById(R.id.rv_payers);
        assertEquals(Arrays.asList("Физическое лицо", "Юридическое лицо"), OrderFlow.texts(main));
        // the saved type is the checked one
        assertTrue(OrderFlow.shown(payers.getChildAt(0).findViewById(R.id.iv_icon_checked)));
        assertTrue(!OrderFlow.shown(payers.getChildAt(1).findViewById(R.id.iv_icon_checked)));

        payers.getChildAt(1).performClick();
        OrderFlow.waitForForm(main);
        // The ИНН field appears only once the form has been built again for the chosen type.
        AppHost.settleUntil(() -> OrderFlow.field(main, "ИНН") != null);
        assertEquals("Юридическое лицо", UserTypeOfPayer.getSavedPayer().getNAME());
        assertTrue(OrderFlow.texts(main).contains("Юридическое лицо"));
        // the form's preOrder call now asks for the legal entity's fields and payments
        assertEquals(Arrays.asList("Имя и фамилия *", "E-mail *", "Телефон *", "Название организации *", "ИНН *",
                "Дата договора", "Адрес доставки *", "Комментарий к заказу", "Перезвонить для подтверждения"),
                OrderFlow.fieldLabels(main));
        main.findViewById(R.id.rl_order_payment_container).performClick();
        AppHost.settle(300);
        // For this type the payments are card and bank transfer, without cash, and the dialog
        // opens over OrderFragment, which stays shown.
        assertEquals(Arrays.asList("Банковской картой онлайн", "Безналичный расчёт по счёту"), OrderFlow.dialogRows());
        assertTrue(AppHost.shownFragment(main) instanceof OrderFragment);
    }
}
