/*
 * Shows the details of one order, loaded by the id given to newInstance through a
 * HistoryDetailViewModel scoped to this fragment. onCreate creates the view model and starts
 * loading, and onViewCreated binds the views and styles the buttons from settings. onViewCreated
 * also observes the view model's progress, order, products, toast, cart and pay-visibility streams
 * with the view lifecycle, so observers end with the view. The order observer hides any text view
 * whose value is empty. The buttons repeat the order into the cart, start payment in a browser tab
 * or an in-app payment screen, and offer to call or email the shop.
 */
package com.ib.xmlshop.fragments.history;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ib.xmlshop.R;
import com.ib.xmlshop.activities.MainActivity;
import com.ib.xmlshop.adapters.OrderProductsDetailAdapter;
import com.ib.xmlshop.data.model.Shop;
import com.ib.xmlshop.data.providers.SettingsProvider;
import com.ib.xmlshop.data.repositories.CommonDataRepository;
import com.ib.xmlshop.fragments.BaseFragment;
import com.ib.xmlshop.fragments.order.PaymentFragment;
import com.ib.xmlshop.utils.Utils;

import timber.log.Timber;

public class HistoryOrdersDetaiApiFragment extends BaseFragment {

    /**
     * Bundle key under which newInstance stores the order id and onCreate reads it back.
     */
    private static final String ARG_ID = "id";

    private TextView tvTitle;

    private TextView tvDate;
    private RecyclerView rvHistoryProducts;
    private TextView tvDelivery;
    private TextView tvDeliveryType;
    private TextView tvTotal;
    private TextView tvDeliveryPrice;
    private Button btnAction;
    private TextView tvEmail;
    private TextView tvStatus;


    private TextView tvPhone;
    private Button btnPay;
    private Button btnConsult;
    private TextView tvTrackNumber;
    private TextView tvSummary;
    private TextView tvRemaining;
    private ProgressBar pbLoad;
    private TextView tvSumPaid;

    /**
     * Summed with deliveryPrice into the amount passed to PaymentFragment when paying inside the
     * app.
     */
    private double totalPrice;

    /**
     * Obtained per fragment in onCreate, so it outlives view rebuilds; observers on it are
     * attached anew in each onViewCreated.
     */
    private HistoryDetailViewModel viewModel;
    private String sEmail;
    private String sPhone;
    private long id;
    private String sOrderNumber;

    public static HistoryOrdersDetaiApiFragment newInstance(long id) {
        Bundle args = new Bundle();
        args.putLong(ARG_ID, id);
        HistoryOrdersDetaiApiFragment fragment = new HistoryOrdersDetaiApiFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public HistoryOrdersDetaiApiFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewModel = ViewModelProviders.of(this).get(HistoryDetailViewModel.class);
        // The view model is only told to load when arguments exist; a fragment made through the
        // public constructor without arguments never calls init.
        if (getArguments() != null) {
            id = getArguments().getLong(ARG_ID);
            viewModel.init(id);
        }
    }

    private double deliveryPrice;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        setRetainInstance(true);
        // setRetainInstance above keeps this fragment instance, with its fields, across
        // configuration changes while only the view is rebuilt.
        return inflater.inflate(R.layout.fragment_order_detail, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The layout's root must be a NestedScrollView or this cast throws ClassCastException; its
        // scroll changes are reported to this fragment, which serves as the listener.
        NestedScrollView nsvScroll = ((NestedScrollView) view);
        nsvScroll.setOnScrollChangeListener(this);
        tvTitle = view.findViewById(R.id.tv_history_order_item_title);
        tvDate = view.findViewById(R.id.tv_history_order_item_date);
        rvHistoryProducts = view.findViewById(R.id.rv_history_order_products);
        tvDelivery = view.findViewById(R.id.tv_history_order_item_delivery);
        tvDeliveryType = view.findViewById(R.id.tv_history_order_item_delivery_type);
        tvTotal = view.findViewById(R.id.tv_history_order_items_price);
        tvDeliveryPrice = view.findViewById(R.id.tv_history_order_item_delivery_price);
        btnAction = view.findViewById(R.id.btn_history_order_item_action);
        tvEmail = view.findViewById(R.id.tv_history_order_item_email);
        tvPhone = view.findViewById(R.id.tv_history_order_item_phone);
        tvStatus = view.findViewById(R.id.tv_history_order_item_status);
        btnPay = view.findViewById(R.id.btn_history_order_item_pay);
        // The pay button starts hidden and is shown only when the view model's pay-visibility
        // stream emits true.
        btnPay.setVisibility(View.GONE);
        tvTrackNumber = view.findViewById(R.id.tv_history_order_item_track_number);
        tvSummary = view.findViewById(R.id.tv_history_order_total);
        tvRemaining = view.findViewById(R.id.tv_history_order_remaining);
        pbLoad = view.findViewById(R.id.pb_load);
        tvSumPaid = view.findViewById(R.id.tv_history_order_paid);
        // The product list sits inside the scroll view, so its own nested scrolling is turned off
        // and the outer view scrolls everything together.
        rvHistoryProducts.setHasFixedSize(true);
        rvHistoryProducts.setNestedScrollingEnabled(false);
        rvHistoryProducts.setLayoutManager(new LinearLayoutManager(getContext()));
        Utils.applyColorToDrawable(btnAction.getBackground(), SettingsProvider.getInstance().getHistoryRepeatBtnColor());
        // Both optional buttons follow settings; the repeat button is colored first and may then
        // be hidden.
        if (!SettingsProvider.getInstance().isRepeatBtnEnabled()) {
            btnAction.setVisibility(View.GONE);
        }
        Utils.applyColorToDrawable(btnPay.getBackground(), SettingsProvider.getInstance().getHistoryPayBtnColor());
        btnConsult = view.findViewById(R.id.btn_history_order_call);
        Utils.applyColorToDrawable(btnConsult.getBackground(), SettingsProvider.getInstance().getHistoryConsultBtnColor());
        if (SettingsProvider.getInstance().isConsultBtnEnabled()) {
            btnConsult.setVisibility(View.VISIBLE);
        } else {
            btnConsult.setVisibility(View.GONE);
        }
        rvHistoryProducts.addOnScrollListener(getRvScrollListener());

        // Observers use the view lifecycle owner, so after a view rebuild the old observers are
        // removed and the new ones receive the latest values.
        viewModel.isProgressVisible().observe(getViewLifecycleOwner(), b -> {
            if (b) pbLoad.setVisibility(View.VISIBLE);
            else pbLoad.setVisibility(View.GONE);
        });

        // Each field goes through setText, which hides its view when the value is null or empty,
        // so rows absent from an order take no space.
        viewModel.getOrder().observe(getViewLifecycleOwner(), order -> {
            setText(tvTitle, order.title);
            setText(tvDate, order.date);
            setText(tvStatus, order.status);
            setText(tvTrackNumber, order.trackNumber);
            setText(tvDelivery, order.deliveryAddress);
            setText(tvEmail, order.email);
            setText(tvPhone, order.phone);
            setText(tvRemaining, order.remaining);
            setText(tvTotal, order.total);
            setText(tvDeliveryPrice, order.delivery);
            setText(tvDeliveryType, order.deliveryType);

            if (order.deliveryType.equals("")) {
                tvDeliveryType.setVisibility(View.GONE);
            } else {
                tvDeliveryType.setVisibility(View.VISIBLE);
            }

            setText(tvSummary, order.summary);
            setText(tvSumPaid, order.sumPaid);
        });

        viewModel.getToastEvent().observe(getViewLifecycleOwner(), msg -> {
            Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();
        });

        // A new adapter is built for each product list emitted, rather than the old one being
        // updated.
        viewModel.getProducts().observe(getViewLifecycleOwner(), products -> {
            OrderProductsDetailAdapter adapter = new OrderProductsDetailAdapter(products, getListener());
            rvHistoryProducts.setAdapter(adapter);

        });

        // The event's value is ignored; any emission opens the cart through the host listener.
        viewModel.getGoToCartEvent().observe(getViewLifecycleOwner(), b -> getListener().goCart());

        viewModel.isButtonPayVisible().observe(getViewLifecycleOwner(), b -> {
            btnPay.setVisibility(b ? View.VISIBLE : View.GONE);
        });

        // Repeating the order is refused with a short toast until the view model reports the
        // products loaded; after that, the products go to the cart, and navigation follows from
        // the view model's cart event.
        btnAction.setOnClickListener(view1 -> {
            if (!viewModel.isLoaded()) {
                Toast.makeText(getContext(), "Пожалуйста подождите загрузки товаров", Toast.LENGTH_SHORT).show();
                return;
            }
            viewModel.addProductsToCart();
        });

        btnPay.setOnClickListener(view1 -> {
            String orderNum;
            // Nothing happens until the view model knows the order number.
            if ((orderNum = viewModel.getOrderNumber()) == null) return;
            double sum = totalPrice;
            if (deliveryPrice != 0) {
                sum += deliveryPrice;
            }
            // Browser payment appends order_num with '&', so the configured pay URL must already
            // carry a query string; the page opens in a custom tab with the title hidden and the
            // URL bar hiding on scroll.
            if (SettingsProvider.getInstance().useBrowserPayment()) {
                Uri uri = Uri.parse(SettingsProvider.getInstance().getOrderUrlPay() + "&order_num=" + orderNum);
                CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                builder.setShowTitle(false);
                builder.setUrlBarHidingEnabled(true);
                CustomTabsIntent customTabsIntent = builder.build();
                customTabsIntent.launchUrl(requireContext(), uri);
            } else {

                // Otherwise the in-app payment screen replaces the main container and goes on the
                // back stack, so Back returns here; the clicked view's context must be a
                // MainActivity for the cast below.
                PaymentFragment fragment = PaymentFragment.newInstance(sum, orderNum, sEmail, sPhone);

                FragmentTransaction transaction = ((MainActivity) view1.getContext()).getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.mainFragmentContainer, fragment)
                        .addToBackStack(null).commit();
            }
        });

        btnConsult.setOnClickListener(view1 -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle("Выберите действие:");
            final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(getContext(), R.layout.listview_item_action);
            arrayAdapter.add("Позвонить в магазин");
            arrayAdapter.add("Написать письмо");
            builder.setNegativeButton("Отмена", (dialogInterface, i1) -> dialogInterface.dismiss());
            // Index 0 is the call entry and any other index the email entry, matching the order
            // the items were added to the adapter above.
            builder.setAdapter(arrayAdapter, (dialogInterface, i12) -> {
                dialogInterface.dismiss();
                if (i12 == 0) {
                    Shop shop = CommonDataRepository.getShopFromDataBase();
                    // With no stored shop, or no phone for it, the choice is dropped silently
                    // after the dialog closes.
                    if (shop == null || TextUtils.isEmpty(shop.getPhone())) {
                        return;
                    }
                    Intent phoneIntent = new Intent();
                    // ACTION_DIAL only opens the dialer with the number filled in; it does not
                    // place the call.
                    phoneIntent.setAction(Intent.ACTION_DIAL);
                    phoneIntent.setData(Uri.parse("tel:" + CommonDataRepository.getShopFromDataBase().getPhone()));
                    // Starting the activity can fail, for example when no app handles the intent,
                    // so the error is logged and a short toast is shown instead.
                    try {
                        getActivity().startActivity(phoneIntent);
                    } catch (Exception e) {
                        Timber.e(e);
                        Toast.makeText(getContext(), "Не удалось совершить звонок", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Shop shop = CommonDataRepository.getShopFromDataBase();
                    if (shop == null || TextUtils.isEmpty(shop.getEmail())) {
                        return;
                    }
                    Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                    // The subject, a fixed prefix plus the order number, is percent-encoded with
                    // Uri.encode so spaces and non-ASCII text survive inside the mailto URI.
                    emailIntent.setData(Uri.parse("mailto:" + shop.getEmail() + "?" +
                            "subject=" + Uri.encode("Вопрос по заказу: " + viewModel.getOrderNumber())));

                    try {
                        // A chooser lets the user pick the mail app; a failure to start it is
                        // logged and reported with a toast.
                        startActivity(Intent.createChooser(emailIntent, "Выберите приложение для отправки письма"));
                    } catch (Exception e) {
                        Timber.e(e);
                        Toast.makeText(getContext(), "Не найдено подходящих приложений для отправки письма", Toast.LENGTH_SHORT).show();
                    }
                }
            });

            builder.show();
        });
    }

    /**
     * Shows the text and returns true, or hides the view and returns false when the text is null
     * or empty; the hidden case is only logged at verbose level.
     */
    private boolean setText(TextView view, String text) {
        if (TextUtils.isEmpty(text)) {
            Timber.v(text + " \n");
            view.setVisibility(View.GONE);
            return false;
        } else {
            view.setVisibility(View.VISIBLE);
            view.setText(text);
            return true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The toolbar is shared with other screens, so back navigation and the title are set again
        // on every resume, including when returning from the payment screen.
        setToolbarBackNavigation();
        setToolbarTitle("Детали заказа");
    }

    @Override
    public void onDestroyView() {
        // Only view references and some cached strings are cleared; the view model and order id
        // are kept for the next view.
        tvTitle = null;
        sOrderNumber = null;
        tvDate = null;
        rvHistoryProducts = null;
        tvDelivery = null;
        tvTotal = null;
        tvDeliveryPrice = null;
        btnAction = null;
        tvEmail = null;
        tvStatus = null;
        sEmail = null;
        tvPhone = null;
        btnPay = null;
        btnConsult = null;
        super.onDestroyView();
    }
}
