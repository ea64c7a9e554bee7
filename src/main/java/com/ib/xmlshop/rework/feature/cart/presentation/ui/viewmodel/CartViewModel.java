/*
 * Drives the cart screen: each cart action from the list or the quantity dialog becomes an
 * interactor Single that subscribeSingle runs on the io scheduler, converts to a presentation and
 * publishes on main-thread LiveData. Every successful result also refreshes the cached CartState
 * and PromoCodeState, so togglePromo and goCheckout decide without another request. screenContent
 * and status carry lasting screen state, while navigation and message requests go out through
 * separate SingleLiveEvent fields. A promo change that succeeds triggers a cart resync.
 */
package com.ib.xmlshop.rework.feature.cart.presentation.ui.viewmodel;

import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.ib.xmlshop.R;
import com.ib.xmlshop.data.model.LoadingStatus;
import com.ib.xmlshop.data.model.SingleLiveEvent;
import com.ib.xmlshop.data.providers.PrefManager;
import com.ib.xmlshop.data.providers.SettingsProvider;
import com.ib.xmlshop.rework.core.presentation.ResourceManager;
import com.ib.xmlshop.rework.feature.cart.domain.model.CartOffer;
import com.ib.xmlshop.rework.feature.cart.domain.model.CartState;
import com.ib.xmlshop.rework.feature.cart.domain.usecase.CartScreenInteractor;
import com.ib.xmlshop.rework.feature.cart.presentation.converter.CartScreenPresentationConverter;
import com.ib.xmlshop.rework.feature.cart.presentation.model.CartScreenPresentation;
import com.ib.xmlshop.rework.feature.cart.presentation.model.CartSettings;
import com.ib.xmlshop.rework.feature.cart.presentation.ui.list.CartOfferViewHolderListener;
import com.ib.xmlshop.rework.feature.order.presentation.model.OrderInfo;
import com.ib.xmlshop.rework.feature.order.presentation.model.OrderOffer;
import com.ib.xmlshop.rework.feature.promocode.domain.interactor.PromoCodeInteractor;
import com.ib.xmlshop.rework.feature.promocode.domain.model.PromoCodeState;
import com.ib.xmlshop.rework.feature.quantitypicker.presentation.ui.QuantityDialog;
import com.ib.xmlshop.utils.SessionManager;
import com.ib.xmlshop.utils.Utils;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

import java.util.ArrayList;

import timber.log.Timber;

public class CartViewModel extends ViewModel implements CartOfferViewHolderListener, QuantityDialog.ChangeCountListener {

    /**
     * Holds cart and promo requests; addToCart clears it, which disposes any request still in
     * flight before the new one is added.
     */
    private final CompositeDisposable disposable = new CompositeDisposable();
    private final CompositeDisposable subjectDisposable = new CompositeDisposable();
    private final Subject<Boolean> refreshSubject = PublishSubject.create();

    private final ResourceManager resourceManager;
    private final CartScreenInteractor cartInteractor;
    private final PromoCodeInteractor promoCodeInteractor;
    private final SessionManager sessionManager;
    private final CartSettings cartSettings;
    private final MutableLiveData<CartScreenPresentation> screenContent = new MutableLiveData<>();
    private final MutableLiveData<LoadingStatus> status = new MutableLiveData<>();
    private final SingleLiveEvent<String> toastLiveEvent = new SingleLiveEvent<>();
    private final SingleLiveEvent<String> removedItemsEvent = new SingleLiveEvent<>();
    private final SingleLiveEvent<CartOffer> pickQuantityEvent = new SingleLiveEvent<>();
    private final SingleLiveEvent<CartOffer> goOfferEvent = new SingleLiveEvent<>();
    private final SingleLiveEvent<Boolean> goLoginEvent = new SingleLiveEvent<>();
    private final SingleLiveEvent<String> minOrderWarningAlertEvent = new SingleLiveEvent<>();
    private final SingleLiveEvent<OrderInfo> orderInfoEvent = new SingleLiveEvent<>();

    /**
     * Starts as not applied, so the first togglePromo activates a code; replaced after every cart
     * load and every successful promo response.
     */
    private PromoCodeState currentPromoState = new PromoCodeState(null, null, false);
    /**
     * Empty until the first successful load; goCheckout reads the offers and total sum from it.
     */
    private CartState currentCartState = new CartState();

    private final CartScreenPresentationConverter converter;

    public CartViewModel(
            ResourceManager resourceManager,
            CartScreenInteractor cartInteractor,
            PromoCodeInteractor promoCodeInteractor,
            SessionManager sessionManager,
            CartSettings cartSettings,
            CartScreenPresentationConverter converter
    ) {
        this.resourceManager = resourceManager;
        this.cartInteractor = cartInteractor;
        this.promoCodeInteractor = promoCodeInteractor;
        this.sessionManager = sessionManager;
        this.cartSettings = cartSettings;
        this.converter = converter;
    }

    public LiveData<CartScreenPresentation> getScreenContent() {
        return screenContent;
    }

    public LiveData<LoadingStatus> getStatus() {
        return status;
    }

    public LiveData<String> getToast() {
        return toastLiveEvent;
    }

    public LiveData<String> getRemovedItemsText() {
        return removedItemsEvent;
    }

    public LiveData<CartOffer> getPickQuantityEvent() {
        return pickQuantityEvent;
    }

    public LiveData<CartOffer> getGoOfferEvent() {
        return goOfferEvent;
    }

    public LiveData<Boolean> getGoLoginSingleLiveEvent() {
        return goLoginEvent;
    }

    public LiveData<String> getMinimalOrderAlertEvent() {
        return minOrderWarningAlertEvent;
    }

    public LiveData<OrderInfo> getGoOrderEvent() {
        return orderInfoEvent;
    }

    @Override
    protected void onCleared() {
        // Disposing both containers stops pending requests from calling back into LiveData once
        // the ViewModel is cleared.
        disposable.dispose();
        subjectDisposable.dispose();
        super.onCleared();
    }

    public void refreshSync() {
        refreshSubject.onNext(true);
    }

    @Override
    public void addToCart(CartOffer item) {
        // Drops every subscription in disposable, including unfinished promo or cart calls, so
        // their results no longer reach the screen.
        disposable.clear();
        subscribeSingle(
                cartInteractor.getCartAdd(item.getId(), item.getSku(), item.getStep())
        );
    }

    @Override
    public void decreaseCount(CartOffer item) {
        subscribeSingle(
                cartInteractor.getCartRemove(item.getId(), item.getSku(), item.getStep())
        );
    }

    @Override
    public void pickQuantity(CartOffer item) {
        pickQuantityEvent.setValue(item);
    }

    @Override
    public void delete(CartOffer offer) {
        subscribeSingle(
                cartInteractor.getCartDelete(offer.getId(), offer.getSku())
        );
    }

    @Override
    public void goOffer(CartOffer item) {
        goOfferEvent.setValue(item);
    }

    @Override
    public void changeCount(String id, String sku, double amount) {
        // Passes the amount chosen in the dialog instead of the offer's step used by add and
        // decrease.
        subscribeSingle(
                cartInteractor.getCartChangeCount(id, sku, amount)
        );
    }

    public void sync() {
        subscribeSingle(
                cartInteractor.getCart()
        );
    }

    @Override
    public void togglePromo(String code) {
        Single<PromoCodeState> single;

        // An applied promo is turned off and the typed code is ignored; a null state counts as not
        // applied, so the code is sent for activation.
        if (currentPromoState != null && currentPromoState.isPromoApplied()) {
            single = promoCodeInteractor.deactivateCode();
        } else {
            single = promoCodeInteractor.activateCode(code);
        }

        // Promo calls bypass subscribeSingle because they yield a PromoCodeState rather than a
        // CartState; handlePromoSuccess reloads the cart afterwards.
        disposable.add(
                single.subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(this::handlePromoSuccess, this::handlePromoError)
        );
    }

    public void goCheckout(boolean skipAuthorizationCheck) {
        // Checks run in the order empty cart, minimum sum, then login; the first check that fails
        // emits its event and ends checkout.
        if (currentCartState == null || currentCartState.getOffers().isEmpty()) {
            toastLiveEvent.setValue(resourceManager.getString(R.string.cart_empty_toast));
            return;
        }

        // Example: a total of 450 with a minimum of 500 shows the warning and emits no order; a
        // total equal to the minimum passes.
        if (currentCartState.getTotalSum() < cartSettings.getMinOrderPrice()) {
            String minPriceWarning = String.format(
                    resourceManager.getString(R.string.cart_min_order_warning),
                    Utils.formatPriceWithCurrency(
                            SettingsProvider.getInstance().getMinOrderPrice(),
                            cartSettings.getCurrency()
                    )
            );
            minOrderWarningAlertEvent.setValue(minPriceWarning);
            return;
        }

        // skipAuthorizationCheck lets a caller go on as a guest; if neither setting asks for
        // login, a logged-out user also reaches the order.
        if (!PrefManager.isLoggedIn() && !skipAuthorizationCheck) {
            if (cartSettings.isLoginRequiredOnCheckout()) {
                // true marks login as required and comes with the toast; false below marks it as
                // only suggested.
                goLoginEvent.setValue(true);
                toastLiveEvent.setValue(resourceManager.getString(R.string.login_required));
                return;
            }

            if (cartSettings.isLoginSuggestedOnCheckout()) {
                goLoginEvent.setValue(false);
                return;
            }
        }

        // Copies id, sku, count, price and name of each cached offer into an order offer, then
        // pairs the list with the cached total sum.
        ArrayList<OrderOffer> offers = new ArrayList<>();
        for (CartOffer item : currentCartState.getOffers()) {
            OrderOffer offer = new OrderOffer();
            offer.setId(item.getId());
            offer.setSku(item.getSku());
            offer.setCount(item.getCount());
            offer.setPrice(item.getPrice());
            offer.setName(item.getName());

            offers.add(offer);
        }

        orderInfoEvent.setValue(
                new OrderInfo(
                        offers,
                        currentCartState.getTotalSum()
                )
        );
    }

    /**
     * Shared pipeline for every CartState request: status turns to LOADING_AND_CONTENT on
     * subscribe, conversion runs off the main thread, and the result or failure is applied on the
     * main thread.
     */
    private void subscribeSingle(Single<CartState> single) {
        disposable.add(
                single
                        .doOnSubscribe(disposable -> status.postValue(LoadingStatus.LOADING_AND_CONTENT))
                        .map(converter::convert)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                presentation -> {
                                    status.setValue(LoadingStatus.SHOW_CONTENT);
                                    // Caches the state that goCheckout reads, together with the
                                    // promo state taken from it below.
                                    currentCartState = presentation.getCartState();
                                    screenContent.setValue(presentation);
                                    currentPromoState = presentation.getCartState().getPromoCodeState();

                                    // A non-empty error message from the cart is shown with the
                                    // items-removed text appended; a null or empty message shows
                                    // nothing.
                                    if (presentation.getCartState().getErrorMessage() != null
                                            && !presentation.getCartState().getErrorMessage().isEmpty()) {
                                        showErrorDialog(presentation.getCartState().getErrorMessage());
                                    }
                                },
                                error -> {
                                    Timber.e(error);
                                    // On failure the cached state and screen content stay as they
                                    // were; only the status changes.
                                    status.setValue(LoadingStatus.ERROR);
                                }
                        )
        );
    }

    private void showErrorDialog(String message) {
        String alertMessage = resourceManager.getString(R.string.cart_items_removed);
        // Example: the message "Out of stock" becomes that text, a blank line, then the
        // items-removed string.
        removedItemsEvent.setValue(message + "\n\n" + alertMessage);
    }

    private void showOffersRemovedAlert(CartState state) {
        StringBuilder message = new StringBuilder();

        for (CartOffer offer : state.getRemovedOffers()) {
            if (!(message.length() <= 0)) {
                message.append("\n");
            }

            message.append("- ").append(offer.getName());
        }

        message.append("\n\n").append(resourceManager.getString(R.string.cart_items_removed));

        removedItemsEvent.setValue(message.toString());
    }

    private void handlePromoSuccess(PromoCodeState promoCodeState) {
        // Stored at once so a second toggle uses the new state even before the resync below
        // finishes.
        currentPromoState = promoCodeState;

        // Reloads the cart since a code changes prices; that reload overwrites currentPromoState
        // again with the cart's own promo state.
        sync();

        // Text from the promo response wins; otherwise the toast depends on whether the code ended
        // up applied.
        if (!TextUtils.isEmpty(promoCodeState.getPromoText())) {
            toastLiveEvent.setValue(promoCodeState.getPromoText());
        } else if (promoCodeState.isPromoApplied()) {
            toastLiveEvent.setValue(resourceManager.getString(R.string.promo_message));
        } else {
            toastLiveEvent.setValue(resourceManager.getString(R.string.promo_error));
        }
    }

    private void handlePromoError(Throwable error) {
        Timber.e(error);
        status.setValue(LoadingStatus.ERROR);
        toastLiveEvent.setValue(resourceManager.getString(R.string.promo_error));
    }
}
