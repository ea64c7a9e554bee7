/*
 * Builds OrderViewModel for ViewModelProvider. It passes on the injected resource manager,
 * interactors and session manager. For each call it creates a fresh OrderSettings and a
 * CartScreenPresentationConverter set up with the current currency symbol and promo flag.
 * modelClass appears only in the error message; the result is always an OrderViewModel.
 */
package com.ib.xmlshop.rework.feature.order.presentation.ui.viewmodel;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.ib.xmlshop.rework.core.presentation.ResourceManager;
import com.ib.xmlshop.rework.feature.cart.domain.usecase.CartScreenInteractor;
import com.ib.xmlshop.rework.feature.cart.presentation.converter.CartScreenPresentationConverter;
import com.ib.xmlshop.rework.feature.order.domain.interactor.RepeatOrderInteractor;
import com.ib.xmlshop.rework.feature.order.presentation.model.OrderSettings;
import com.ib.xmlshop.rework.feature.promocode.domain.interactor.PromoCodeInteractor;
import com.ib.xmlshop.utils.SessionManager;

public class OrderViewModelFactory implements ViewModelProvider.Factory {
    private final ResourceManager resourceManager;
    private final RepeatOrderInteractor repeatOrderInteractor;
    private final PromoCodeInteractor promoCodeInteractor;
    private final SessionManager sessionManager;
    private final CartScreenInteractor cartScreenInteractor;

    public OrderViewModelFactory(ResourceManager resourceManager,
                                 RepeatOrderInteractor repeatOrderInteractor,
                                 PromoCodeInteractor promoCodeInteractor,
                                 SessionManager sessionManager,
                                 CartScreenInteractor cartScreenInteractor) {
        this.resourceManager = resourceManager;
        this.repeatOrderInteractor = repeatOrderInteractor;
        this.promoCodeInteractor = promoCodeInteractor;
        this.sessionManager = sessionManager;
        this.cartScreenInteractor = cartScreenInteractor;
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        try {
            // Settings are read here, at creation. The converter gets the currency string and
            // promo flag as plain values, so later settings changes do not reach a view model that
            // already exists.
            OrderSettings orderSettings = new OrderSettings();

            CartScreenPresentationConverter converter = new CartScreenPresentationConverter(orderSettings.getCurrency(), orderSettings.isPromoEnabled());

            // The cast to T is unchecked, so the caller receives the OrderViewModel typed as
            // whatever class it asked for.
            return (T) new OrderViewModel(
                    this.resourceManager,
                    this.repeatOrderInteractor,
                    this.promoCodeInteractor,
                    this.sessionManager,
                    orderSettings,
                    converter,
                    this.cartScreenInteractor);
        } catch (ClassCastException e) {
            // Wraps the ClassCastException with the requested class named in the message.
            throw new RuntimeException("Cannot create an instance of " + modelClass, e);
        }
    }
}
