/*
 * Dagger module that tells the object graph how to build the cart and promo code repositories and
 * their preference store. One CartRepositoryImpl is built per Singleton-scoped component and then
 * handed out under four narrower interfaces. As a result, the offer list, cart informer, order and
 * cart screen features all share one cart object and its state.
 */
package com.ib.xmlshop.rework.core.di.modules;

import com.ib.xmlshop.rework.core.data.network.MainAppApiMapper;
import com.ib.xmlshop.rework.feature.cart.data.converter.CartEntryConverter;
import com.ib.xmlshop.rework.feature.cart.data.converter.CartOfferConverter;
import com.ib.xmlshop.rework.feature.cart.data.converter.CartOperationResultConverter;
import com.ib.xmlshop.rework.feature.cart.data.converter.CartStateConverter;
import com.ib.xmlshop.rework.feature.cart.data.database.dao.CartDAO;
import com.ib.xmlshop.rework.feature.cart.data.database.repository.CartDataBaseRepository;
import com.ib.xmlshop.rework.feature.cart.data.preferences.PreferenceRepository;
import com.ib.xmlshop.rework.feature.cart.data.repository.CartRepositoryImpl;
import com.ib.xmlshop.rework.feature.cart.domain.repository.CartScreenActionsRepository;
import com.ib.xmlshop.rework.feature.cartinformer.domain.repository.CartInformerRepository;
import com.ib.xmlshop.rework.feature.offerlist.domain.repository.OfferListCartActionsRepository;
import com.ib.xmlshop.rework.feature.order.domain.repository.OrderRepository;
import com.ib.xmlshop.rework.feature.promocode.data.repository.PromoCodeRepositoryImpl;
import com.ib.xmlshop.rework.feature.promocode.domain.repository.PromoCodeRepository;

import dagger.Provides;

import javax.inject.Singleton;

@dagger.Module
public class RepositoryModule {

    /**
     * Singleton scope makes Dagger call this once per component and reuse the result. The
     * converters, DAO and database repository are created here with new, so they exist only inside
     * this repository and can't be injected or swapped elsewhere.
     */
    @Singleton
    @Provides
    public CartRepositoryImpl provideCartRepository(MainAppApiMapper api_mapper, PreferenceRepository preference_repository) {
        return new CartRepositoryImpl(
                new CartStateConverter(new CartOfferConverter()),
                new CartOperationResultConverter(),
                new CartDataBaseRepository(new CartDAO(), new CartEntryConverter()),
                api_mapper,
                preference_repository);
    }

    /**
     * Unscoped, so every injection of PromoCodeRepository gets a new PromoCodeRepositoryImpl.
     */
    @Provides
    public PromoCodeRepository providePromoCodeRepository(MainAppApiMapper api_mapper, PreferenceRepository preference_repository) {
        return new PromoCodeRepositoryImpl(api_mapper, preference_repository);
    }

    /**
     * Also unscoped, so each dependent, including the cart repository and each promo code
     * repository, receives its own PreferenceRepository instance.
     */
    @Provides
    public PreferenceRepository providePreferenceRepository() {
        return new PreferenceRepository();
    }

    /**
     * Exposes the shared cart repository as this interface; the three providers below differ only
     * in the type they expose.
     */
    @Provides
    public OfferListCartActionsRepository provideCartActionsRepository(CartRepositoryImpl cart_repository) {
        return cart_repository;
    }

    @Provides
    public CartInformerRepository provideCartInformerRepository(CartRepositoryImpl cart_repository) {
        return cart_repository;
    }

    @Provides
    public OrderRepository provideOrderRepository(CartRepositoryImpl cart_repository) {
        return cart_repository;
    }

    @Provides
    public CartScreenActionsRepository provideScreenActionsRepository(CartRepositoryImpl cart_repository) {
        return cart_repository;
    }
}
