/*
 * Reads the currency symbol and promo flag from the SettingsProvider singleton on each call, so
 * every call returns the current values.
 */
package com.ib.xmlshop.rework.feature.order.presentation.model;

import com.ib.xmlshop.data.providers.SettingsProvider;

public class OrderSettings {

    public String getCurrency() {
        return SettingsProvider.getInstance().getCurrencySymbol();
    }

    public boolean isPromoEnabled() {
        return SettingsProvider.getInstance().isPromo();
    }
}
