/*
 * Shows the outcome of a placed order in a WebView. newInstance packs the order number, a status
 * suffix and the order JSON into arguments. onViewCreated checks whether the status equals
 * "&success" to pick a success or fail URL and placeholder, then POSTs the JSON to that URL,
 * loading the placeholder HTML if a load error is reported. After a successful order, Back clears
 * the back stack and opens the history screen on its "ordered" tab, and onStop restores the
 * toolbar icons and navigation.
 */
package com.ib.xmlshop.fragments.order;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.ib.xmlshop.R;
import com.ib.xmlshop.activities.MainActivity;
import com.ib.xmlshop.data.providers.SettingsProvider;
import com.ib.xmlshop.fragments.BaseFragment;
import com.ib.xmlshop.fragments.history.HistoryFragment;

import timber.log.Timber;

public class OrderResultFragment extends BaseFragment {

    private static final String ORDER_EMAIL = "ORDER_EMAIL";
    private static final String ORDER_PHONE = "ORDER_PHONE";
    private static final String ORDER_SUM = "ORDER_SUM";
    private static final String ORDER_NUMBER = "ORDER_NUMBER";
    private static final String ORDER_JSON = "ORDER_JSON";
    private static final String ORDER_STATUS = "ORDER_STATUS";
    /**
     * The empty default lets the Back-key check compare without failing before the arguments are
     * read.
     */
    private String orderStatus = "";
    private String placeholder = "";
    private String jsonOrder = "";
    private WebView wvOrder;
    private String orderNumber = "";

    public static OrderResultFragment newInstance(String orderNumber, String orderStatus, String jsonOrder) {
        Bundle args = new Bundle();
        args.putString(ORDER_STATUS, orderStatus);
        args.putString(ORDER_NUMBER, orderNumber);
        args.putString(ORDER_JSON, jsonOrder);


        OrderResultFragment fragment = new OrderResultFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_payment, container, false);
        wvOrder = view.findViewById(R.id.wv_payment);
        // The result pages are loaded with scripts and DOM storage enabled.
        wvOrder.getSettings().setJavaScriptEnabled(true);
        wvOrder.getSettings().setDomStorageEnabled(true);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setToolbarTitle(getResources().getString(R.string.nav_title_order));
        hideShareToolbarIcon();

        // The root view must hold focus to receive key events. Back is intercepted only for a
        // successful order; in every other case the listener returns false and normal Back
        // handling runs.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if( keyCode == KeyEvent.KEYCODE_BACK ) {
                    if(orderStatus.equals("&success")) {
                        goToHistory();
                        return true;
                    }
                }
                return false;
            }
        });

        if (getArguments() != null) {
            orderNumber = getArguments().getString(ORDER_NUMBER);
            jsonOrder = getArguments().getString(ORDER_JSON);
            orderStatus = getArguments().getString(ORDER_STATUS);

            String orderUrl = SettingsProvider.getInstance().getUrlOrder()+orderStatus;
            String paymentUrl;
            // The status chooses both the page and the fallback: "&success" posts to the success
            // URL with order_num appended, and any other status posts to the fail URL.
            if (orderStatus.equals("&success")) {
                placeholder = SettingsProvider.getInstance().getSuccessPlaceHolder();
                paymentUrl = SettingsProvider.getInstance().getOrderUrlSuccess()+"&order_num="+orderNumber;
            } else {
                placeholder = SettingsProvider.getInstance().getFailPlaceHolder();
                paymentUrl = SettingsProvider.getInstance().getOrderUrlFail();
            }

            // An empty URL ends setup here, leaving the WebView blank and without the error
            // client.
            if(TextUtils.isEmpty(paymentUrl)) {
                Timber.v("paymentUrl is rmpty");
                return;
            }

            wvOrder.setWebViewClient(new WebViewClient() {
                @Override
                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                    super.onReceivedError(view, request, error);
                    // The placeholder chosen above replaces whatever the WebView was showing, as
                    // UTF-8 HTML.
                    wvOrder.loadData(placeholder, "text/html; charset=utf-8", "ru-RU");
                }
            });

            // The POST body is the order JSON encoded with the platform default charset.
            wvOrder.postUrl(paymentUrl, jsonOrder.getBytes());
        }
    }

    /**
     * Updates the cart indicators, clears every back-stack entry and then shows the history screen
     * on its "ordered" tab for this order number.
     */
    private void goToHistory() {
        HistoryFragment fragment = new HistoryFragment();
        Bundle args = new Bundle();
        args.putString("tabName", "ordered");
        args.putString(ORDER_NUMBER, orderNumber);

        fragment.setArguments(args);
        setToolbarCartIndicatorValue();
        setDrawerCartIndicatorValue();

        FragmentManager fm = getActivity().getSupportFragmentManager();
        // popBackStack is asynchronous, so the entry count stays the same during the loop and one
        // pop is queued per entry.
        for(int entry = 0; entry < fm.getBackStackEntryCount(); entry++){
            fm.popBackStack();
        }

        getActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.mainFragmentContainer, fragment)
                .addToBackStack(null)
                .commit();
    }

    /**
     * Swaps the up arrow for a close icon and routes toolbar navigation to the history screen
     * instead of going back.
     */
    protected void setToolbarBackExitNavigation() {
        if (getActivity() instanceof MainActivity) {
            if (((MainActivity) getActivity()).getSupportActionBar() != null) {
                ((MainActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                ((MainActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_clear_white_24dp);
                ((MainActivity) getActivity()).getToolbar().setNavigationOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        goToHistory();
                    }
                });

            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        ((MainActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp);
        showToolbarIcon();
        setToolbarHomeNavigation();
    }

    protected void showToolbarIcon() {
        Menu menu = ((MainActivity) getActivity()).getToolbar().getMenu();
        MenuItem cartItem = menu.findItem(R.id.action_cart);
        if (cartItem != null) {
            cartItem.setVisible(true);
        }
        MenuItem searchItem = menu.findItem(R.id.action_search);
        if (searchItem != null) {
            searchItem.setVisible(true);
        }
    }

    @Override
    public void onDestroyView() {
        wvOrder = null;
        super.onDestroyView();
    }

}
