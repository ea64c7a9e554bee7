/*
 * Holds the order screen's state as LiveData: delivery and payment lists, the chosen payment, the
 * cart total and one-shot toast and removed-items messages. sync loads the cart through
 * CartScreenInteractor on the io scheduler and converts it for presentation. On the main thread it
 * then updates the total, raises a removed-items message when the cart carries error text, and
 * hands the cart state to the activity callback. Running subscriptions sit in one
 * CompositeDisposable, which drops each one as it finishes and is disposed in onCleared.
 */
package com.ib.xmlshop.rework.feature.order.presentation.ui.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.ib.xmlshop.R;
import com.ib.xmlshop.XmlShopApplication;
import com.ib.xmlshop.data.model.Delivery;
import com.ib.xmlshop.data.model.MainActivityCallback;
import com.ib.xmlshop.data.model.Payment;
import com.ib.xmlshop.data.model.SingleLiveEvent;
import com.ib.xmlshop.data.model.UserTypeOfPayer;
import com.ib.xmlshop.data.repositories.RemoteRepository;
import com.ib.xmlshop.rework.core.presentation.ResourceManager;
import com.ib.xmlshop.rework.feature.cart.domain.model.CartOffer;
import com.ib.xmlshop.rework.feature.cart.domain.model.CartState;
import com.ib.xmlshop.rework.feature.cart.domain.usecase.CartScreenInteractor;
import com.ib.xmlshop.rework.feature.cart.presentation.converter.CartScreenPresentationConverter;
import com.ib.xmlshop.rework.feature.order.domain.interactor.RepeatOrderInteractor;
import com.ib.xmlshop.rework.feature.order.presentation.model.OrderSettings;
import com.ib.xmlshop.rework.feature.promocode.domain.interactor.PromoCodeInteractor;
import com.ib.xmlshop.utils.SessionManager;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import timber.log.Timber;

public class OrderViewModel extends ViewModel {

    private SingleLiveEvent<Integer> toastEvent = new SingleLiveEvent<>();
    private RemoteRepository repository;
    private MutableLiveData<List<Delivery>> deliveries = new MutableLiveData<>();
    private MutableLiveData<UserTypeOfPayer> selectedTypeOfPayer = new MutableLiveData<>();
    private MutableLiveData<Boolean> inflated = new MutableLiveData<>();
    private MutableLiveData<List<Payment>> paymentList = new MutableLiveData<>();
    private MutableLiveData<Payment> selectedPayment = new MutableLiveData<>();
    /**
     * Holds every in-flight subscription started by subscribeSingle so onCleared can cancel them
     * together.
     */
    private final CompositeDisposable disposable = new CompositeDisposable();
    private MutableLiveData<Double> totalPrice = new MutableLiveData<>();
    private final SingleLiveEvent<String> removedItemsEvent = new SingleLiveEvent<>();
    /**
     * Public field read directly by observers rather than through a LiveData getter like the
     * others.
     */
    public final SingleLiveEvent<Boolean> needUpdateFieldsEvent = new SingleLiveEvent<>();

    private final ResourceManager resourceManager;
    private final RepeatOrderInteractor orderInteractor;
    private final PromoCodeInteractor promoCodeInteractor;
    private final SessionManager sessionManager;
    private final OrderSettings orderSettings;
    private final CartScreenPresentationConverter converter;
    private final CartScreenInteractor cartInteractor;

    public OrderViewModel(ResourceManager resourceManager,
                          RepeatOrderInteractor orderInteractor,
                          PromoCodeInteractor promoCodeInteractor,
                          SessionManager sessionManager,
                          OrderSettings orderSettings,
                          CartScreenPresentationConverter converter,
                          CartScreenInteractor cartInteractor) {
        // Unlike the other dependencies, the remote repository is fetched from the
        // XmlShopApplication singleton instead of being passed in.
        this.repository = XmlShopApplication.getApplication().getRemoteRepository();
        this.resourceManager = resourceManager;
        this.orderInteractor = orderInteractor;
        this.promoCodeInteractor = promoCodeInteractor;
        this.sessionManager = sessionManager;
        this.orderSettings = orderSettings;
        this.converter = converter;
        this.cartInteractor = cartInteractor;
    }

    /**
     * Getters return the read-only LiveData type, so only this view model writes through the
     * mutable fields.
     */
    public LiveData<Integer> getToast() {
        return toastEvent;
    }

    public LiveData<List<Delivery>> getDeliveries() {
        return deliveries;
    }

    public LiveData<Boolean> getInflated() {
        return inflated;
    }

    /**
     * The flag is only ever set to true here.
     */
    public void setInflate() {
        inflated.setValue(true);
    }

    public LiveData<List<Payment>> getPaymentList() {
        return paymentList;
    }

    /**
     * Uses setValue, so callers must be on the main thread.
     */
    public void setPaymentList(List<Payment> paymentList) {
        this.paymentList.setValue(paymentList);
    }

    public LiveData<Payment> getSelectedPayment() {
        return selectedPayment;
    }

    public void setSelectedPayment(Payment p) {
        this.selectedPayment.setValue(p);
    }

    public LiveData<Double> getTotalPrice() {
        return totalPrice;
    }

    public LiveData<String> getRemovedItemsText() {
        return removedItemsEvent;
    }

    /**
     * Loads the current cart and on success passes it to callback. The subscription keeps the
     * callback until the load finishes or the view model is cleared.
     */
    public void sync(MainActivityCallback callback) {
        subscribeSingle(cartInteractor.getCart(), callback);
    }

    private void subscribeSingle(Single<CartState> cartSingle, MainActivityCallback callback) {
        // A one-element array lets the doFinally lambda reach the Disposable that is assigned only
        // after the chain is built. A plain local could not be assigned there, because a lambda
        // may capture only effectively final locals.
        Disposable[] subscription = new Disposable[1];
        // Adding the subscription to the composite lets onCleared cancel it, and doFinally removes
        // it after success, error or disposal so finished loads do not pile up. Because map comes
        // before observeOn, converter.convert runs on the io thread along with the cart load.
        disposable.add(
                subscription[0] = cartSingle
                        .map(converter::convert)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doFinally(() -> disposable.delete(subscription[0]))
                        .subscribe(
                                cartPresentation -> {
                                    // Runs on the main thread because of observeOn, which setValue
                                    // requires.
                                    totalPrice.setValue(cartPresentation.getCartState().getTotalSum());

                                    // Null and empty error texts both count as no problem. For
                                    // example, "" raises nothing, while a text such as "Out of
                                    // stock" raises the removed-items message.
                                    if(cartPresentation.getCartState().getErrorMessage() != null && !cartPresentation.getCartState().getErrorMessage().isEmpty()) {
                                        showErrorDialog(cartPresentation.getCartState().getErrorMessage());
                                    }

                                    // Called after the total and any message are set, so both are
                                    // already current when the activity refreshes its cart.
                                    callback.refreshCart(cartPresentation.getCartState());
                                },
                                e -> {
                                    // Failures are only logged: totalPrice keeps its previous
                                    // value and the callback is not called.
                                    Timber.e(e);
                                }
                        )
        );
    }

    /**
     * Shows nothing itself; it posts the error text, a blank line and the localized
     * cart_items_removed note to removedItemsEvent for an observer to display.
     */
    private void showErrorDialog(String errorMessage) {
        StringBuilder message = new StringBuilder();
        message.append(errorMessage).append("\n\n").append(resourceManager.getString(R.string.cart_items_removed));
        removedItemsEvent.setValue(message.toString());
    }

    /**
     * Lists each removed offer as "- name" on its own line, followed by a blank line and the
     * removed-items note. With offers A and B the text is "- A\n- B\n\n" followed by that note.
     */
    private void showOffersRemovedAlert(CartState cartState){

        StringBuilder message = new StringBuilder();
        for(CartOffer cartOffer : cartState.getRemovedOffers()){
            // The newline is added only before the second and later entries, so the text has no
            // leading line break.
            if(message.length() > 0) message.append("\n");
            message.append("- ").append(cartOffer.getName());
        }

        // Appended even when no offers were removed, which leaves just two newlines and the note.
        message.append("\n\n").append(resourceManager.getString(R.string.cart_items_removed));

        removedItemsEvent.setValue(message.toString());
    }

    @Override
    protected void onCleared() {
        disposable.dispose();
        super.onCleared();
    }
}
