/*
 * Holds cart data for CartFragment as LiveData and fetches extra offers in the background.
 * updateExtraOffers runs the remote fetch on the IO scheduler and publishes the result on the main
 * thread. Each subscription is added to one CompositeDisposable, which is disposed when the view
 * model is cleared.
 */
package com.ib.xmlshop.fragments.order;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.ib.xmlshop.XmlShopApplication;
import com.ib.xmlshop.data.model.CartOfferObj;
import com.ib.xmlshop.data.model.Offer;
import com.ib.xmlshop.data.providers.SettingsProvider;
import com.ib.xmlshop.data.repositories.CartRepository;
import com.ib.xmlshop.data.repositories.RemoteRepository;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class CartViewModel extends ViewModel {

    private MutableLiveData<List<CartOfferObj>> cartItems;

    private CompositeDisposable disposable;

    private MutableLiveData<List<Offer>> extraOffers;

    RemoteRepository repository  = XmlShopApplication.getApplication().getRemoteRepository();

    public CartViewModel(){
        cartItems = new MutableLiveData<>();
        disposable = new CompositeDisposable();
        extraOffers = new MutableLiveData<>();
    }

    public LiveData<List<CartOfferObj>> getCartItems() {
        return cartItems;
    }

    public LiveData<List<Offer>> getExtraOffers() {
        return extraOffers;
    }

    /**
     * Loads synchronously and publishes with setValue, so the caller must be on the main thread.
     */
    public void updateOffers() {
        List<CartOfferObj> offers = CartRepository.getInCartOffers();
        cartItems.setValue(offers);
    }


    /**
     * Does nothing when the setting is off. Errors reach an empty handler, so the last published
     * list stays in place.
     */
    public void updateExtraOffers(List<CartOfferObj> offers) {
        if(SettingsProvider.getInstance().showCartExtraOffers()) {
            this.disposable.add(Single.fromCallable(() -> repository.getExtraOffers(offers))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(result -> {
                        extraOffers.setValue(result.result);
                    }, throwable -> {
                    }));
        }
    }

    @Override
    protected void onCleared() {
        // Disposing cancels pending fetches so no result is set after the owner is gone.
        disposable.dispose();
        super.onCleared();
    }
}
