/*
 * Exposes cart settings by reading the SettingsProvider singleton on every call, so nothing is
 * cached here and each value reflects the provider at call time. The class has no fields, so any
 * instance behaves the same.
 */
package com.ib.xmlshop.rework.feature.cart.presentation.model;

import com.ib.xmlshop.data.providers.SettingsProvider;

/**
 * Настройки для корзины
 */
public class CartSettings {
    public boolean isLoginRequiredOnCheckout() {
        return SettingsProvider.getInstance().isLoginRequiredOnCheckout();
    }

    public boolean isLoginSuggestedOnCheckout() {
        return SettingsProvider.getInstance().isLoginSuggestedOnCheckout();
    }

    public double getMinOrderPrice() {
        return SettingsProvider.getInstance().getMinOrderPrice();
    }

    public String getCurrency() {
        return SettingsProvider.getInstance().getCurrencySymbol();
    }

    public boolean isPromoEnabled() {
        return SettingsProvider.getInstance().isPromo();
    }
}
