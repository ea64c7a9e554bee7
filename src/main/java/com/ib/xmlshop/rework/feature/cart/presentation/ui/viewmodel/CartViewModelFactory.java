/*
 * Supplies CartViewModel to ViewModelProvider, holding the shared dependencies and creating a new
 * CartSettings on each create call. The converter is built from that same settings instance, so
 * the currency and promo flag it formats with match the settings the ViewModel uses for checkout.
 */
package com.ib.xmlshop.rework.feature.cart.presentation.ui.viewmodel;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.ib.xmlshop.rework.core.presentation.ResourceManager;
import com.ib.xmlshop.rework.feature.cart.domain.usecase.CartScreenInteractor;
import com.ib.xmlshop.rework.feature.cart.presentation.converter.CartScreenPresentationConverter;
import com.ib.xmlshop.rework.feature.cart.presentation.model.CartSettings;
import com.ib.xmlshop.rework.feature.promocode.domain.interactor.PromoCodeInteractor;
import com.ib.xmlshop.utils.SessionManager;

public class CartViewModelFactory implements ViewModelProvider.Factory {

    private final ResourceManager resourceManager;
    private final CartScreenInteractor cartScreenInteractor;
    private final PromoCodeInteractor promoCodeInteractor;
    private final SessionManager sessionManager;

    public CartViewModelFactory(
            ResourceManager resourceManager,
            CartScreenInteractor cartScreenInteractor,
            PromoCodeInteractor promoCodeInteractor,
            SessionManager sessionManager
    ) {
        this.resourceManager = resourceManager;
        this.cartScreenInteractor = cartScreenInteractor;
        this.promoCodeInteractor = promoCodeInteractor;
        this.sessionManager = sessionManager;
    }

    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        try {
            CartSettings cartSettings = new CartSettings();
            // A CartViewModel is returned whatever class is requested; modelClass appears only in
            // the error message.
            return (T) new CartViewModel(
                    resourceManager,
                    cartScreenInteractor,
                    promoCodeInteractor,
                    sessionManager,
                    cartSettings,
                    new CartScreenPresentationConverter(
                            cartSettings.getCurrency(),
                            cartSettings.isPromoEnabled()
                    )
            );
        } catch (ClassCastException e) {
            // A ClassCastException is rethrown as a RuntimeException that names the requested
            // class and keeps the original as its cause.
            throw new RuntimeException("Cannot create an instance of " + modelClass, e);
        }
    }
}
