/*
 * Holds the application configuration: shop settings, a flag for showing a second price, Android
 * settings, endpoint addresses and cache autoloading options. Endpoints groups the server URLs and
 * nests ApiEndpoints for the API paths. Most endpoint strings start empty, but cart, db, auth,
 * register, whatsAppLink and several others have no default and stay null until set.
 */
package com.ib.xmlshop.data.json;

/**
 * Файл конфигурации приложения
 */

public class Settings {

    /**
     * shopSettings and cacheAutoloading have no initializer, so they are null until assigned,
     * while androidSettings and endpoints start as fresh objects.
     */
    public ShopSettings shopSettings;
    /**
     * Kept as a string rather than a boolean, so its truth value depends on how readers compare
     * it.
     */
    public String showSecondPriceInProductCells;
    public AndroidSettings androidSettings = new AndroidSettings();

    public static class ApiEndpoints {

        //Категории
        public String home = "";
        public String categories = "";
        public String category = "";
        public String offer = "";
        //Поиск
        public String search = "";
        public String filters = "";

        //Геоданные
        public String geoFavorite = "";
        public String geoCitySearch = "";
        public String geoIp = "";

        public String getCountries = "";
        public String cart;
        public String getDeliveryPrice = "";
        public String preOrder = "";
        public String getDeliveryStore = "";
        public String deliveryInfo = "";
        public String paymentInfo = "";
        public String deliveryRange = "";
        public String socserv = "";
        public String socservSuccess = "";
    }

    public static class Endpoints {

        public ApiEndpoints api = new ApiEndpoints();

        public String db;
        public String zipUrl = "";
        public String baseUrl = "";
        public String auth;
        public String register;
        public String forgotpassword;
        public String edit;
        public String orders;
        public String statistic;
        public String news;
        public String articles;
        public String order;
        public String pay;
        public String checkPromo;
        public String chat;
        public String siteLoginUrl = "";
        public String filePath = "";
        public String orderSuccess = "";
        public String orderFail = "";
        public String orderPay = "";
        public String mobauth_url = "";
        public String mobauth_check_url = "";
        public String whatsAppLink;
    }

    public Endpoints endpoints = new Endpoints();

    public static class CacheAutoLoading {
        public boolean defaultValue = false;
        public boolean canUserChange = false;

        /**
         * This is the only constructor, so every instance gets both values explicitly, and the
         * false initializers are always overwritten.
         */
        public CacheAutoLoading(boolean value, boolean canChange) {

            defaultValue = value;
            canUserChange = canChange;
        }
    }

    public CacheAutoLoading cacheAutoloading;
}
