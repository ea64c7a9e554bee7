/*
 * Shows the cart screen and forwards user actions to CartViewModel, which is obtained from
 * ViewModelProvider in onCreate and so survives view recreation. onViewCreated first looks up the
 * views, then wires the buttons and the list adapter. After that it subscribes to the view model's
 * LiveData with the view lifecycle owner and finally calls sync to load the cart. Loading, error
 * and content visibility goes through a StatusSwitch given this fragment as its LoadCallBacks.
 * Content, toasts, dialogs and navigation each arrive as separate events.
 */
package com.ib.xmlshop.rework.feature.cart.presentation.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.ib.xmlshop.R;
import com.ib.xmlshop.data.model.LoadCallBacks;
import com.ib.xmlshop.data.model.StatusSwitch;
import com.ib.xmlshop.data.providers.SettingsProvider;
import com.ib.xmlshop.fragments.BaseFragment;
import com.ib.xmlshop.rework.core.di.DI;
import com.ib.xmlshop.rework.core.presentation.utils.ViewUtils;
import com.ib.xmlshop.rework.feature.cart.presentation.model.CartScreenPresentation;
import com.ib.xmlshop.rework.feature.cart.presentation.ui.list.adapter.CartAdapter;
import com.ib.xmlshop.rework.feature.cart.presentation.ui.viewmodel.CartViewModel;
import com.ib.xmlshop.rework.feature.cart.presentation.ui.viewmodel.CartViewModelFactory;
import com.ib.xmlshop.rework.feature.quantitypicker.presentation.model.QuantityDialogParams;
import com.ib.xmlshop.rework.feature.quantitypicker.presentation.ui.QuantityDialog;

public class CartFragment extends BaseFragment implements LoadCallBacks {

    private View content; //Контент

    private View error; //Ошибка

    private View loading; //Загрузка

    private CartAdapter adapter;

    private View emptyLayout;

    private View cartFootBar; //Подвал с заказом

    private TextView tvTotal;

    private CartViewModel viewModel;

    /**
     * Shared by the minimum-order and removed-items alerts; it is dismissed before a replacement
     * is shown and again in onDestroyView.
     */
    private AlertDialog dialog;

    /**
     * Created once per fragment instance with this as its callbacks; status values from the view
     * model are routed through performAction.
     */
    private StatusSwitch statusSwitch = new StatusSwitch(this);

    public static CartFragment newInstance() {
        return new CartFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Dependencies come from the DI locator. The factory only matters the first time, because
        // on recreation ViewModelProvider returns the existing CartViewModel for this fragment.
        CartViewModelFactory factory = new CartViewModelFactory(
                DI.getAppDependency().getResourceManager(),
                DI.getInteractorDependencies().getCartScreenInteractor(),
                DI.getInteractorDependencies().getPromoCodeInteractor(),
                DI.getAppDependency().getSessionManager());
        viewModel = new ViewModelProvider(this, factory).get(CartViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.synced_cart_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // These lookups must precede the setup calls below, because setupRefreshButton reads error
        // and the status callbacks use the other fields.
        content = view.findViewById(R.id.cl_content);
        error = view.findViewById(R.id.layout_error);
        loading = view.findViewById(R.id.cl_loading);
        cartFootBar = view.findViewById(R.id.cartFootBar);
        emptyLayout = view.findViewById(R.id.clEmptyLayout);
        tvTotal = view.findViewById(R.id.cartTotalTextView);

        setupToolbar();
        setupGoCatalogButton(view);
        setupRecyclerView(view);
        setupCartButton(view);
        setupRefreshButton();

        setupMinimalOrderWarning();

        // Observing with the view lifecycle owner ends each subscription with this view, so no
        // callback runs after onDestroyView has nulled the fields.
        viewModel.getStatus().observe(getViewLifecycleOwner(), statusSwitch::performAction);
        viewModel.getScreenContent().observe(getViewLifecycleOwner(), this::updateContent);
        viewModel.getToast().observe(getViewLifecycleOwner(), s -> Toast.makeText(requireContext(), s, Toast.LENGTH_SHORT).show());
        setupPickQuantityEvent();
        viewModel.getGoOfferEvent().observe(getViewLifecycleOwner(), offer -> getListener().goOfferAnimate(offer.getId()));

        setupLoginRedirect();

        viewModel.getGoOrderEvent().observe(getViewLifecycleOwner(), info -> getListener().routeToOrderScreen(info));

        // Runs on every view creation, so the cart is reloaded each time the screen's view is
        // rebuilt.
        viewModel.sync();
    }

    @Override
    public void onDestroyView() {
        // Dismissing here keeps an alert from outliving the view it was shown over.
        if (dialog != null) {
            dialog.dismiss();
        }
        // Clearing view references lets the destroyed hierarchy be collected while the fragment
        // instance itself stays alive.
        content = null;
        error = null;
        loading = null;
        adapter = null;
        emptyLayout = null;
        cartFootBar = null;
        tvTotal = null;
        super.onDestroyView();
    }

    @Override
    public void resumeOperation() {
        goCheckout();
    }

    @Override
    public void showLoading() {
        // Hides the empty placeholder and footer so a previous state does not show beneath the
        // spinner; updateContent sets both again on the next content emission.
        emptyLayout.setVisibility(View.GONE);
        cartFootBar.setVisibility(View.GONE);
        loading.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoading() {
        loading.setVisibility(View.GONE);
    }

    @Override
    public void showContent() {
        content.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideContent() {
        content.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.GONE);
    }

    @Override
    public void showError() {
        error.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideError() {
        error.setVisibility(View.GONE);
    }

    @Override
    public void showLoadingAndContent() {
        // Only shows the spinner and leaves content visibility untouched, so current items stay on
        // screen during the reload.
        loading.setVisibility(View.VISIBLE);
    }

    private void goCheckout() {
        viewModel.goCheckout(false);
    }

    private void updateContent(CartScreenPresentation cart) {
        // Runs on every content emission, so the toolbar indicator is refreshed after each cart
        // change.
        setToolbarCartIndicatorValue();
        // An empty element list means the converter found no offers. Zero offers give zero
        // elements and show the empty layout, while one offer gives two elements (the offer plus
        // the summary) and shows the footer.
        cartFootBar.setVisibility(cart.getElements().isEmpty() ? View.GONE : View.VISIBLE);
        emptyLayout.setVisibility(cart.getElements().isEmpty() ? View.VISIBLE : View.GONE);
        adapter.submitList(cart.getElements());
    }

    private void setupRefreshButton() {
        // The retry button is looked up inside the error layout, so error must already be
        // assigned.
        View sendBtn = error.findViewById(R.id.btn_update);
        sendBtn.setOnClickListener(v -> viewModel.sync());
        ViewUtils.applyColorToDrawable(sendBtn.getBackground(), SettingsProvider.getInstance().getOrderButtonColor());
    }

    private void setupPickQuantityEvent() {
        viewModel.getPickQuantityEvent().observe(getViewLifecycleOwner(), offer -> {
            // Builds the quantity dialog's parameters from the offer the view model emits; the
            // view model itself is handed to the dialog.
            QuantityDialogParams params = new QuantityDialogParams(
                    offer.getId(),
                    offer.getSku(),
                    offer.getMinAvailable(),
                    offer.getMaxAvailable(),
                    offer.getStep(),
                    offer.getMeasure(),
                    offer.getName(),
                    offer.getCount()
            );

            QuantityDialog.createQuantityDialog(requireContext(), params, viewModel);
        });
    }

    private void setupLoginRedirect() {
        viewModel.getGoLoginSingleLiveEvent().observe(getViewLifecycleOwner(), returnFromLogin -> {
            // True goes to the user-return screen. Otherwise the listener is asked to suggest
            // login for the cart, and checkout proceeds with true only when suggestLogin returns
            // true.
            if (returnFromLogin) {
                getListener().goUserReturn();
            } else {
                if (getListener().suggestLogin("cart")) {
                    viewModel.goCheckout(true);
                }
            }
        });

        // Also subscribes the removed-items dialog, which shares the dialog field with the
        // minimum-order warning.
        setupRemovedItemsDialog();
    }

    private void setupMinimalOrderWarning() {
        viewModel.getMinimalOrderAlertEvent().observe(getViewLifecycleOwner(), s -> {
            // Dismisses any open alert first, so at most one of the two alerts is on screen at a
            // time.
            if (dialog != null) {
                dialog.dismiss();
            }

            // Inside the button lambda, dialog is the clicked DialogInterface parameter, which
            // shadows the field.
            dialog = new MaterialAlertDialogBuilder(requireContext())
                    .setTitle(R.string.warning)
                    .setMessage(s)
                    .setNegativeButton(R.string.undestood, (dialog, which) -> dialog.dismiss())
                    .show();
        });
    }

    private void setupRemovedItemsDialog() {
        viewModel.getRemovedItemsText().observe(getViewLifecycleOwner(), s -> {
            // Follows the same replace-then-show rule as the minimum-order warning.
            if (dialog != null) {
                dialog.dismiss();
            }

            dialog = new MaterialAlertDialogBuilder(requireContext())
                    .setTitle(R.string.removed_offers_dialog_title)
                    .setMessage(s)
                    .setNegativeButton(R.string.close, (dialog, which) -> dialog.dismiss())
                    .show();
        });
    }

    private void setupCartButton(View view) {
        Button cartOrderBtn = view.findViewById(R.id.cartOrderButton);
        // Tints the background with the order button color from settings; the retry and catalog
        // buttons get the same tint.
        ViewUtils.applyColorToDrawable(cartOrderBtn.getBackground(), SettingsProvider.getInstance().getOrderButtonColor());
        cartOrderBtn.setOnClickListener(v -> goCheckout());
    }

    private void setupToolbar() {
        // The title comes from settings rather than a string resource.
        setToolbarTitle(SettingsProvider.getInstance().getCartTitle());
        setToolbarHomeNavigation();
        hideShareToolbarIcon();
        increaseChatButtonMargin();
    }

    private void setupRecyclerView(View view) {
        // The Glide request manager is scoped to this fragment, so image loads follow its
        // lifecycle; the view model is also passed to the adapter.
        adapter = new CartAdapter(Glide.with(this), viewModel);
        RecyclerView cartRecycler = view.findViewById(R.id.rv_cart_items);
        cartRecycler.setAdapter(adapter);
    }

    private void setupGoCatalogButton(View view) {
        Button btnGoCatalog = view.findViewById(R.id.btn_go_catalog);
        ViewUtils.applyColorToDrawable(btnGoCatalog.getBackground(), SettingsProvider.getInstance().getOrderButtonColor());
        // Navigation goes through the host listener, as it does for offers, login and the order
        // screen.
        btnGoCatalog.setOnClickListener(v -> getListener().goCategory());
    }
}
