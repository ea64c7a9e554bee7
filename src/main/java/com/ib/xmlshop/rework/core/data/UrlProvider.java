/*
 * Looks up the cart, order and promo-code URLs on the SettingsProvider singleton at every call;
 * nothing is cached, so each request sees the current settings.
 */
package com.ib.xmlshop.rework.core.data;

import com.ib.xmlshop.data.providers.SettingsProvider;

public class UrlProvider {

    public UrlProvider() {
    }

    public String provideCartUrl() {
        return SettingsProvider.getInstance().getApi().cart;
    }

    public String provideOrderUrl() {
        return SettingsProvider.getInstance().getUrlOrder();
    }

    public String providePromoCodeUrl() {
        return SettingsProvider.getInstance().getUrlPromo();
    }

}
