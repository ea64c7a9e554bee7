/*
 * Base class for adding offers to the cart and favourites, with shared Gson and analytics
 * instances and a factory for the concrete implementation. The UI listener is held weakly.
 * getListener returns a fresh no-op listener until setListener is first called, so subclasses can
 * notify it without a null check in that state. After the listener is collected or removed,
 * getListener returns null, so subclasses check for null before every callback.
 */
package com.ib.xmlshop.data.providers;

import com.google.gson.Gson;
import com.ib.xmlshop.analitics.AnaliticManager;
import com.ib.xmlshop.data.model.HistoryProduct;
import com.ib.xmlshop.data.model.Offer;
import com.ib.xmlshop.data.model.OfferOption;
import com.ib.xmlshop.fragments.offers.SelectionListener;

import java.lang.ref.WeakReference;

public abstract class CartActionProvider {
    /**
     * Held weakly so the provider does not keep the listener reachable; once it is collected or
     * cleared, get() yields null.
     */
    private WeakReference<SelectionListener> listener;
    public final Gson gson = new Gson();
    /**
     * Shared with subclasses, which use it to record favourite add and remove events.
     */
    public final AnaliticManager analiticManager = new AnaliticManager();

    public void setListener(SelectionListener<OfferOption> listener) {
        this.listener = new WeakReference<>(listener);
    }

    public SelectionListener getListener() {
        // Only true before the first setListener. A new empty listener is built on each call, so
        // its callbacks are dropped.
        if (this.listener == null) {
            return new SelectionListener() {
                @Override
                public void offerAddedToCart(Offer offer, double count) {

                }

                @Override
                public void offerRemovedFromCart(Offer offer) {

                }

                @Override
                public void offerCantBeAdded(String message) {

                }

                @Override
                public void offerAlreadyInCart(Offer offer, double count) {

                }

                @Override
                public void offerCountChanged(Offer offer, double count) {

                }

                @Override
                public void offerAddedToFavourites() {

                }

                @Override
                public void offerRemovedFromFavourites() {

                }

                @Override
                public void makeSelection(Offer offer, Object clickInfo) {

                }
            };
        }

        // Can be null here, because the referent may have been collected or cleared by
        // removeListener.
        return this.listener.get();
    }

    /**
     * After this, getListener returns null rather than the no-op listener, unless setListener was
     * never called.
     */
    public void removeListener() {
        if (this.listener != null) {
            this.listener.clear();
        }
    }

    /**
     * Every caller gets a CartProviderApi, whose constructor pulls its dependencies from DI.
     */
    public static CartActionProvider newInstance() {
        return new CartProviderApi();
    }

    public abstract void validate();
    public abstract boolean addToFavorites(Offer offer);
    public abstract void addToCart(Offer offer);
    public abstract void increaseCount(Offer offer);
    public abstract void decreaseCount(Offer offer);
    public abstract double provideCount(Offer offer);
    public abstract boolean isFavorite(Offer offer);
    public abstract void addToCartFromHistory(HistoryProduct product);
    public abstract void toggleAddToCart(Offer o);
    public abstract void changeCount(Offer offer, double count);
}
