/*
 * Stand-in for the shop's web server, written for this project (not the shop's own code).
 * GET /settings.json (R.string.settings_url): the app's Settings JSON (data/json/Settings and the
 * classes it holds). "endpoints" names every other URL of this stand-in, written so that the app's
 * string concatenations (api.offer + id + "&cityId=", api.preOrder + cityId, E.db + userGroupId,
 * orderPay + "&order_num=", zipUrl + categoryId, ...) give well-formed URLs. "shopSettings" and the
 * computed parts of "androidSettings" come from the shop data; the rest of "androidSettings" is
 * copied from the data file. Every feature the app supports is switched on.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

final class SettingsJson {

    private SettingsJson() {
    }

    static void handle(Http h) throws IOException {
        if (!h.isGet()) {
            ShopServer.methodNotAllowed(h);
            return;
        }
        h.json(build());
    }

    static JsonObject endpoints() {
        JsonObject api = new JsonObject();
        api.addProperty("home", ShopServer.url("api/home"));                          // + "?cityId="
        api.addProperty("categories", ShopServer.url("api/categories"));
        api.addProperty("category", ShopServer.url("api/category"));                  // + "?categoryId=&page=..."
        api.addProperty("offer", ShopServer.url("api/offer?id="));                    // + id + "&cityId="
        api.addProperty("search", ShopServer.url("api/search?q="));                   // + query
        api.addProperty("filters", ShopServer.url("api/filters?categoryId="));        // + categoryId
        api.addProperty("geoFavorite", ShopServer.url("api/geo/cities?favorite=Y"));  // [+ "&countryId="]
        api.addProperty("geoCitySearch", ShopServer.url("api/geo/cities?q="));        // + query [+ "&countryId="]
        api.addProperty("geoIp", ShopServer.url("api/geo/ip"));
        api.addProperty("getCountries", ShopServer.url("api/geo/countries"));
        api.addProperty("cart", ShopServer.url("api/cart"));                          // Uri builder adds FuserId, orderId
        api.addProperty("preOrder", ShopServer.url("api/preOrder?cityId="));          // + cityId
        api.addProperty("getDeliveryStore", ShopServer.url("api/deliveryStore"));     // + "?cityId=&get_store="
        api.addProperty("deliveryInfo", ShopServer.url("site/info/delivery"));
        api.addProperty("paymentInfo", ShopServer.url("site/info/payment"));
        api.addProperty("deliveryRange", ShopServer.url("api/deliveryRange"));        // Uri builder adds date, cityId
        api.addProperty("socserv", ShopServer.secureUrl("site/social"));
        api.addProperty("socservSuccess", ShopServer.secureUrl("site/social/success"));

        JsonObject e = new JsonObject();
        e.add("api", api);
        e.addProperty("db", ShopServer.url("db?userGroupId="));                       // + userGroupId
        e.addProperty("zipUrl", ShopServer.url("zip/"));                              // + categoryId
        e.addProperty("baseUrl", ShopServer.BASE);
        e.addProperty("filePath", "/images/");
        e.addProperty("auth", ShopServer.secureUrl("user/auth"));
        e.addProperty("register", ShopServer.url("site/register"));
        e.addProperty("forgotpassword", ShopServer.url("site/forgot"));
        e.addProperty("edit", ShopServer.url("user/edit"));
        e.addProperty("orders", ShopServer.url("user/orders"));
        e.addProperty("statistic", ShopServer.url("statistic"));
        e.addProperty("news", ShopServer.url("sql/news"));
        e.addProperty("articles", ShopServer.url("sql/articles"));
        e.addProperty("order", ShopServer.url("order?source=app"));                   // + "&success" / "&fail"
        e.addProperty("checkPromo", ShopServer.url("cart/promo"));                    // Uri builder adds FuserId, clear
        e.addProperty("chat", ShopServer.url("site/chat"));
        e.addProperty("siteLoginUrl", ShopServer.url("site/login"));
        e.addProperty("orderSuccess", ShopServer.url("site/order/success?source=app")); // + "&order_num="
        e.addProperty("orderFail", ShopServer.url("site/order/fail?source=app"));
        e.addProperty("orderPay", ShopServer.url("site/order/pay?source=app"));       // + "&order_num="
        e.addProperty("mobauth_url", ShopServer.url("user/sms/send"));
        e.addProperty("mobauth_check_url", ShopServer.url("user/sms/check"));
        e.addProperty("whatsAppLink", ShopServer.url("site/whatsapp"));
        return e;
    }

    /** Delivery price thresholds for the settings' deliveryOptions: [{priceFrom, price}]. */
    static JsonArray deliveryOptions(ShopData.Delivery d, ShopData.City city) {
        JsonArray a = new JsonArray();
        Double price = CheckoutApi.deliveryPrice(d, city, 0);
        if (price == null) return a;
        JsonObject first = new JsonObject();
        first.addProperty("priceFrom", 0);
        first.addProperty("price", price);
        a.add(first);
        if ("courier".equals(d.kind) && city.courierFreeFrom != null) {
            JsonObject free = new JsonObject();
            free.addProperty("priceFrom", city.courierFreeFrom);
            free.addProperty("price", 0);
            a.add(free);
        }
        return a;
    }

    private static JsonObject shopSettings() {
        ShopData d = ShopServer.data;
        JsonObject s = new JsonObject();
        JsonObject market = d.market.deepCopy();
        market.addProperty("url", ShopServer.BASE);
        s.add("market", market);

        JsonArray payments = new JsonArray();
        for (ShopData.Payment p : d.payments) {
            JsonObject j = new JsonObject();
            j.addProperty("id", Integer.toString(p.id));
            j.addProperty("paymentName", p.name);
            j.addProperty("paymentOnline", p.online ? "checked" : "");
            j.addProperty("paymentFree", "");
            j.addProperty("description", p.description);
            payments.add(j);
        }
        s.add("payments", payments);

        ShopData.City home = d.defaultCity();
        SimpleDateFormat f = new SimpleDateFormat("dd.MM.yyyy", Locale.ROOT);
        StringBuilder holidays = new StringBuilder();
        Calendar day = Calendar.getInstance();
        for (int i = 0; i < 365; i++) {
            String dm = String.format(Locale.ROOT, "%02d.%02d", day.get(Calendar.DAY_OF_MONTH), day.get(Calendar.MONTH) + 1);
            if (d.holidays.contains(dm)) holidays.append(holidays.length() > 0 ? "," : "").append(f.format(day.getTime()));
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        JsonArray deliveries = new JsonArray();
        for (ShopData.Delivery dl : d.deliveries) {
            Double price = CheckoutApi.deliveryPrice(dl, home, 0);
            JsonObject j = new JsonObject();
            j.addProperty("id", dl.id);
            j.addProperty("deliveryName", dl.name);
            j.addProperty("deliveryPrice", price == null ? "" : CatalogApi.plain(price));
            j.addProperty("deliveryFree", "courier".equals(dl.kind) && home.courierFreeFrom != null
                    ? CatalogApi.plain(home.courierFreeFrom) : "");
            j.addProperty("deliverySale", "");
            j.addProperty("deliveryDistancePrice", "");
            j.addProperty("deliveryDistanceMax", "");
            j.addProperty("deliveryDiscount", "");
            j.add("deliveryOptions", deliveryOptions(dl, home));
            j.addProperty("deliveryDescription", dl.description);
            j.addProperty("hasStore", dl.hasStore);
            j.addProperty("needsAddress", dl.needsAddress);
            if (dl.times != null) {
                JsonObject t = new JsonObject();
                t.addProperty("deliveryTimeDelay", Integer.toString(dl.times.delayHours));
                t.addProperty("deliveryTimeLastOrder", Integer.toString(dl.times.lastOrderHour));
                t.addProperty("deliveryFromDay", Integer.toString(dl.times.fromDay));
                t.addProperty("deliveryToDay", Integer.toString(dl.times.toDay));
                JsonArray options = new JsonArray();
                for (ShopData.TimeOption o : dl.times.options) {
                    JsonObject oj = new JsonObject();
                    oj.addProperty("timeFrom", o.timeFrom);
                    oj.addProperty("timeTo", o.timeTo);
                    options.add(oj);
                }
                t.add("deliveryTimeOptions", options);
                t.addProperty("deliveryHollydays", holidays.toString());
                j.add("deliveryTimes", t);
            }
            deliveries.add(j);
        }
        s.add("deliveries", deliveries);

        JsonArray events = new JsonArray();
        for (ShopData.EventBanner e : d.eventBanners) {
            JsonObject j = new JsonObject();
            j.addProperty("event", e.event);
            j.addProperty("image", Images.event(e.key));
            events.add(j);
        }
        s.add("eventBanners", events);
        s.add("bonuses", d.bonuses.deepCopy());

        JsonArray welcome = new JsonArray();
        for (ShopData.Welcome w : d.welcome) {
            JsonObject j = new JsonObject();
            j.addProperty("image", Images.welcome(w.key, false));
            j.addProperty("title", w.title);
            j.addProperty("description", w.description);
            j.addProperty("bg_image", Images.welcome(w.key, true));
            welcome.add(j);
        }
        s.add("welcomeItems", welcome);
        return s;
    }

    private static JsonObject obj(JsonObject parent, String key) {
        JsonElement e = parent.get(key);
        if (e == null || !e.isJsonObject()) {
            JsonObject o = new JsonObject();
            parent.add(key, o);
            return o;
        }
        return e.getAsJsonObject();
    }

    private static JsonArray customFields(JsonArray source) {
        JsonArray out = new JsonArray();
        for (JsonElement e : source) out.add(e.deepCopy());
        return out;
    }

    private static JsonObject androidSettings() {
        ShopData d = ShopServer.data;
        JsonObject a = d.androidSettings.deepCopy();
        JsonObject login = obj(a, "login");
        login.addProperty("imageUrl", Images.logo("shop"));
        login.addProperty("cityBackground", Images.logo("city"));
        JsonObject checkout = obj(a, "checkoutSettings");
        checkout.addProperty("policyUrl", ShopServer.url("site/policy"));
        checkout.addProperty("timeStampInputFormat", d.timeStampFormat);
        JsonObject pager = obj(a, "viewPagerSettings");
        // ImagesService runs this query on the app's products table to list pictures to fetch
        pager.addProperty("customTabSelect", "SELECT images, image FROM products WHERE rec = 'Y'");
        obj(pager, "welcomeViewSettings").addProperty("welcomeVersion", d.welcomeVersion);
        JsonObject fields = obj(a, "customFieldsSettings");
        JsonArray order = new JsonArray();
        for (ShopData.OrderField f : d.orderFields) {
            if (!f.personTypes.contains(1)) continue;
            JsonObject j = new JsonObject();
            j.addProperty("name", f.code);
            j.addProperty("header", f.name);
            j.addProperty("placeholder", f.name);
            j.addProperty("keyboard_type", f.type);
            j.addProperty("position", f.sort);
            j.addProperty("required", f.required);
            j.addProperty("saveInput", true);
            j.addProperty("login_link", f.link == null ? "" : f.link);
            j.addProperty("isAddress", f.address);
            j.addProperty("size", f.lines);
            order.add(j);
        }
        fields.add("orderJSON", order);
        fields.add("loginJSON", customFields(d.profileFields));
        return a;
    }

    static JsonObject build() {
        ShopData d = ShopServer.data;
        JsonObject s = new JsonObject();
        s.add("endpoints", endpoints());
        s.add("shopSettings", shopSettings());
        s.add("androidSettings", androidSettings());
        if (d.showSecondPriceInProductCells != null) s.addProperty("showSecondPriceInProductCells", d.showSecondPriceInProductCells);
        if (d.cacheAutoloading != null) s.add("cacheAutoloading", d.cacheAutoloading.deepCopy());
        return s;
    }
}
