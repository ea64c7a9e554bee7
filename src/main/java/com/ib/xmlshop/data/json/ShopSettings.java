/*
 * Groups the shop-level configuration: the market, payments, deliveries, event banners, bonuses
 * and welcome items. Event banners and welcome items start as empty lists, while the other members
 * stay null until assigned.
 */
package com.ib.xmlshop.data.json;

import com.ib.xmlshop.data.model.Bonuses;
import com.ib.xmlshop.data.model.Delivery;
import com.ib.xmlshop.data.model.Payment;
import com.ib.xmlshop.data.model.Shop;
import com.ib.xmlshop.fragments.welcome.data.model.WelcomeItemData;

import java.util.ArrayList;
import java.util.List;

public class ShopSettings {

    public Shop market;
    public List<Payment> payments;
    public List<Delivery> deliveries;
    public List<EventBanner> eventBanners = new ArrayList<>();
    public List<Bonuses> bonuses;
    public List<WelcomeItemData> welcomeItems = new ArrayList<>();
}
