/*
 * Cart and favourite operations for offers, using the cart interactor for the cart and
 * OfferRepository rows for favourites. Each cart method first runs a SkuChecker. If the offer has
 * SKU options but none is selected, the listener is asked to make a selection and the method
 * returns without a request. Otherwise the interactor call runs on the io scheduler and its result
 * reaches the listener on the Android main thread. A successful result reports an add, a count
 * change or a removal; a failed result passes its message on, and a stream error sends a
 * connection-error string. Favourites are toggled synchronously.
 */
package com.ib.xmlshop.data.providers;

import com.ib.xmlshop.R;
import com.ib.xmlshop.data.json.AdvanvedOfferOptions;
import com.ib.xmlshop.data.model.HistoryProduct;
import com.ib.xmlshop.data.model.IdFavorite;
import com.ib.xmlshop.data.model.Offer;
import com.ib.xmlshop.data.repositories.OfferRepository;
import com.ib.xmlshop.fragments.offers.SelectionListener;
import com.ib.xmlshop.rework.core.di.DI;
import com.ib.xmlshop.rework.core.presentation.ResourceManager;
import com.ib.xmlshop.rework.feature.offerlist.domain.interactor.OfferListCartInteractor;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

public class CartProviderApi extends CartActionProvider {
    private OfferListCartInteractor cartInteractor;
    private ResourceManager resourceManager;
    /**
     * Holds the subscription started by each cart request.
     */
    private CompositeDisposable disposable;

    public CartProviderApi() {
        // Both lookups go through the DI service locator, so DI must be set up before this
        // provider is built.
        cartInteractor = DI.getInteractorDependencies().getOfferListCartInteractor();
        resourceManager = DI.getAppDependency().getResourceManager();
        disposable = new CompositeDisposable();
    }

    @Override
    public void validate() {
    }

    @Override
    public boolean addToFavorites(Offer offer) {
        // Without an id nothing can be looked up or stored, so this returns false and calls no
        // listener.
        if (offer.getId() == null) {
            return false;
        }
        // Works as a toggle: an existing row is deleted and a missing one is created with the
        // current price. The return value is the new state, true only when the offer was added.
        IdFavorite fav = OfferRepository.getFavoriteByOfferId(offer.getId());
        if (fav == null) {
            fav = new IdFavorite();
            fav.setOfferId(offer.getId());
            fav.setFavPrice(offer.getPrice());
            fav.save();
            analiticManager.registerAddToFavoritesEvent(offer.getId());

            SelectionListener l = getListener();
            if (l != null) {
                l.offerAddedToFavourites();
            }

            return true;
        } else {
            fav.delete();
            analiticManager.registerRemoveFromFavoritesEvent(offer.getId());
            SelectionListener l = getListener();
            if (l != null) {
                l.offerRemovedFromFavourites();
            }

            return false;
        }
    }

    @Override
    public void addToCart(Offer offer) {
        // The listener is fetched once and captured by the lambdas, so the result goes to the
        // listener present at call time.
        SelectionListener l = getListener();
        // invoke must run before the getters, which otherwise throw IllegalStateException. When a
        // required SKU is unselected, invoke has already asked the listener for a selection.
        SkuChecker skuChecker = new SkuChecker(offer, l).invoke();
        if (skuChecker.isSkuRequiredAndMissing()) return;
        // Null when the offer has no SKU options; it is passed to the interactor unchanged.
        String s = skuChecker.getSku();

        // Adds one step quantity. The listener receives the count carried by the result.
        disposable.add(cartInteractor.add(offer.getId(), s, offer.getStepQuantity())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    if (result.isSuccess()) {
                        if (l != null) {
                            l.offerAddedToCart(offer, result.getCount());
                        }
                    } else {
                        if (l != null) {
                            l.offerCantBeAdded(result.getMessage());
                        }
                    }
                }, error -> {
                    // Any stream error, not only a failed result, is reported with the localized
                    // connection error string.
                    if (l != null) {
                        l.offerCantBeAdded(resourceManager.getString(R.string.connection_error));
                    }
                }));
    }

    @Override
    public void addToCartFromHistory(HistoryProduct product) {
    }

    @Override
    public void increaseCount(Offer offer) {
        SelectionListener l = getListener();

        SkuChecker skuChecker = new SkuChecker(offer, l).invoke();
        if (skuChecker.isSkuRequiredAndMissing()) return;
        String s = skuChecker.getSku();

        // Same request as addToCart; only the success callback differs, reporting a count change
        // instead of an add.
        disposable.add(cartInteractor.add(offer.getId(), s, offer.getStepQuantity())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    if (result.isSuccess()) {
                        if (l != null) {
                            l.offerCountChanged(offer, result.getCount());
                        }
                    } else {
                        if (l != null) {
                            l.offerCantBeAdded(result.getMessage());
                        }
                    }
                }, error -> {
                    if (l != null) {
                        l.offerCantBeAdded(resourceManager.getString(R.string.connection_error));
                    }
                }));
    }

    @Override
    public void decreaseCount(Offer offer) {
        SelectionListener l = getListener();

        SkuChecker skuChecker = new SkuChecker(offer, l).invoke();
        if (skuChecker.isSkuRequiredAndMissing()) return;
        String s = skuChecker.getSku();

        // Removes one step quantity, using the same threading and error handling as the add calls.
        disposable.add(cartInteractor.remove(offer.getId(), s, offer.getStepQuantity())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    if (result.isSuccess()) {
                        if (l != null) {
                            // Counts below 0.01 are treated as zero. A result of 0.004 reports
                            // removal; 0.5 reports a count change.
                            if (result.getCount() < 0.01) {
                                l.offerRemovedFromCart(offer);
                            } else {
                                l.offerCountChanged(offer, result.getCount());
                            }
                        }
                    } else {
                        if (l != null) {
                            l.offerCantBeAdded(result.getMessage());
                        }
                    }
                }, error -> {
                    if (l != null) {
                        l.offerCantBeAdded(resourceManager.getString(R.string.connection_error));
                    }
                }));
    }

    @Override
    public double provideCount(Offer offer) {
        // Looks up the count by option id, while the calls that change the cart send the SKU from
        // SkuChecker.
        return cartInteractor.provideCount(offer.getId(), offer.getOptionId());
    }

    @Override
    public boolean isFavorite(Offer offer) {
        // Same lookup that addToFavorites toggles on, so the two always agree.
        return OfferRepository.getFavoriteByOfferId(offer.getId()) != null;
    }

    @Override
    public void toggleAddToCart(Offer o) {
    }

    @Override
    public void changeCount(Offer offer, double count) {
        SelectionListener l = getListener();
        SkuChecker skuChecker = new SkuChecker(offer, l).invoke();
        if (skuChecker.isSkuRequiredAndMissing()) return;
        String s = skuChecker.getSku();
        // Sends the given count as is, not a step quantity.
        disposable.add(cartInteractor.changeCount(offer.getId(), s, count)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    if (result.isSuccess()) {
                        if (l != null) {
                            l.offerCountChanged(offer, result.getCount());
                        }
                    } else {
                        if (l != null) {
                            l.offerCantBeAdded(result.getMessage());
                        }
                    }
                }, error -> {
                    if (l != null) {
                        l.offerCantBeAdded(resourceManager.getString(R.string.connection_error));
                    }
                }));
    }

    // Resolves the selected SKU of an offer with SKU options; asks the listener
    // for a selection when the offer needs one and none is chosen yet.
    private static class SkuChecker {
        /**
         * Makes the getters throw until invoke has run.
         */
        private boolean invoked;

        /**
         * True only when the offer has SKU options and no SKU is selected.
         */
        private boolean myResult;
        private String sku;
        private Offer offer;
        private SelectionListener listener;

        public SkuChecker(Offer offer, SelectionListener listener) {
            this.invoked = false;
            this.offer = offer;
            this.listener = listener;
        }

        boolean isSkuRequiredAndMissing() {
            if (!invoked) {
                throw new IllegalStateException("Not invoked");
            }

            return myResult;
        }

        public String getSku() {
            if (!invoked) {
                throw new IllegalStateException("Not invoked");
            }

            return sku;
        }

        public SkuChecker invoke() {
            this.invoked = true;

            AdvanvedOfferOptions advancedOptions;
            advancedOptions = offer.getAdvancedOptions();
            // A SKU is required only if advanced options exist and list at least one SKU. The
            // selected "id" option then holds the chosen SKU.
            if (advancedOptions != null && advancedOptions.options.sku.size() > 0) {
                sku = offer.getSelectedOptions().get("id");
                if (sku == null) {
                    if (listener != null) {
                        // Passes null click info. The cart request is skipped because the caller
                        // returns.
                        listener.makeSelection(offer, null);
                    }
                    myResult = true;

                    return this;
                }
            }
            // Also reached when a SKU was found, leaving sku set. With no SKU options, sku stays
            // null.
            myResult = false;

            return this;
        }
    }
}
