package com.ib.xmlshop.order;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.ib.xmlshop.AppHost;
import com.ib.xmlshop.R;
import com.ib.xmlshop.activities.MainActivity;
import com.ib.xmlshop.data.json.PickupPoint;
import com.ib.xmlshop.data.model.IdOrdered;
import com.ib.xmlshop.data.model.UserTypeOfPayer;
import com.ib.xmlshop.data.providers.PrefManager;
import com.ib.xmlshop.data.providers.SettingsProvider;
import com.ib.xmlshop.data.repositories.UsersRepository;
import com.ib.xmlshop.fragments.banners.fragments.offers.OffersHorizontalDisplayFragment;
import com.ib.xmlshop.rework.feature.order.presentation.ui.fragment.OrderFragment;
import com.raizlabs.android.dbflow.sql.language.Delete;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/** The steps a user takes on the way to and through the order form, shared by the order tests. */
final class OrderFlow {

    static final String JACKET = "Ветровка лёгкая";

    private OrderFlow() {
    }

    /**
     * A new process of a logged-out app whose database (which the tests of a run share) holds no
     * user, payer type, pickup point or ordered offers from the test before.
     */
    static void newProcess() {
        AppHost.newProcess(PrefManager.class, SettingsProvider.class);
        UsersRepository.truncateUser();
        Delete.table(UserTypeOfPayer.class);
        Delete.table(PickupPoint.class);
        Delete.table(IdOrdered.class);
    }

    /** Starts the app, puts the offer of the home showcase's carousel in the cart, opens the form. */
    static MainActivity startWithOrderForm(String offerName, int count) {
        MainActivity main = AppHost.startAtMain();
        addFromHome(main, offerName, count);
        openOrderForm(main);
        return main;
    }

    /** Taps the offer's cart button in the home showcase's first carousel, then "+" up to the count. */
    static void addFromHome(MainActivity main, String offerName, int count) {
        AppHost.settleUntil(() -> AppHost.findFragment(main, OffersHorizontalDisplayFragment.class) != null
                && row(main, offerName) != null);
        // the first taps may meet the login suggestions (at start, on adding): "Потом" goes on
        for (int tries = 0; tries < 3 && !inCart(main, offerName); tries++) {
            dismissDialog();
            row(main, offerName).findViewById(R.id.tv_add_cart).performClick();
            AppHost.settle(1000);
        }
        AppHost.settleUntil(() -> inCart(main, offerName));
        for (int i = 1; i < count; i++) {
            final String shown = Integer.toString(i + 1);
            row(main, offerName).findViewById(R.id.ll_plus).performClick();
            AppHost.settleUntil(() -> AppHost.shownTexts(row(main, offerName)).contains(shown));
        }
    }

    private static boolean inCart(MainActivity main, String offerName) {
        return row(main, offerName).findViewById(R.id.in_cart_container).getVisibility() == View.VISIBLE;
    }

    private static View row(MainActivity main, String offerName) {
        OffersHorizontalDisplayFragment slide = AppHost.findFragment(main, OffersHorizontalDisplayFragment.class);
        RecyclerView list = find(slide.getView(), RecyclerView.class);
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            if (AppHost.shownTexts(list.getChildAt(i)).contains(offerName)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** Opens the cart from the drawer and taps its order button ("Потом" to the login suggestion). */
    static void tapCartOrderButton(MainActivity main) {
        AppHost.tapDrawer(main, R.id.nav_cart);
        AppHost.settleUntil(() -> shown(main.findViewById(R.id.cartOrderButton)));
        main.findViewById(R.id.cartOrderButton).performClick();
        AppHost.settle(300);
        dismissDialog();
    }

    /** The cart's order button, then waits for the order form with the server's fields. */
    static OrderFragment openOrderForm(MainActivity main) {
        tapCartOrderButton(main);
        return waitForForm(main);
    }

    static OrderFragment waitForForm(MainActivity main) {
        AppHost.settleUntil(() -> AppHost.shownFragment(main) instanceof OrderFragment
                && field(main, "E-mail") != null && shown(main.findViewById(R.id.orderActionBar)));
        return (OrderFragment) AppHost.shownFragment(main);
    }

    /** Taps "Потом"/"Понятно" (the negative or neutral button) of the dialog on screen, if any. */
    static boolean dismissDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (!(dialog instanceof AlertDialog) || !dialog.isShowing()) {
            return false;
        }
        AlertDialog alert = (AlertDialog) dialog;
        View button = alert.getButton(DialogInterface.BUTTON_NEGATIVE);
        if (button == null || button.getVisibility() != View.VISIBLE) {
            button = alert.getButton(DialogInterface.BUTTON_NEUTRAL);
        }
        button.performClick();
        AppHost.settle(300);
        return true;
    }

    /** The texts of the rows of the list dialog on screen. */
    static List<String> dialogRows() {
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(String.join(" ", AppHost.shownTexts(list.getAdapter().getView(i, null, list))));
        }
        return rows;
    }

    /** Taps the row of the list dialog on screen that starts with the text. */
    static void chooseInDialog(String text) {
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        List<String> rows = dialogRows();
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).startsWith(text)) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                AppHost.settle(300);
                return;
            }
        }
        throw new AssertionError(text + " is not in " + rows);
    }

    /** Taps a row of the form, then picks the row of the list dialog it opens; waits for reloads. */
    static void choose(MainActivity main, int rowId, String text) {
        main.findViewById(rowId).performClick();
        AppHost.settle(300);
        chooseInDialog(text);
        AppHost.settleUntil(() -> shown(main.findViewById(R.id.orderActionBar)));
        AppHost.settle(1000);
    }

    /** Opens the date picker of the form. */
    static DatePickerDialog openDatePicker(MainActivity main) {
        main.findViewById(R.id.rl_order_delivery_date_container).performClick();
        AppHost.settle(300);
        return (DatePickerDialog) main.getSupportFragmentManager().findFragmentByTag("Datepickerdialog");
    }

    /** Picks the day in the date picker and taps OK; waits for the day's time slots. */
    static void pickDate(MainActivity main, Calendar day) {
        DatePickerDialog picker = openDatePicker(main);
        picker.onDayOfMonthSelected(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getView().findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok).performClick();
        AppHost.settle(300);
        AppHost.settleUntil(() -> shown(main.findViewById(R.id.orderActionBar)));
    }

    /** The first day after today that the picker offers (not among its disabled days). */
    static Calendar firstOpenDay(MainActivity main) {
        DatePickerDialog picker = openDatePicker(main);
        List<Calendar> disabled = Arrays.asList(picker.getDisabledDays());
        picker.dismiss();
        AppHost.settle(300);
        Calendar day = Calendar.getInstance();
        do {
            day.add(Calendar.DAY_OF_MONTH, 1);
        } while (contains(disabled, day));
        return day;
    }

    static boolean contains(List<Calendar> days, Calendar day) {
        for (Calendar d : days) {
            if (d.get(Calendar.YEAR) == day.get(Calendar.YEAR) && d.get(Calendar.DAY_OF_YEAR) == day.get(Calendar.DAY_OF_YEAR)) {
                return true;
            }
        }
        return false;
    }

    /** Fills the guest's fields of the form. */
    static void fillGuest(MainActivity main) {
        type(main, "Имя и фамилия", "Анна Смирнова");
        type(main, "E-mail", "anna@example.com");
        type(main, "Телефон", "9031112233");
        type(main, "Адрес доставки", "Москва, ул. Льва Толстого, 16");
    }

    /** Fills the guest's fields, picks the first open day and its first time slot. */
    static void fillGuestWithDateAndTime(MainActivity main) {
        fillGuest(main);
        pickDate(main, firstOpenDay(main));
        choose(main, R.id.rl_order_delivery_time_container, "10:00 - 14:00");
    }

    /** Taps "Оформить заказ" and returns the toast it shows, or null. */
    static String tapOrder(MainActivity main) {
        ShadowToast.reset();
        main.findViewById(R.id.orderActionButton).performClick();
        AppHost.settle(300);
        return ShadowToast.getTextOfLatestToast();
    }

    /** The order form's input whose hint starts with the label, or null. */
    static EditText field(MainActivity main, String label) {
        ViewGroup fields = main.findViewById(R.id.optionalFieldsContainer);
        for (int i = 0; fields != null && i < fields.getChildCount(); i++) {
            View child = fields.getChildAt(i);
            if (child instanceof TextInputLayout && String.valueOf(((TextInputLayout) child).getHint()).startsWith(label)) {
                return ((TextInputLayout) child).getEditText();
            }
        }
        return null;
    }

    /** The hints (labels) of the form's shown custom fields; a checkbox gives its text. */
    static List<String> fieldLabels(MainActivity main) {
        ViewGroup fields = main.findViewById(R.id.optionalFieldsContainer);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < fields.getChildCount(); i++) {
            View child = fields.getChildAt(i);
            if (child.getVisibility() != View.VISIBLE) {
                continue;
            }
            labels.add(child instanceof TextInputLayout ? String.valueOf(((TextInputLayout) child).getHint())
                    : String.valueOf(((android.widget.TextView) child).getText()));
        }
        return labels;
    }

    /** Types the text into the field as a keyboard does, character by character. */
    static void type(MainActivity main, String label, String text) {
        EditText field = field(main, label);
        field.setText("");
        for (char c : text.toCharArray()) {
            field.append(String.valueOf(c));
        }
    }

    /**
     * Whether the view shows within the main screen's fragment container (the licence error keeps
     * the container's own parents hidden).
     */
    static boolean shown(View view) {
        for (View v = view; v != null && v.getId() != R.id.mainFragmentContainer;
             v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.getVisibility() != View.VISIBLE) {
                return false;
            }
        }
        return view != null;
    }

    /** The texts the main screen's fragment shows, non-breaking spaces (in prices) as spaces. */
    static List<String> texts(MainActivity main) {
        return AppHost.plainTexts(AppHost.shownFragment(main).getView());
    }

    @SuppressWarnings("unchecked")
    static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return (T) root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
