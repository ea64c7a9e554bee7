/*
 * Stand-in for the shop's web server, written for this project (not the shop's own code).
 * Geo (city by IP, favourite cities, countries, city search), checkout settings (api.preOrder:
 * payer types; fields, payments, deliveries and blocked dates), delivery intervals
 * (api.deliveryRange), pickup points (api.getDeliveryStore) and placing orders (endpoints.order).
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.net.InetAddress;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

final class CheckoutApi {

    private static final int BLOCKED_DAYS_AHEAD = 30;

    private CheckoutApi() {
    }

    // ---- geo --------------------------------------------------------------------------------

    static JsonObject location(ShopData.City c) {
        ShopData.Country country = ShopServer.data.country(c.countryId);
        JsonObject j = new JsonObject();
        j.addProperty("country", country == null ? "" : country.name);
        j.addProperty("country_id", c.countryId);
        j.addProperty("region", c.region);
        j.addProperty("region_id", c.regionId);
        j.addProperty("city", c.name);
        j.addProperty("city_id", c.id);
        return j;
    }

    /** GET api.geoIp : the city guessed from the caller's address (loopback: the shop's home city). */
    static void geoIp(Http h) throws IOException {
        ShopData d = ShopServer.data;
        String forwarded = h.header("X-Forwarded-For");
        InetAddress addr = h.exchange.getRemoteAddress().getAddress();
        ShopData.City c;
        if (forwarded == null && (addr == null || addr.isLoopbackAddress() || addr.isSiteLocalAddress())) {
            c = d.defaultCity();
        } else {
            String key = forwarded != null ? forwarded.split(",")[0].trim() : addr.getHostAddress();
            c = d.cities.get(Math.floorMod(key.hashCode(), d.cities.size()));
        }
        h.json(location(c));
    }

    /**
     * GET api.geoFavorite [+ "&countryId="] (favorite=Y) : the favourite cities;
     * GET api.geoCitySearch + query [+ "&countryId="] (q=) : cities whose names hold the query.
     */
    static void geoCities(Http h) throws IOException {
        ShopData d = ShopServer.data;
        String country = h.q("countryId");
        String q = h.q("q");
        boolean favorites = "Y".equalsIgnoreCase(h.q("favorite"));
        String needle = q == null ? "" : q.trim().toLowerCase(Locale.ROOT).replace('ё', 'е');
        List<ShopData.City> starts = new ArrayList<>();
        List<ShopData.City> contains = new ArrayList<>();
        for (ShopData.City c : d.cities) {
            if (country != null && !country.isEmpty() && !country.equals(c.countryId)) continue;
            if (favorites && q == null && !c.favorite) continue;
            String name = c.name.toLowerCase(Locale.ROOT).replace('ё', 'е');
            if (needle.isEmpty() || name.startsWith(needle)) starts.add(c);
            else if (name.contains(needle)) contains.add(c);
        }
        starts.addAll(contains);
        JsonArray out = new JsonArray();
        for (ShopData.City c : starts) out.add(location(c));
        h.json(out);
    }

    /** GET api.getCountries */
    static void geoCountries(Http h) throws IOException {
        JsonArray out = new JsonArray();
        for (ShopData.Country c : ShopServer.data.countries) {
            JsonObject j = new JsonObject();
            j.addProperty("country", c.name);
            j.addProperty("country_id", c.id);
            out.add(j);
        }
        h.json(out);
    }

    // ---- deliveries -------------------------------------------------------------------------

    /** Price of a delivery to a city for a goods total, or null if it doesn't serve the city. */
    static Double deliveryPrice(ShopData.Delivery d, ShopData.City city, double goods) {
        switch (d.kind == null ? "" : d.kind) {
            case "courier":
                if (city.courierPrice == null) return null;
                if (city.courierFreeFrom != null && goods >= city.courierFreeFrom) return 0d;
                return city.courierPrice;
            case "pickup":
                for (ShopData.PickupPoint p : ShopServer.data.pickupPoints) {
                    if (p.deliveryId == d.id && p.cityId.equals(city.id)) return d.price == null ? 0 : d.price;
                }
                return null;
            default:
                if (d.countries != null && !d.countries.contains(city.countryId)) return null;
                return d.price == null ? 0 : d.price;
        }
    }

    static ShopData.Delivery courier() {
        for (ShopData.Delivery d : ShopServer.data.deliveries) if (d.times != null) return d;
        return null;
    }

    private static SimpleDateFormat dayFormat() {
        SimpleDateFormat f = new SimpleDateFormat("dd.MM.yyyy", Locale.ROOT);
        f.setLenient(false);
        return f;
    }

    private static Calendar today() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    static boolean isBlocked(Calendar day) {
        String dm = String.format(Locale.ROOT, "%02d.%02d", day.get(Calendar.DAY_OF_MONTH), day.get(Calendar.MONTH) + 1);
        if (ShopServer.data.holidays.contains(dm)) return true;
        ShopData.Delivery c = courier();
        if (c != null) {
            // ISO weekday: Monday 1 .. Sunday 7
            int iso = (day.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1;
            return c.times.closedWeekdays.contains(iso);
        }
        return false;
    }

    /** Holidays and closed weekdays of the next 30 days, in the given format. */
    static JsonArray blockedDates(String format) {
        JsonArray out = new JsonArray();
        SimpleDateFormat f = new SimpleDateFormat(format, Locale.ROOT);
        Calendar day = today();
        for (int i = 0; i < BLOCKED_DAYS_AHEAD; i++) {
            if (isBlocked(day)) out.add(f.format(day.getTime()));
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        return out;
    }

    private static int minutes(String hhmm) {
        String[] p = hhmm.split(":");
        return Integer.parseInt(p[0]) * 60 + Integer.parseInt(p[1]);
    }

    /** The courier intervals still open on a day (today: not before now + delay, not after the last order hour). */
    private static List<ShopData.TimeOption> intervals(Calendar day) {
        List<ShopData.TimeOption> out = new ArrayList<>();
        ShopData.Delivery c = courier();
        if (c == null || isBlocked(day)) return out;
        Calendar t = today();
        if (day.before(t)) return out;
        int after = -1;
        if (day.getTimeInMillis() == t.getTimeInMillis()) {
            Calendar now = Calendar.getInstance();
            int nowMin = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
            if (now.get(Calendar.HOUR_OF_DAY) >= c.times.lastOrderHour) return out;
            after = nowMin + c.times.delayHours * 60;
        }
        for (ShopData.TimeOption o : c.times.options) if (minutes(o.timeFrom) >= after) out.add(o);
        return out;
    }

    /** GET api.deliveryRange[?date=dd.MM.yyyy][&cityId=] : courier intervals of the day (or of the nearest day with any). */
    static void deliveryRange(Http h) throws IOException {
        ShopData.City city = ShopServer.data.cityOrDefault(h.q("cityId"));
        ShopData.Delivery c = courier();
        JsonArray out = new JsonArray();
        if (c == null || deliveryPrice(c, city, 0) == null) {
            h.json(out);
            return;
        }
        SimpleDateFormat f = dayFormat();
        Calendar day = today();
        List<ShopData.TimeOption> list;
        String date = h.q("date");
        if (date != null && !date.isEmpty()) {
            try {
                day.setTime(f.parse(date));
            } catch (ParseException e) {
                h.json(400, CatalogApi.error("date must be dd.MM.yyyy"));
                return;
            }
            list = intervals(day);
        } else {
            list = intervals(day);
            for (int i = 0; i < 14 && list.isEmpty(); i++) {
                day.add(Calendar.DAY_OF_MONTH, 1);
                list = intervals(day);
            }
        }
        JsonArray blocked = blockedDates("dd.MM.yyyy");
        for (ShopData.TimeOption o : list) {
            JsonObject item = new JsonObject();
            item.add("dateNotAvailable", blocked);
            JsonObject range = new JsonObject();
            range.addProperty("timeFrom", o.timeFrom);
            range.addProperty("timeTo", o.timeTo);
            range.addProperty("date", f.format(day.getTime()));
            item.add("range", range);
            item.addProperty("deliveryTimeDelay", c.times.delayHours);
            out.add(item);
        }
        h.json(out);
    }

    /** GET api.getDeliveryStore?cityId=&get_store=<deliveryId> : pickup points of the delivery in the city. */
    static void deliveryStore(Http h) throws IOException {
        ShopData d = ShopServer.data;
        ShopData.City city = d.cityOrDefault(h.q("cityId"));
        String deliveryId = h.q("get_store", "");
        JsonArray out = new JsonArray();
        for (ShopData.PickupPoint p : d.pickupPoints) {
            if (!Integer.toString(p.deliveryId).equals(deliveryId) || !p.cityId.equals(city.id)) continue;
            JsonObject j = new JsonObject();
            j.addProperty("id", p.id);
            j.addProperty("Name", p.name);
            j.addProperty("Code", p.code);
            j.addProperty("PostalCode", p.postalCode);
            j.addProperty("WorkTime", p.workTime);
            j.addProperty("FullAddress", p.address);
            j.addProperty("AddressComment", p.comment);
            j.addProperty("Phone", p.phone);
            j.addProperty("Email", p.email);
            j.addProperty("Type", p.type);
            j.addProperty("MetroStation", p.metro);
            j.addProperty("deliveryId", Integer.toString(p.deliveryId));
            out.add(j);
        }
        h.json(out);
    }

    // ---- preOrder ---------------------------------------------------------------------------

    private static String prefill(ShopData.OrderField f, ShopData.User u) {
        if (u == null) return "";
        switch (f.code) {
            case "NAME":
                return (nz(u.name) + " " + nz(u.lastName)).trim();
            case "EMAIL":
                return nz(u.email);
            case "PHONE":
                return u.mobile == null || u.mobile.isEmpty() ? "" : "+" + u.mobile;
            case "ADDRESS":
                return (nz(u.city) + (u.street == null || u.street.isEmpty() ? "" : ", " + u.street)).trim();
            case "COMPANY":
                return nz(u.extra.get("userCompany"));
            default:
                return "";
        }
    }

    static String nz(String s) {
        return s == null ? "" : s;
    }

    private static int intOf(JsonObject o, String key, int def) {
        try {
            return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsInt() : def;
        } catch (Exception e) {
            return def;
        }
    }

    /**
     * GET api.preOrder + cityId : payer types. POST with {"PERSON_TYPE_ID", "DELIVERY_ID"?, "PAYMENT_ID"?}:
     * the order form fields of the payer type, the payments (of the delivery, if given), the deliveries
     * to the city (taking the payment, if given) priced for the cart, and the blocked dates.
     */
    static void preOrder(Http h) throws IOException {
        ShopData d = ShopServer.data;
        if (h.isGet()) {
            JsonArray types = new JsonArray();
            for (ShopData.PersonType t : d.personTypes) {
                JsonObject j = new JsonObject();
                j.addProperty("id", t.id);
                j.addProperty("NAME", t.name);
                types.add(j);
            }
            JsonObject out = new JsonObject();
            out.add("personType", types);
            h.json(out);
            return;
        }
        if (!h.isPost()) {
            ShopServer.methodNotAllowed(h);
            return;
        }
        JsonObject body = h.bodyJson();
        int personType = intOf(body, "PERSON_TYPE_ID", 1);
        int deliveryId = intOf(body, "DELIVERY_ID", -1);
        int paymentId = intOf(body, "PAYMENT_ID", -1);
        ShopData.City city = d.cityOrDefault(h.q("cityId"));
        ShopData.User user = ShopServer.sessionUser(h);
        ShopData.Delivery chosenDelivery = deliveryId > 0 ? d.delivery(deliveryId) : null;
        ShopState.Cart cart = CartApi.requestCart(h);
        double goods = cart == null ? 0 : CartApi.totals(cart, ShopServer.groupOf(h)).total;

        JsonArray fields = new JsonArray();
        for (ShopData.OrderField f : d.orderFields) {
            if (!f.personTypes.contains(personType)) continue;
            JsonObject j = new JsonObject();
            j.addProperty("ID", f.id);
            j.addProperty("NAME", f.name);
            j.addProperty("HEADER", f.code);
            j.addProperty("TYPE", f.type);
            j.addProperty("PLACEHOLDER", f.name);
            j.addProperty("REQUIED", f.required && (!f.address || chosenDelivery == null || chosenDelivery.needsAddress) ? "Y" : "N");
            j.addProperty("IS_ADDRESS", f.address ? "Y" : "N");
            j.addProperty("SORT", Integer.toString(f.sort));
            j.addProperty("CODE", f.link == null ? "" : f.link);
            j.addProperty("MULTIPLE", "N");
            j.addProperty("SIZE", f.lines > 1 ? 250 : 60);
            j.addProperty("LINES", f.lines);
            j.addProperty("VALUE", prefill(f, user));
            fields.add(j);
        }

        JsonArray payments = new JsonArray();
        for (ShopData.Payment p : d.payments) {
            if (!p.personTypes.contains(personType)) continue;
            if (chosenDelivery != null && !chosenDelivery.payments.contains(p.id)) continue;
            JsonObject j = new JsonObject();
            j.addProperty("id", Integer.toString(p.id));
            j.addProperty("NAME", p.name);
            j.addProperty("ONLINE", p.online ? "Y" : "N");
            j.addProperty("SORT", Integer.toString(p.sort));
            j.addProperty("DESCRIPTION", p.description);
            j.addProperty("CHECKED", p.id == paymentId ? "Y" : "N");
            payments.add(j);
        }

        JsonArray deliveries = new JsonArray();
        for (ShopData.Delivery dl : d.deliveries) {
            Double price = deliveryPrice(dl, city, goods);
            if (price == null) continue;
            if (paymentId > 0 && !dl.payments.contains(paymentId)) continue;
            boolean anyPayment = false;
            for (int pid : dl.payments) {
                ShopData.Payment p = d.payment(pid);
                if (p != null && p.personTypes.contains(personType)) anyPayment = true;
            }
            if (!anyPayment) continue;
            JsonObject j = new JsonObject();
            j.addProperty("ID", dl.id);
            j.addProperty("NAME", dl.name);
            j.addProperty("PRICE", price);
            Double base = deliveryPrice(dl, city, 0);
            j.addProperty("OLD_PRICE", base != null && base > price ? CatalogApi.plain(base) : "");
            j.addProperty("PERIOD", nz(dl.period));
            j.addProperty("DESCRIPTION", nz(dl.description));
            j.addProperty("SORT", Integer.toString(dl.sort));
            j.addProperty("needsAddress", dl.needsAddress ? "Y" : "N");
            j.addProperty("HAS_STORE", dl.hasStore ? "Y" : "N");
            j.addProperty("CHECKED", dl.id == deliveryId ? "Y" : "N");
            deliveries.add(j);
        }

        JsonObject out = new JsonObject();
        out.add("fields", fields);
        out.add("payment", payments);
        out.add("delivery", deliveries);
        // the order form reads these as dd-MM-yyyy (deliveryRange's dateNotAvailable as dd.MM.yyyy)
        out.add("dates", blockedDates("dd-MM-yyyy"));
        h.json(out);
    }

    // ---- orders -----------------------------------------------------------------------------

    private static String field(JsonObject o, String key) {
        String v = CartApi.str(o, key);
        return v == null ? "" : v.trim();
    }

    /**
     * POST endpoints.order with the app's order JSON: the lines come from the cart (FuserId
     * parameter or FUSER_ID cookie), else from "offerList". Prices, delivery, promo code and bonuses
     * are worked out again here. Answers {"message": "<order number>"}; a POST from a web view (not
     * JSON) is redirected to a page whose URL holds "?ORDER_ID=<number>".
     */
    static void order(Http h) throws IOException {
        if (!h.isPost()) {
            ShopServer.methodNotAllowed(h);
            return;
        }
        ShopData d = ShopServer.data;
        ShopState state = ShopServer.state;
        JsonObject body = h.bodyJson();
        ShopData.User user = ShopServer.sessionUser(h);
        if (user == null) {
            // the web checkout (OrderWebViewFragment) sends the logged-in user's login and password
            ShopData.User byLogin = UserApi.userByLogin(field(body, "login"));
            if (byLogin != null && byLogin.password.equals(field(body, "password"))) user = byLogin;
        }
        if (user == null) {
            String email = field(body, "EMAIL");
            for (ShopData.User u : d.users) if (!email.isEmpty() && email.equalsIgnoreCase(u.email)) user = u;
        }
        int group = user != null ? user.groupId : ShopServer.groupOf(h);

        ShopState.Cart cart = CartApi.requestCart(h);
        List<CartApi.Line> lines = new ArrayList<>();
        if (cart != null) {
            for (CartApi.Line l : CartApi.lines(cart)) if (l.available()) lines.add(l);
        }
        if (lines.isEmpty() && body.has("offerList") && body.get("offerList").isJsonArray()) {
            for (JsonElement e : body.getAsJsonArray("offerList")) {
                JsonObject o = e.getAsJsonObject();
                String key = field(o, "optionId");
                CartApi.Line l = key.isEmpty() ? null : CartApi.resolve(key);
                if (l == null || l.offer == null || !l.offer.id.equals(field(o, "offerId"))) l = CartApi.resolve(field(o, "offerId"));
                if (l == null || !l.available()) continue;
                l.quantity = Math.min(l.limit(), Math.max(l.offer.step, CartApi.parseQuantity(field(o, "count"))));
                lines.add(l);
            }
        }
        if (lines.isEmpty()) {
            answerOrderError(h, "Корзина пуста");
            return;
        }
        int deliveryId = parseInt(field(body, "deliveryId"));
        int paymentId = parseInt(field(body, "paymentId"));
        ShopData.Delivery delivery = d.delivery(deliveryId);
        ShopData.Payment payment = d.payment(paymentId);
        if (deliveryId > 0 && delivery == null) {
            answerOrderError(h, "Неизвестная служба доставки " + deliveryId);
            return;
        }
        if (paymentId > 0 && payment == null) {
            answerOrderError(h, "Неизвестный способ оплаты " + paymentId);
            return;
        }
        ShopData.City city = d.cityOrDefault(field(body, "cityId"));

        ShopState.Order order = new ShopState.Order();
        for (CartApi.Line l : lines) {
            ShopState.OrderItem item = new ShopState.OrderItem();
            item.offerId = l.offer.id;
            item.skuId = l.sku == null ? null : Integer.toString(l.sku.id);
            item.name = l.offer.name;
            item.quantity = l.quantity;
            item.price = d.price(l.offer, l.sku, group);
            item.fullPrice = d.fullPrice(l.offer, l.sku, group);
            order.items.add(item);
            order.goodsPrice += item.price * item.quantity;
            order.goodsFull += item.fullPrice * item.quantity;
        }
        order.goodsPrice = ShopData.round2(order.goodsPrice);
        order.goodsFull = ShopData.round2(order.goodsFull);

        String code = cart != null && cart.promoCode != null ? cart.promoCode : field(body, "bonusCode");
        ShopData.Promo promo = d.promo(code);
        if (promo != null && order.goodsPrice >= promo.minOrderAmount) {
            order.promoDiscount = promo.percent != null ? ShopData.round2(order.goodsPrice * promo.percent / 100.0)
                    : Math.min(order.goodsPrice, promo.digit == null ? 0 : promo.digit);
        }
        double afterPromo = order.goodsPrice - order.promoDiscount;
        if (user != null) {
            double wanted = CartApi.parseQuantity(field(body, "payBonuses"));
            double maxShare = 0;
            for (JsonElement b : d.bonuses) {
                JsonObject bo = b.getAsJsonObject();
                if (bo.get("groupId").getAsInt() == user.groupId) maxShare = bo.get("maxWriteOff").getAsDouble();
            }
            if (!Double.isNaN(wanted) && wanted > 0) {
                order.bonusPaid = Math.floor(Math.min(wanted, Math.min(user.bonus, afterPromo * maxShare / 100.0)));
            }
        }
        Double dp = delivery == null ? Double.valueOf(0) : deliveryPrice(delivery, city, order.goodsPrice);
        if (dp == null) {
            answerOrderError(h, "«" + delivery.name + "» не доставляет в город " + city.name);
            return;
        }
        order.deliveryPrice = dp;
        order.total = ShopData.round2(afterPromo - order.bonusPaid + order.deliveryPrice);
        order.number = state.nextOrderNumber++;
        order.userId = user == null ? null : user.id;
        order.created = System.currentTimeMillis();
        order.status = "Принят";
        order.statusColor = "#ffd54f";
        order.deliveryId = deliveryId;
        order.paymentId = paymentId;
        order.cityId = city.id;
        order.name = field(body, "NAME");
        order.email = field(body, "EMAIL");
        order.phone = field(body, "PHONE");
        order.comment = field(body, "COMMENT");
        String pickup = field(body, "pickupPointAddress");
        order.address = delivery != null && delivery.hasStore && !pickup.isEmpty() ? pickup : field(body, "ADDRESS");
        order.request = body;
        state.orders.add(order);

        // the goods leave the stock, bonuses are spent and earned
        for (CartApi.Line l : lines) {
            if (l.sku != null) l.sku.stock = Math.max(0, l.sku.stock - l.quantity);
            else l.offer.stock = Math.max(0, l.offer.stock - l.quantity);
        }
        if (user != null) {
            user.bonus -= (int) order.bonusPaid;
            for (JsonElement b : d.bonuses) {
                JsonObject bo = b.getAsJsonObject();
                if (bo.get("groupId").getAsInt() == user.groupId && afterPromo >= bo.get("minPrice").getAsDouble()) {
                    user.bonus += (int) Math.floor(afterPromo * bo.get("bonusesPercent").getAsDouble() / 100.0);
                }
            }
        }
        if (cart != null) {
            cart.lines.clear();
            cart.promoCode = null;
        }

        if (h.sentJson()) {
            JsonObject out = new JsonObject();
            out.addProperty("message", Long.toString(order.number));
            out.addProperty("total", order.total);
            out.addProperty("deliveryPrice", order.deliveryPrice);
            h.json(out);
        } else {
            h.redirect(ShopServer.url("site/order/done?ORDER_ID=" + order.number));
        }
    }

    private static void answerOrderError(Http h, String message) throws IOException {
        if (h.sentJson()) {
            JsonObject out = new JsonObject();
            out.addProperty("message", "");
            out.addProperty("error", message);
            h.json(400, out);
        } else {
            h.redirect(ShopServer.url("site/order/fail?error=" + java.net.URLEncoder.encode(message, "UTF-8")));
        }
    }

    static int parseInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return -1;
        }
    }

    /** The date format of the order history ("checkoutSettings.timeStampInputFormat"). */
    static String historyDate(long millis) {
        return new SimpleDateFormat(ShopServer.data.timeStampFormat, Locale.ROOT).format(new Date(millis));
    }
}
