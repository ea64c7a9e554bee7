/*
 * Shows the shopping cart and starts checkout from it. On every resume it reloads the cart rows
 * from CartRepository, recomputes the totals, appends a gift row chosen by the total price and
 * binds a new CartOffersAdapter. The order button runs goCheckout, which checks in turn for an
 * empty cart, login, the minimum total and the minimum quantities, and then replaces the main
 * container with a verification or order screen. When checkout stops for login, a flag in the
 * fragment's arguments lets resumeOperation run goCheckout again later. Extra offers arrive from
 * CartViewModel through LiveData and are passed to the adapter.
 */
package com.ib.xmlshop.fragments.order;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ib.xmlshop.R;
import com.ib.xmlshop.activities.MainViewModel;
import com.ib.xmlshop.adapters.CartOffersAdapter;
import com.ib.xmlshop.analitics.AnaliticManager;
import com.ib.xmlshop.data.model.CartGift;
import com.ib.xmlshop.data.model.CartOfferObj;
import com.ib.xmlshop.data.model.Gift;
import com.ib.xmlshop.data.providers.PrefManager;
import com.ib.xmlshop.data.providers.SettingsProvider;
import com.ib.xmlshop.data.repositories.CartRepository;
import com.ib.xmlshop.data.repositories.CommonDataRepository;
import com.ib.xmlshop.data.repositories.OfferRepository;
import com.ib.xmlshop.fragments.BaseFragment;
import com.ib.xmlshop.rework.feature.order.presentation.ui.fragment.OrderFragment;
import com.ib.xmlshop.utils.Utils;

import java.util.List;

import timber.log.Timber;

public class CartFragment extends BaseFragment {

    /**
     * Argument key for a boolean flag marking a checkout that was interrupted for login;
     * backUpUnfinishedCheckout sets it and resumeUnfinishedCheckout consumes it once.
     */
    public static final String PROCEED_TO_CHECKOUT = "proceedToCheckout";

    private CartViewModel viewModel;

    private RecyclerView cartRecyclerView;

    private View cartEmpty;
    private View cartFootBar;

    private TextView cartTotalTextView;

    private Button cartOrderButton;

    /**
     * Current cart rows as bound to the list, including any gift rows that configureGift appended;
     * goCheckout and checkMinQuantity iterate over it.
     */
    private List<CartOfferObj> offers;

    /**
     * Offer ids of the rows counted by configureTotalInfo, in list order, passed to the order
     * screen as "orderIds"; gift rows appended after the count are not in it.
     */
    private String[] orderOfferIdArray;

    private int totalCount;

    /**
     * Boxed total that stays null until configureTotalInfo first runs; verifyMinOrder and the
     * order arguments read it.
     */
    private Double totalPrice;

    private String currency;

    private AlertDialog dialog;

    private CartOffersAdapter cartOffersAdapter;

    private List<CartOfferObj> gifts;

    private AnaliticManager analiticManager = new AnaliticManager();

    private Long giftID = null;

    /**
     * -100 acts as a marker value: updateOffers only makes the list visible while this field still
     * holds it.
     */
    private double priceBeforeCheck = -100;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewModel = ViewModelProviders.of(this).get(CartViewModel.class);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_cart, container, false);
    }

    /**
     * Stores the flag in this fragment's own arguments, creating the bundle when there is none, so
     * it is still there when resumeOperation checks it.
     */
    private void backUpUnfinishedCheckout() {
        Bundle args = getArguments();
        if (args == null) {
            args = new Bundle();
        }
        args.putBoolean(PROCEED_TO_CHECKOUT, true);
        setArguments(args);
    }

    /**
     * One-shot read: the flag is removed when found, so a later resume does not start checkout
     * again; missing arguments or a missing flag give false.
     */
    private boolean resumeUnfinishedCheckout() {
        Bundle args = getArguments();
        if (args != null && args.getBoolean(PROCEED_TO_CHECKOUT, false)) {
            args.remove(PROCEED_TO_CHECKOUT);
            return true;
        }
        return false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        MainViewModel model = ViewModelProviders.of(getActivity()).get(MainViewModel.class);
        model.getPopup("click_card_button");

        cartRecyclerView = view.findViewById(R.id.cartRecyclerView);
        cartEmpty = view.findViewById(R.id.cartEmptyLayout);
        cartTotalTextView = view.findViewById(R.id.cartTotalTextView);

        cartFootBar = view.findViewById(R.id.cartFootBar);
        cartRecyclerView.addOnScrollListener(getRvScrollListener());

        setToolbarTitle(SettingsProvider.getInstance().getCartTitle());
        setToolbarHomeNavigation();
        hideShareToolbarIcon();
        increaseChatButtonMargin();

        Button btnGoCatalog = view.findViewById(R.id.btn_go_catalog);
        Utils.applyColorToDrawable(btnGoCatalog.getBackground(), SettingsProvider.getInstance().getOrderButtonColor());

        btnGoCatalog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getListener().goCategory();
            }
        });

        cartOrderButton = view.findViewById(R.id.cartOrderButton);
        Utils.applyColorToDrawable(cartOrderButton.getBackground(),
                SettingsProvider.getInstance().getOrderButtonColor());
        cartOrderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goCheckout();
            }
        });

        analiticManager.registerViewCart();

        // Extra offers are fetched asynchronously; a value that arrives while no adapter exists
        // yet is not applied here.
        viewModel.getExtraOffers().observe(getViewLifecycleOwner(), offers -> {
            if (cartOffersAdapter != null) {
                cartOffersAdapter.setExtraOffers(offers);
            }
        });
    }

    /**
     * Each gate returns early when it fails, in this order: empty cart, login, minimum total,
     * minimum quantities; only after all of them pass does it navigate.
     */
    private void goCheckout() {
        if (offers == null || offers.size() < 1) {
            Toast.makeText(getActivity(), "Корзина пуста", Toast.LENGTH_SHORT).show();
            return;
        }

        // When login is required, the user is sent to the login screen. When it is only suggested,
        // checkout pauses only if suggestLogin returns false. In both pause cases the stored flag
        // lets resumeOperation repeat this whole method.
        if (!PrefManager.isLoggedIn()) {
            // if not logged, clean previous data
            PrefManager.truncateOrderLoginPreferences();
            if (SettingsProvider.getInstance().isLoginRequiredOnCheckout()) {
                getListener().goUserReturn();
                Toast.makeText(getContext(),
                        R.string.login_required, Toast.LENGTH_LONG).show();
                backUpUnfinishedCheckout();
                return;
            } else if (SettingsProvider.getInstance().isLoginSuggestedOnCheckout()) {
                if (!ViewModelProviders.of(getActivity()).get(MainViewModel.class)
                        .suggestLogin("cart")) {
                    backUpUnfinishedCheckout();
                    return;
                }
            }
        }

        if (!verifyMinOrder()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage("Сумма заказа должна быть\nне менее " +
                    Utils.formatPriceWithCurrency(SettingsProvider.getInstance().getMinOrderPrice(),
                            SettingsProvider.getInstance().getCurrencySymbol()))
                    .setTitle("Предупреждение")
                    .setPositiveButton("Понятно", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }
            );
            // The dialog is kept in a field so onDestroyView can dismiss it if the view goes away
            // while it is showing.
            dialog = builder.create();
            dialog.show();
            return;
        }
        if (!checkMinQuantity()) {
            Toast.makeText(getActivity(), "Проверьте минимальные количества", Toast.LENGTH_SHORT).show();
            return;
        }

        // With cart verification on, the verification screen replaces the cart instead of the
        // order screen, and no totals or ids are passed to it.
        if (SettingsProvider.getInstance().isVerifyCartEnabled()) {
            FragmentActivity fragmentActivity = getActivity();
            if (fragmentActivity != null) {
                FragmentManager fm = fragmentActivity.getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                ft.setCustomAnimations(R.anim.fragment_enter, R.anim.fragment_exit,
                        R.anim.fragment_pop_enter, R.anim.fragment_pop_exit);
                ft.replace(R.id.mainFragmentContainer, new VerifyOrderFragment(), "verify");
                ft.addToBackStack("cart");
                ft.commit();
            } else {
                return;
            }

            return;
        }

        // The totals, currency and ids come from the last configureTotalInfo run, which happens on
        // each resume.
        Bundle args = new Bundle();
        args.putDouble("totalPrice", totalPrice);
        args.putInt("totalCount", totalCount);
        args.putString("currency", currency);
        args.putStringArray("orderIds", orderOfferIdArray);

        Fragment fragment;
        if(SettingsProvider.getInstance().isCheckoutWebViewEnabled()){
            fragment = new OrderWebViewFragment();
        } else {
            fragment = new OrderFragment();
        }
        fragment.setArguments(args);
        FragmentManager fm = getActivity().getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.setCustomAnimations(R.anim.fragment_enter, R.anim.fragment_exit,
                R.anim.fragment_pop_enter, R.anim.fragment_pop_exit);
        ft.replace(R.id.mainFragmentContainer, fragment, "verify");
        // The back-stack entry named "cart" makes Back return to this cart, which then reloads its
        // rows in onResume.
        ft.addToBackStack("cart");
        ft.commit();
    }

    /**
     * Equal counts as enough: with a minimum of 500, a total of 500 passes and 499.99 fails.
     */
    private boolean verifyMinOrder() {
        return totalPrice >= SettingsProvider.getInstance().getMinOrderPrice();
    }

    @Override
    public void onResume() {
        super.onResume();
        increaseChatButtonMargin();
        // The cart is reloaded on every resume, so changes made on other screens appear when the
        // user returns.
        updateOffers();
    }

    private void updateOffers() {
        offers = CartRepository.getInCartOffers();
        // Detaching the old adapter first makes configureGift, called from configureTotalInfo,
        // take its no-adapter branch and append the gift rows to the freshly loaded list.
        cartRecyclerView.setAdapter(null);

        configureTotalInfo();
        // This size check runs after gift rows may have been appended, so a returned gift by
        // itself makes the list non-empty.
        if (offers.size() == 0) {
            cartFootBar.setVisibility(View.GONE);
            cartEmpty.setVisibility(View.VISIBLE);
            cartRecyclerView.setVisibility(View.GONE);
        } else {
            cartFootBar.setVisibility(View.VISIBLE);
            cartEmpty.setVisibility(View.GONE);
            if (priceBeforeCheck == -100)
                cartRecyclerView.setVisibility(View.VISIBLE);

            // fixed size for recyclerview optimization
            cartRecyclerView.setHasFixedSize(true);
            // recyclerview additional configuration
            LinearLayoutManager llm = new LinearLayoutManager(getActivity());
            cartRecyclerView.setLayoutManager(llm);
            // adapter configuration
            cartOffersAdapter = new CartOffersAdapter(getActivity(), this, offers);

            cartRecyclerView.setAdapter(cartOffersAdapter);
            // Requests extra offers for the rows now shown; the result reaches the adapter through
            // the observer set in onViewCreated.
            viewModel.updateExtraOffers(offers);
        }
    }

    @Override
    public void resumeOperation() {
        super.resumeOperation();
        if (resumeUnfinishedCheckout()) {
            goCheckout();
        }
    }

    /**
     * Rebuilds the gift row. Existing gift rows are cleared from the adapter and the stored cart
     * gifts are truncated. Then the gift matched to totalPrice, if any, is saved as one row with
     * price zero and count 1. When no gift matches, the cart is left with no gift rows.
     */
    public void configureGift() {
        CartOffersAdapter cartOffersAdapter = (CartOffersAdapter) cartRecyclerView.getAdapter();
        if (cartOffersAdapter != null) {
            cartOffersAdapter.cleanupGifts();
        }
        OfferRepository.truncateCartGifts();
        Gift gift = CommonDataRepository.getGift(totalPrice);
        if (gift != null) {
            giftID = gift.getGiftId();
            CartGift giftCart = new CartGift();
            giftCart.setOfferId(Long.toString(giftID));
            giftCart.setBaseCartPrice(Double.parseDouble("0"));
            giftCart.setCartPrice(Double.parseDouble("0"));
            giftCart.setCount(1);
            giftCart.setParams("");
            giftCart.save();

            // The gift's header is attached to the last gift row only.
            gifts = CartRepository.getGiftOffers();
            if (gifts != null && gifts.size() > 0) {
                gifts.get(gifts.size() - 1).setGiftMessage(gift.getHeader());
            }

            // With an adapter attached, the gifts are appended to the adapter's own list and the
            // whole list is redrawn.
            if (cartOffersAdapter != null) {
                offers = cartOffersAdapter.getOffers();
                if (offers != null) {
                    offers.addAll(gifts);
                }
                cartOffersAdapter.setOffers(offers);
                cartOffersAdapter.notifyDataSetChanged();
            } else {
                // No adapter attached (fresh load): gifts go straight into offers, which updateOffers
                // then hands to the new adapter.
                offers.addAll(gifts);
            }
        }
    }

    /**
     * cart total info configure, calculates total price and shows this data
     */
    public void configureTotalInfo() {
        Timber.v("avm75 - configureTotalInfo");
        // Sums count and count times price over all rows: a row at 100 with count 2 and a row at
        // 50 with count 1 give totalCount 3 and totalPrice 250.
        orderOfferIdArray = new String[offers.size()];
        totalCount = 0;
        totalPrice = 0d;
        int idx = 0;
        for (CartOfferObj o : offers) {
            orderOfferIdArray[idx] = o.getOfferId();
            double count = o.getCount();
            Double price = o.getCartPrice() * count;
            // count is a double; the compound assignment narrows the sum back to int.
            totalCount += count;
            totalPrice += price;
            idx++;
        }
        String text = getResources().getString(R.string.cart_total_info);
        currency = SettingsProvider.getInstance().getCurrencySymbol();
        String totalCartPrice = String.format(text, Utils.formatDouble(totalPrice), currency);

        // A zero total shows an empty label rather than a formatted zero.
        if(totalPrice == 0) {
            totalCartPrice = "";
        }
        cartTotalTextView.setText(totalCartPrice);

        setToolbarCartIndicatorValue();
        setDrawerCartIndicatorValue();

        // Gift handling runs last, so the totals exclude gift rows and the gift is chosen from the
        // total of the paid rows.
        configureGift();
    }

    /**
     * Fails on the first row whose count is below its minimum: a minimum of 3 with a count of 2
     * fails, and a count equal to the minimum passes.
     */
    private boolean checkMinQuantity() {
        for (CartOfferObj item : offers) {
            if (item.getMinQuantity() > item.getCount()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onDestroyView() {
        // The dialog is dismissed so its window does not outlive the view, and the view references
        // are released because the fragment instance can outlive its view.
        if (dialog != null)
            dialog.dismiss();
        cartRecyclerView = null;
        cartEmpty = null;
        cartTotalTextView = null;
        cartOrderButton = null;
        super.onDestroyView();
    }

}
