/*
 * Places a shop order in a WebView by POSTing the cart as JSON to the configured order URL, and
 * records the outcome. The JSON carries a millisecond-timestamp order number and the cart with
 * gift items appended; when the user is signed in, login and password are added too. A loading
 * layout follows page progress, and load errors swap in a placeholder HTML page. When navigation
 * reaches a URL with the order-id marker, the order counts as placed: a guest's cart is copied
 * into local order history, the cart is cleared and `success` is set. That flag decides whether
 * leaving the screen opens the history tab or only pops back.
 */
package com.ib.xmlshop.fragments.order;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ib.xmlshop.R;
import com.ib.xmlshop.activities.MainActivity;
import com.ib.xmlshop.data.model.CartOfferObj;
import com.ib.xmlshop.data.model.HistoryOrder;
import com.ib.xmlshop.data.model.HistoryProduct;
import com.ib.xmlshop.data.model.Order;
import com.ib.xmlshop.data.model.SelectedParameters;
import com.ib.xmlshop.data.model.User;
import com.ib.xmlshop.data.providers.PrefManager;
import com.ib.xmlshop.data.providers.SettingsProvider;
import com.ib.xmlshop.data.repositories.CartRepository;
import com.ib.xmlshop.data.repositories.OfferRepository;
import com.ib.xmlshop.data.repositories.UsersRepository;
import com.ib.xmlshop.fragments.BaseFragment;
import com.ib.xmlshop.fragments.history.HistoryFragment;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import timber.log.Timber;

public class OrderWebViewFragment extends BaseFragment {

    private static final String ORDER_STATUS = "ORDER_STATUS";
    private static final String ORDER_NUMBER = "ORDER_NUMBER";
    private static final String ORDER_JSON = "ORDER_JSON";
    private static final String ORDER_SUM = "ORDER_SUM";
    private static final String ORDER_EMAIL = "ORDER_EMAIL";
    private static final String ORDER_PHONE = "ORDER_PHONE";
    /**
     * Marker whose presence in a visited URL means the order went through; it is 10 characters
     * long, which is the offset used to cut out the order id.
     */
    private static final String ORDER_ID = "?ORDER_ID=";

    private String orderStatus = "";

    private LinearLayout llload;

    private WebView wvOrder;
    /**
     * HTML shown in place of a page that fails to load; filled from settings in onViewCreated,
     * before the WebView clients that read it are attached.
     */
    private String placeholder = "";
    private User user;
    /**
     * Set when the order-id URL is seen, read by onDestroyView and the close button to choose the
     * history screen, and cleared again in goToHistory.
     */
    private boolean success = false;


    public static OrderWebViewFragment newInstance(String notification, String status, String json) {
        Bundle args = new Bundle();
        args.putString(ORDER_STATUS, status);
        args.putString(ORDER_NUMBER, notification);
        args.putString(ORDER_JSON, json);
        OrderWebViewFragment fragment = new OrderWebViewFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_payment, container,
                false);

        wvOrder = v.findViewById(R.id.wv_payment);

        // The checkout page is fitted to the screen width, can be zoomed, and may use DOM storage
        // and JavaScript.
        wvOrder.getSettings().setDomStorageEnabled(true);
        wvOrder.getSettings().setLoadWithOverviewMode(true);
        wvOrder.getSettings().setUseWideViewPort(true);
        wvOrder.getSettings().setSupportZoom(true);

        wvOrder.getSettings().setJavaScriptEnabled(true);

        return v;
    }



    /**
     * Builds the POST body: the order with cart and gift offers, plus the stored user's email and
     * password as "login" and "password" when logged in.
     */
    private String configureJsonOrder() {
        // The current time in milliseconds, e.g. 1234567890123, serves as the order number sent to
        // the server.
        String order_num = String.valueOf(new Date().getTime());
        List<CartOfferObj> offersInCartList = CartRepository.getInCartOffers();
        Order order = new Order();
        order.setOrderNumber(order_num);

        List<CartOfferObj> giftOffers = CartRepository.getGiftOffers();
        // Gift offers join the same list, so the server receives them as ordinary offer lines; a
        // null or empty gift list leaves the list unchanged.
        if (giftOffers != null && giftOffers.size() > 0) {
            offersInCartList.addAll(giftOffers);
        }
        order.setOfferList(offersInCartList);

        Gson gson = new Gson();
        String json = gson.toJson(order);
        // The order is turned into a JSON tree only so the two credential properties can sit
        // beside its own fields; guests get the plain serialized order.
        if(PrefManager.isLoggedIn()){
            JsonElement element = gson.toJsonTree(order);
            JsonObject root = element.getAsJsonObject();
            user = UsersRepository.getUserfromDatabase();
            root.addProperty("login", user.getEmail());
            root.addProperty("password", user.getPassword());
            json = root.toString();
        }
        // log the order without the credentials
        Timber.v(gson.toJson(order));
        return json;
    }


    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setToolbarTitle(getResources().getString(R.string.nav_title_order));
        hideShareToolbarIcon();

        TextView loading = view.findViewById(R.id.tv_loading);
        loading.setText(SettingsProvider.getInstance().getCheckoutLoadingMessage());

        user = UsersRepository.getUserfromDatabase();

        llload = view.findViewById(R.id.layout_load);

        // Focus lets the root view receive key events while the page loads.
        view.setFocusableInTouchMode(true);
        view.requestFocus();

        placeholder = SettingsProvider.getInstance().getFailPlaceHolder();

        wvOrder.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                // The loader is shown only when it is currently hidden, and any value of 100 or
                // more hides it, so it tracks each new page load.
                if (progress < 100 && llload.getVisibility() == View.GONE) {
                    llload.setVisibility(View.VISIBLE);
                }
                if (progress >= 100) {
                    llload.setVisibility(View.GONE);
                }
            }

        });


        wvOrder.setWebViewClient(new WebViewClient() {

            @Override
            public void onReceivedError(WebView webView, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(webView, request, error);

                // Whatever failed, the WebView is replaced by the placeholder, loaded as HTML data
                // rather than from a URL.
                wvOrder.loadData(placeholder, "text/html", "ru-RU");
            }


            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                Timber.v("shouldOverrideUrlLoading " + url);

                if (url.contains(ORDER_ID)) {
                    success = true;
                    if (!PrefManager.isLoggedIn()){
                        // the order id follows the ORDER_ID marker
                        String orderId = url.substring(url.indexOf(ORDER_ID) + 10);
                        // This must run before clearCart, because saveOrderToHistory reads the
                        // cart contents from the repository.
                        saveOrderToHistory(orderId);
                    }
                    clearCart();
                }

                // Returning false lets the WebView load the URL itself, so the shop's result page
                // is still shown after the order is recorded.
                return false;
            }


        });
        // The clients above are attached before this POST, so the first load already drives the
        // loader and the success check.
        wvOrder.postUrl(SettingsProvider.getInstance().getUrlOrder(), configureJsonOrder().getBytes());

    }

    public void clearCart() {
        OfferRepository.truncateCartGifts();
        OfferRepository.truncateCartIds();
    }

    private void goToHistory() {
        // Cleared first, so the onDestroyView that follows replacing this fragment does not
        // navigate to history a second time.
        success = false;
        HistoryFragment historyFragment = new HistoryFragment();
        Bundle bundle = new Bundle();
        bundle.putString("tabName", "ordered");
        historyFragment.setArguments(bundle);
        ((MainActivity) getActivity()).refreshCartIndicator();
        ((MainActivity) getActivity()).setDrawerCartIndicatorValue();

        FragmentManager manager = getActivity().getSupportFragmentManager();
        // One pop is queued for each entry present now, emptying the back stack before history
        // becomes the only entry.
        for (int i = 0; i < manager.getBackStackEntryCount(); i++) {
            manager.popBackStack();
        }
        getActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.mainFragmentContainer, historyFragment)
                .addToBackStack(null)
                .commit();

    }

    /**
     * Writes a guest's order to local history: each cart offer becomes a HistoryProduct, and the
     * list is stored as JSON with the total, the current date and the server's order id.
     */
    private void saveOrderToHistory(String order_id) {

        List<HistoryProduct> historyProductList = new ArrayList<>();
        List<CartOfferObj> offerList = CartRepository.getInCartOffers();
        Gson gson = new GsonBuilder().create();

        for (CartOfferObj offer : offerList) {

            // Offer params are JSON for SelectedParameters; their "id" option, when present and
            // non-empty, becomes the product id, otherwise the offer id is used.
            SelectedParameters selectedParameters = gson.fromJson(offer.getParams(), SelectedParameters.class);
            String m_id = selectedParameters.getSelectedOptionsMap().get("id");
            if (TextUtils.isEmpty(m_id)){
                m_id = offer.getOfferId();
            }

            HistoryProduct historyProduct = new HistoryProduct(m_id,
                    offer.getName(),
                    offer.getNameWithParams(),
                    offer.getOptionId(),
                    offer.getCount(),
                    offer.getCartPrice().doubleValue(),
                    selectedParameters
            );
            historyProductList.add(historyProduct);
        }

        String stringArrayListProductJson = new Gson().toJson(historyProductList);

        HistoryOrder historyOrder = new HistoryOrder();

        // Sums price times count per line, e.g. two at 150.0 and one at 99.5 give 399.5.
        Double totalAmount = 0.0;
        double count;
        for (CartOfferObj offer : offerList){
            Timber.v(Double.toString(offer.getCartPrice().doubleValue()));
            count = offer.getCount();
            Double sum = offer.getCartPrice() * count;
            totalAmount += sum;
        }
        historyOrder.setTotalAmount(totalAmount);
        historyOrder.setOrderDate(new Date());
        historyOrder.setProductListJson(stringArrayListProductJson);

        historyOrder.setProductListJson(stringArrayListProductJson);
        historyOrder.setOrderNumber(order_id);

        // Address, email and phone are stored blank for these orders.
        historyOrder.setDeliveryAddress("");
        historyOrder.setOrderEmail("");
        historyOrder.setOrderPhone("");

        historyOrder.save();

    }

    /**
     * Turns the toolbar home button into a close icon whose click depends on whether the order has
     * been placed.
     */
    protected void setToolbarBackExitNavigation() {
        if (getActivity() instanceof MainActivity) {
            if (((MainActivity) getActivity()).getSupportActionBar() != null) {
                ((MainActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

                ((MainActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_clear_white_24dp);
                ((MainActivity) getActivity()).getToolbar().setNavigationOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // After a placed order, closing goes to the history tab; otherwise it only
                        // pops this screen.
                        if (success) {
                            goToHistory();
                        } else {
                            getActivity().getSupportFragmentManager().popBackStack();
                        }
                    }
                });
            }
        }

    }

    @Override
    public void onStop() {
        // Puts back the back arrow, the cart and search icons and home navigation, so the next
        // screen does not inherit this screen's toolbar.
        super.onStop();
        ((MainActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp);
        showToolbarIcon();
        setToolbarHomeNavigation();
    }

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
        // Navigating after state is saved would make the fragment transaction commit fail, so a
        // placed order only leads to history while state can still change.
        if (success && !isStateSaved()){
            goToHistory();
        }
        // The WebView reference is dropped with the view; the success callback does not touch it.
        wvOrder = null;


        super.onDestroyView();
    }
}
