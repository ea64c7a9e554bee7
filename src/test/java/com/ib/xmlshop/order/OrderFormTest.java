/*
 * Drives the order form through the OrderFlow and AppHost helpers. Each test starts a new process
 * in the @Before method and opens the form with OrderFlow.startWithOrderForm(OrderFlow.JACKET, 1).
 * It then taps views by id and reads back the labels, texts, dialog rows and toasts the form
 * shows. After any tap that opens a dialog, screen or server call, the test waits with
 * AppHost.settle or settleUntil before reading, so the rows are filled. The tests cover field
 * inputs and prices, pickup points, the date and time pickers, login with bonuses, and the order
 * button's checks.
 */
package com.ib.xmlshop.order;

import android.app.Activity;
import android.text.InputType;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.ib.xmlshop.AppHost;
import com.ib.xmlshop.R;
import com.ib.xmlshop.activities.MainActivity;
import com.ib.xmlshop.data.json.PickupPoint;
import com.ib.xmlshop.fragments.order.pickup.PickupActivity;
import com.ib.xmlshop.fragments.user.LoginEmailFragment;
import com.ib.xmlshop.fragments.user.LoginSMSFragment;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.ib.xmlshop.AppTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The order form (cart's order button → FragmentRouter.routeToOrderScreen → OrderFragment):
 * custom fields, payments and deliveries from api.preOrder, pickup points, date and time, bonuses.
 */
@RunWith(AppTestRunner.class)
public class OrderFormTest {

    /**
     * Runs before every test so saved state read later, such as the pickup point, payer type or
     * logged-in user, starts anew for each test.
     */
    @Before
    public void newProcess() {
        OrderFlow.newProcess();
    }

    @Test
    public void formShowsTheServersFieldsDeliveriesAndPaymentsAndPricesTheChosenDelivery() {
        // The form opens with the courier delivery and cash payment already chosen, as the texts
        // asserted below show.
        MainActivity main = OrderFlow.startWithOrderForm(OrderFlow.JACKET, 1);

        // An asterisk marks a required field; the last label belongs to the checkbox field found
        // below in optionalFieldsContainer.
        assertEquals(Arrays.asList("Имя и фамилия *", "E-mail *", "Телефон *", "Адрес доставки *",
                "Комментарий к заказу", "Перезвонить для подтверждения"), OrderFlow.fieldLabels(main));
        // each field type gets its own input: the phone takes the settings' mask
        OrderFlow.type(main, "Телефон", "9031112233");
        // Ten typed digits fill the mask after its +7 prefix: 903 goes in the brackets and
        // 111-22-33 follows.
        assertEquals("+7 (903) 111-22-33", OrderFlow.field(main, "Телефон").getText().toString());
        // The input type also carries class and flag bits, so only the variation bits are
        // compared.
        assertEquals(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS,
                OrderFlow.field(main, "E-mail").getInputType() & InputType.TYPE_MASK_VARIATION);
        assertEquals(InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS,
                OrderFlow.field(main, "Адрес").getInputType() & InputType.TYPE_MASK_VARIATION);
        EditText comment = OrderFlow.field(main, "Комментарий");
        // The comment field is told apart by the multi-line flag, not by a variation.
        assertTrue((comment.getInputType() & InputType.TYPE_TEXT_FLAG_MULTI_LINE) != 0);
        // the ticked checkbox keeps its tick when the fields come again for another delivery
        OrderFlow.find(main.findViewById(R.id.optionalFieldsContainer), CheckBox.class).setChecked(true);

        List<String> shown = OrderFlow.texts(main);
        // Goods at 3 490 plus the courier's 300 give 3 790 to pay.
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Москва", "Физическое лицо", "Курьером",
                "Наличными при получении", "Товары: 3 490 ₽", "Доставка: 300 ₽", "К оплате: 3 790 ₽")));

        // the deliveries to Moscow that take the chosen payment, priced by the server for this cart
        main.findViewById(R.id.rl_order_delivery_container).performClick();
        // With cash chosen, the delivery list has courier and pickup only; the prices come from
        // the server for this cart.
        AppHost.settle(300);
        assertEquals(Arrays.asList("Курьером 300.0 руб.", "Самовывоз из пункта выдачи 0.0 руб."), OrderFlow.dialogRows());
        // The dialog is closed without a choice, so the delivery stays courier.
        ShadowDialog.getLatestDialog().dismiss();
        main.findViewById(R.id.rl_order_payment_container).performClick();
        AppHost.settle(300);
        assertEquals(Arrays.asList("Наличными при получении", "Банковской картой онлайн"), OrderFlow.dialogRows());
        // After the choice the form is read only once orderActionBar shows again.
        OrderFlow.chooseInDialog("Банковской картой онлайн");
        AppHost.settleUntil(() -> OrderFlow.shown(main.findViewById(R.id.orderActionBar)));
        // The current CheckBox object is kept so the wait below can tell when the fields have been
        // built again as new views.
        CheckBox ticked = OrderFlow.find(main.findViewById(R.id.optionalFieldsContainer), CheckBox.class);
        main.findViewById(R.id.rl_order_delivery_container).performClick();
        AppHost.settle(300);
        // With card payment the post delivery at 350 joins the list.
        assertEquals(Arrays.asList("Курьером 300.0 руб.", "Самовывоз из пункта выдачи 0.0 руб.", "Почта России 350.0 руб."),
                OrderFlow.dialogRows());
        OrderFlow.chooseInDialog("Почта России");
        AppHost.settleUntil(() -> OrderFlow.shown(main.findViewById(R.id.orderActionBar)));
        // Waits for a different CheckBox object in the container, meaning the fields came again
        // for the new delivery; the tick must survive that.
        AppHost.settleUntil(() -> OrderFlow.find(main.findViewById(R.id.optionalFieldsContainer), CheckBox.class) != ticked);
        assertTrue(OrderFlow.find(main.findViewById(R.id.optionalFieldsContainer), CheckBox.class).isChecked());
        shown = OrderFlow.texts(main);
        // Goods at 3 490 plus 350 for post give 3 840.
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Почта России", "Доставка: 350 ₽", "К оплате: 3 840 ₽")));
        // the payments come again for the chosen delivery
        main.findViewById(R.id.rl_order_payment_container).performClick();
        AppHost.settle(300);
        // Only card payment is offered with the post delivery, so cash drops out of the list.
        assertEquals(Arrays.asList("Банковской картой онлайн"), OrderFlow.dialogRows());
    }

    @Test
    public void pickupDeliveryHidesTheAddressAndTakesThePointChosenInPickupActivity() {
        MainActivity main = OrderFlow.startWithOrderForm(OrderFlow.JACKET, 1);
        // Choosing pickup removes the address field and adds the pickup point row.
        OrderFlow.choose(main, R.id.rl_order_delivery_container, "Самовывоз из пункта выдачи");
        assertFalse(OrderFlow.fieldLabels(main).contains("Адрес доставки *"));
        List<String> shown = OrderFlow.texts(main);
        // Pickup is free, so the total equals the goods' 3 490.
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Пункт выдачи", "Выбрать", "Доставка: бесплатно",
                "К оплате: 3 490 ₽")));

        main.findViewById(R.id.rl_order_pickup_container).performClick();
        // AppHost.next gives the activity started by the click.
        Activity pickup = AppHost.next();
        assertTrue(pickup instanceof PickupActivity);
        // Main is paused and stopped by hand, as when PickupActivity covers it, so it can be
        // restarted at the end of the test.
        AppHost.controller(main).pause().stop();
        RecyclerView points = pickup.findViewById(R.id.rv_locations);
        // Two points of this delivery are listed.
        AppHost.settleUntil(() -> points.getChildCount() == 2);
        // the points of this delivery in the saved city (Moscow) only
        List<String> listed = AppHost.shownTexts(points);
        assertTrue(listed.toString(), listed.containsAll(Arrays.asList("Москва, ул. Тверская, 7", "Москва, Садовая-Кудринская ул., 3")));
        ((EditText) pickup.findViewById(R.id.et_search)).setText("маяков");
        // The search text narrows the list to one point before it is tapped.
        AppHost.settleUntil(() -> points.getChildCount() == 1);
        points.getChildAt(0).performClick();
        AppHost.settle(300);
        // The point's details open in a dialog fragment tagged showlocation.
        DialogFragment sheet = (DialogFragment) ((FragmentActivity) pickup).getSupportFragmentManager().findFragmentByTag("showlocation");
        String details = String.join("|", AppHost.shownTexts(sheet.getDialog().getWindow().getDecorView()));
        assertTrue(details, details.contains("Название: Пункт выдачи на Садовой") && details.contains("Метро: Маяковская"));
        // Confirming finishes PickupActivity, which the wait below checks.
        sheet.getDialog().findViewById(R.id.btn_confirm).performClick();
        AppHost.settleUntil(pickup::isFinishing);

        // PickupActivity is destroyed and main restarted and resumed, so the form is shown again
        // with the chosen point.
        AppHost.controller(pickup).pause().stop().destroy();
        AppHost.controller(main).restart().resume();
        AppHost.settle(300);
        assertTrue(OrderFlow.texts(main).contains("Пункт выдачи на Садовой"));
        // The choice is also saved, under the point's code.
        assertEquals("MSK-02", PickupPoint.getSavedPickupLocation().getCode());
    }

    @Test
    public void datePickerRefusesTheServersBlockedDaysAndTimeSlotsComeForTheDay() {
        MainActivity main = OrderFlow.startWithOrderForm(OrderFlow.JACKET, 1);
        // Finds the next Sunday after today, never today itself, since the loop adds a day before
        // each check.
        Calendar sunday = Calendar.getInstance();
        do {
            sunday.add(Calendar.DAY_OF_MONTH, 1);
        } while (sunday.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY);
        DatePickerDialog picker = OrderFlow.openDatePicker(main);
        // the courier does not work on Sundays: the day comes disabled from preOrder's "dates"
        assertTrue(OrderFlow.contains(Arrays.asList(picker.getDisabledDays()), sunday));
        picker.dismiss();
        AppHost.settle(300);

        // Picking the disabled day anyway is refused with a toast: the date prompt stays and the
        // time row stays hidden.
        OrderFlow.pickDate(main, sunday);
        assertEquals("В выбранный день доставка не осуществляется", ShadowToast.getTextOfLatestToast());
        assertTrue(OrderFlow.texts(main).contains("Выберите удобную дату доставки"));
        assertFalse(OrderFlow.shown(main.findViewById(R.id.rl_order_delivery_time_container)));

        // firstOpenDay gives a day the picker allows.
        Calendar open = OrderFlow.firstOpenDay(main);
        OrderFlow.pickDate(main, open);
        // The form shows the date as dd.MM.yyyy; Calendar months start at zero, hence the plus
        // one, so day 5 of Calendar month 2 reads 05.03.
        String date = String.format("%02d.%02d.%d", open.get(Calendar.DAY_OF_MONTH), open.get(Calendar.MONTH) + 1, open.get(Calendar.YEAR));
        assertTrue(OrderFlow.texts(main).containsAll(Arrays.asList(date, "Выберите удобное время доставки")));
        // The time row is shown only once a date is set.
        main.findViewById(R.id.rl_order_delivery_time_container).performClick();
        AppHost.settle(300);
        // the courier's slots of that day from api.deliveryRange
        assertEquals(Arrays.asList("10:00 - 14:00", "14:00 - 18:00", "18:00 - 22:00"), OrderFlow.dialogRows());
        OrderFlow.chooseInDialog("14:00 - 18:00");
        assertTrue(OrderFlow.texts(main).contains("14:00 - 18:00"));
    }

    @Test
    public void loggedInUserGetsHisDataInTheFieldsAndSpendsBonuses() {
        MainActivity main = OrderFlow.startWithOrderForm(OrderFlow.JACKET, 1);
        // As a guest, the name field starts empty.
        assertEquals("", OrderFlow.field(main, "Имя и фамилия").getText().toString());
        // The bonus login button opens the SMS login; the email login is reached through its
        // btn_login_email.
        main.findViewById(R.id.orderBonusAuthButton).performClick();
        AppHost.settleUntil(() -> AppHost.findFragment(main, LoginSMSFragment.class) != null
                && AppHost.findFragment(main, LoginSMSFragment.class).getView() != null);
        AppHost.findFragment(main, LoginSMSFragment.class).getView().findViewById(R.id.btn_login_email).performClick();
        AppHost.settleUntil(() -> AppHost.findFragment(main, LoginEmailFragment.class) != null
                && AppHost.findFragment(main, LoginEmailFragment.class).getView() != null);
        android.view.View login = AppHost.findFragment(main, LoginEmailFragment.class).getView();
        ((EditText) login.findViewById(R.id.loginEditText)).setText("ivan@demo.local");
        ((EditText) login.findViewById(R.id.passwordEditText)).setText("demo123");
        login.findViewById(R.id.loginActionButton).performClick();

        // back on the form, filled from the logged-in user
        OrderFlow.waitForForm(main);
        // The fields fill after the login completes, so the test waits for the user's name among
        // the texts.
        AppHost.settleUntil(() -> OrderFlow.texts(main).contains("Иван Петров"));
        List<String> shown = OrderFlow.texts(main);
        // The user holds 350 bonuses and this order allows spending up to 350.0 of them.
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Иван Петров", "ivan@demo.local", "+7 (916) 123-45-67",
                "Москва ул. Тверская, 1, кв. 5",
                "У вас 350 бонусов. Для этого заказа можно списать до 350.0 бонусов. Бонусы не суммируются с промокодом")));
        assertFalse(shown.contains("Войти, чтобы списать бонусы"));

        EditText bonus = main.findViewById(R.id.orderBonusEditText);
        // Typing more than the limit shows a toast and sets the field back to the limit: 500
        // becomes 350.0.
        bonus.setText("500");
        assertEquals("Вы можете списать максимум 350.0 бонусов", ShadowToast.getTextOfLatestToast());
        assertEquals("350.0", bonus.getText().toString());
        bonus.setText("200");
        // Spending 200 makes 3 490 goods minus 200 discount plus 300 delivery, which is 3 590.
        main.findViewById(R.id.orderBonusButton).performClick();
        AppHost.settle(300);
        shown = OrderFlow.texts(main);
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Списано бонусов: 200", "Отменить",
                "Товары: 3 490 ₽", "Скидка: 200 ₽", "Доставка: 300 ₽", "К оплате: 3 590 ₽")));

        // The same button now cancels: the total goes back to 3 790 and the discount line
        // disappears.
        main.findViewById(R.id.orderBonusButton).performClick();
        AppHost.settle(300);
        shown = OrderFlow.texts(main);
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Списать", "К оплате: 3 790 ₽")));
        assertFalse(shown.contains("Скидка: 200 ₽"));
    }

    @Test
    public void eachCheckOfTheFormStopsTheOrderWithItsMessage() {
        MainActivity main = OrderFlow.startWithOrderForm(OrderFlow.JACKET, 1);
        // tapOrder returns the message the order button shows; the messages below follow the order
        // in which the form is filled.
        String empty = OrderFlow.tapOrder(main);
        assertTrue(empty, empty.startsWith("Не все обязательные поля заполнены."));
        // Once the guest's fields are filled, the missing date is what stops the order.
        OrderFlow.fillGuest(main);
        assertEquals("Выберите дату доставки", OrderFlow.tapOrder(main));
        OrderFlow.pickDate(main, OrderFlow.firstOpenDay(main));
        assertEquals("Выберите время доставки", OrderFlow.tapOrder(main));
        OrderFlow.choose(main, R.id.rl_order_delivery_time_container, "10:00 - 14:00");
        ((android.widget.Switch) main.findViewById(R.id.orderConfPolicySwitch)).setChecked(false);
        // With the policy switch turned off, the missing consent stops the order.
        assertEquals("Необходимо согласие с политикой обработки персональных данных", OrderFlow.tapOrder(main));

        // After switching to pickup, the date and time are set again, and the missing point is
        // what stops the order.
        OrderFlow.choose(main, R.id.rl_order_delivery_container, "Самовывоз из пункта выдачи");
        OrderFlow.pickDate(main, OrderFlow.firstOpenDay(main));
        OrderFlow.choose(main, R.id.rl_order_delivery_time_container, "10:00 - 14:00");
        assertEquals("Выберите пункт выдачи", OrderFlow.tapOrder(main));
    }
}
