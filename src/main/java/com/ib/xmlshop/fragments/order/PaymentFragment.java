/*
 * Shows the payment page for an order in a WebView and leads the user to the order history
 * afterwards. The configured payment URL is loaded with the order number appended, and a loading
 * layout stays up until a page finishes at full progress. When navigation reaches the payment
 * success or fail page, a history button appears. The button, the hardware back key and the
 * toolbar navigation all lead to goToHistory, which empties the back stack and opens the history
 * tab for this order number. onStop restores the toolbar icons and navigation hidden while this
 * screen is shown.
 */
package com.ib.xmlshop.fragments.order;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.snackbar.Snackbar;
import com.ib.xmlshop.R;
import com.ib.xmlshop.activities.MainActivity;
import com.ib.xmlshop.data.providers.SettingsProvider;
import com.ib.xmlshop.fragments.BaseFragment;
import com.ib.xmlshop.fragments.history.HistoryFragment;
import com.ib.xmlshop.utils.Utils;

import timber.log.Timber;

public class PaymentFragment extends BaseFragment {

    private static final String ORDER_SUM = "ORDER_SUM";
    private static final String ORDER_NUMBER = "ORDER_NUMBER";
    private static final String ORDER_EMAIL = "ORDER_EMAIL";
    private static final String ORDER_PHONE = "ORDER_PHONE";

    /**
     * Taken from the arguments in onViewCreated and passed on to the history screen; stays empty
     * when there are no arguments.
     */
    private String orderNumber = "";

    private WebView wvPayment;

    private View layoutLoad;


    /**
     * Packs the sum, order number, email and phone into arguments; onViewCreated reads them back
     * under the same keys.
     */
    public static PaymentFragment newInstance(double orderSum, String orderNumber, String email, String phoneNumber) {
        Bundle args = new Bundle();
        args.putDouble(ORDER_SUM, orderSum);
        args.putString(ORDER_NUMBER, orderNumber);
        args.putString(ORDER_EMAIL, email);
        args.putString(ORDER_PHONE, phoneNumber);
        PaymentFragment fragment = new PaymentFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_payment, container,
                false);

        wvPayment = v.findViewById(R.id.wv_payment);

        wvPayment.getSettings().setDomStorageEnabled(true);

        Button button = v.findViewById(R.id.btn_orders);
        button.setOnClickListener(view -> goToHistory());

        layoutLoad = v.findViewById(R.id.layout_load);
        // The loader starts visible and is hidden only by onPageFinished, so it stays up if no
        // page is ever loaded.
        layoutLoad.setVisibility(View.VISIBLE);

        Utils.applyColorToDrawable(button.getBackground(), SettingsProvider.getInstance().getHistoryButtonColor());

        wvPayment.getSettings().setJavaScriptEnabled(true);
        wvPayment.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // onDestroyView clears wvPayment, and a late callback after that must not touch
                // it.
                if (wvPayment != null) {
                    // Pages that finish below 100 percent keep the loader showing.
                    if (wvPayment.getProgress() == 100) {
                        layoutLoad.setVisibility(View.GONE);
                        wvPayment.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                Timber.v("shouldOverrideUrlLoading " + url);
                // the history button is shown once the payment result page is reached
                boolean b = false;
                if (url.contains("payment_success.php")){
                    Timber.v("SUCCESS");
                    b = true;
                }
                else{
                    if (url.contains("payment_fail.php")){
                        Timber.v("FAIL");
                        b = true;
                    }
                    else{
                        b = false;
                    }
                }

                if (b){
                    button.setVisibility(View.VISIBLE);
                }
                else{
                    button.setVisibility(View.GONE);
                }

                // The WebView still loads every URL itself; the check only changes the button.
                return false;
            }
        });


        return v;
    }


    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setToolbarTitle(getResources().getString(R.string.nav_title_payment));
        setToolbarBackNavigation();

        hideShareToolbarIcon();
        hideSearchToolbarIcon();
        hideCartToolbarIcon();

        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // The back key opens the history tab instead of popping the payment screen, and
                // returning true stops the default back handling.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    goToHistory();
                    return true;
                }
                return false;
            }
        });

        if (getArguments() != null) {
            Double orderSum = getArguments().getDouble(ORDER_SUM);
            orderNumber = getArguments().getString(ORDER_NUMBER);
            String orderer = getArguments().getString(ORDER_EMAIL);
            String orderer_phone = getArguments().getString(ORDER_PHONE);

            String paymentUrl = SettingsProvider.getInstance().getOrderUrlPay();
            // With no payment URL nothing is loaded and the loader stays on screen.
            if (TextUtils.isEmpty(paymentUrl)){
                Timber.v("paymentUrl is rmpty");
                return;
            }

            // The order number is joined with "&", so the configured URL is expected to already
            // carry a query string, e.g. ".../pay?shop=1" becomes ".../pay?shop=1&order_num=42".
            wvPayment.loadUrl(paymentUrl + "&order_num=" + orderNumber);

        }
    }



    @Override
    public void onResume() {
        super.onResume();

        setToolbarTitle(getResources().getString(R.string.nav_title_payment));
        setToolbarBackNavigation();

        // A toolbar keeps a single navigation click listener, so this call, made after
        // setToolbarBackNavigation, leaves goToHistory as the handler.
        setToolBarNavigateUp();

        hideShareToolbarIcon();
        hideSearchToolbarIcon();
        hideCartToolbarIcon();

    }

    /**
     * Opens the history tab for this order: refreshes the cart counters, queues one pop for each
     * back stack entry present now, then puts HistoryFragment as the only entry.
     */
    private void goToHistory(){
        HistoryFragment historyFragment = new HistoryFragment();
        Bundle bundle = new Bundle();
        bundle.putString("tabName", "history");
        bundle.putString(ORDER_NUMBER, orderNumber);
        historyFragment.setArguments(bundle);
        setToolbarCartIndicatorValue();
        setDrawerCartIndicatorValue();
        FragmentManager manager = getActivity().getSupportFragmentManager();
        for (int i = 0; i < manager.getBackStackEntryCount(); i++) {
            manager.popBackStack();
        }
        FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.getSupportFragmentManager().beginTransaction()
                    .replace(R.id.mainFragmentContainer, historyFragment)
                    .addToBackStack(null)
                    .commit();
        }
    }

    /**
     * Shows a close icon on the toolbar home button and makes it open the history tab.
     */
    protected void setToolbarBackExitNavigation() {
        if (getActivity() instanceof MainActivity) {
            if (((MainActivity) getActivity()).getSupportActionBar() != null) {
                ((MainActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

                ((MainActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_clear_white_24dp);
                ((MainActivity) getActivity()).getToolbar().setNavigationOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        goToHistory();
                    }
                });
            }
        }

    }

    protected void setToolBarNavigateUp() {
        if (getActivity() instanceof MainActivity) {
            if (((MainActivity) getActivity()).getSupportActionBar() != null) {

                ((MainActivity) getActivity()).getToolbar().setNavigationOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        goToHistory();
                    }
                });
            }
        }
    }

    @Override
    protected void setToolbarBackNavigation() {

        super.setToolbarBackNavigation();
    }

    @Override
    public void onStop() {
        // Puts back the back arrow, the cart and search icons and home navigation that this screen
        // changed, so the next screen gets its usual toolbar.
        super.onStop();
        ((MainActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp);
        showToolbarIcon();
        setToolbarHomeNavigation();
    }

    /**
     * Shows an indefinite snackbar on the main coordinator; its action has an empty handler, and
     * tapping it closes the snackbar.
     */
    private void showSnackbar(String txt) {
        Snackbar.make(getActivity().findViewById(R.id.main_coordinator), txt, Snackbar.LENGTH_INDEFINITE)
                .setActionTextColor(Color.WHITE)
                .setAction("ок", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                    }
                })
                .show();

    }

    /**
     * Makes the cart and search menu items visible again, skipping any that the toolbar menu does
     * not contain.
     */
    protected void showToolbarIcon() {
        Menu menu = ((MainActivity) getActivity()).getToolbar().getMenu();

        MenuItem menuItem = menu.findItem(R.id.action_cart);
        if (menuItem != null) {
            menuItem.setVisible(true);
        }

        MenuItem menuItemSearch = menu.findItem(R.id.action_search);
        if (menuItemSearch != null) {
            menuItemSearch.setVisible(true);
        }
    }

    @Override
    public void onDestroyView() {
        // Cleared with the view, which makes the pending WebView callback skip its work.
        wvPayment = null;
        super.onDestroyView();
    }
}
