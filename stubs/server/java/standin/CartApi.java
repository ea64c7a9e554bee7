/*
 * Stand-in for the shop's web server, written for this project (not the shop's own code).
 * The cart API (api.cart) and promo codes (endpoints.checkPromo), in the JSON shapes that the app's
 * cart classes read. A cart belongs to a FuserId: the FuserId query parameter, else the
 * FUSER_ID cookie, else a new one. Every answer carries the cart's FuserId and sets the cookie.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class CartApi {

    private CartApi() {
    }

    static final class Line {
        String key;
        ShopData.Offer offer;
        ShopData.Sku sku;
        double quantity;

        boolean available() {
            return offer.isAvailable() && (sku == null || sku.stock > 0);
        }

        double stock() {
            return sku != null ? sku.stock : offer.stock;
        }

        double limit() {
            double l = stock();
            if (offer.maxOrder > 0) l = Math.min(l, offer.maxOrder);
            return l;
        }
    }

    static final class Totals {
        double full;
        double goods;
        double promoDiscount;
        double total;
        boolean promoApplied;
        String promoMessage;
    }

    /** The offer and SKU a cart line key (SKU id or offer id) names, or null. */
    static Line resolve(String key) {
        ShopData d = ShopServer.data;
        Line l = new Line();
        l.key = key;
        ShopData.Offer o = d.offer(key);
        if (o != null) {
            l.offer = o;
            return l;
        }
        o = d.offerOfSku(key);
        if (o == null) return null;
        l.offer = o;
        l.sku = d.sku(o, key);
        return l;
    }

    static List<Line> lines(ShopState.Cart cart) {
        List<Line> list = new ArrayList<>();
        for (Map.Entry<String, Double> e : cart.lines.entrySet()) {
            Line l = resolve(e.getKey());
            if (l == null) continue;
            l.quantity = e.getValue();
            list.add(l);
        }
        return list;
    }

    static Totals totals(ShopState.Cart cart, int group) {
        ShopData d = ShopServer.data;
        Totals t = new Totals();
        for (Line l : lines(cart)) {
            if (!l.available()) continue;
            t.goods += d.price(l.offer, l.sku, group) * l.quantity;
            t.full += d.fullPrice(l.offer, l.sku, group) * l.quantity;
        }
        t.goods = ShopData.round2(t.goods);
        t.full = ShopData.round2(t.full);
        ShopData.Promo p = d.promo(cart.promoCode);
        if (p != null) {
            if (t.goods >= p.minOrderAmount && t.goods > 0) {
                t.promoApplied = true;
                t.promoDiscount = p.percent != null ? ShopData.round2(t.goods * p.percent / 100.0) : Math.min(t.goods, p.digit == null ? 0 : p.digit);
                t.promoMessage = p.message;
            } else {
                t.promoMessage = "Промокод " + p.code + " действует для заказов от " + CatalogApi.plain(p.minOrderAmount) + " ₽";
            }
        }
        t.total = ShopData.round2(t.goods - t.promoDiscount);
        return t;
    }

    private static String skuDescription(Line l) {
        if (l.sku == null) return null;
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> f : l.sku.features.entrySet()) {
            ShopData.Property p = ShopServer.data.property(f.getKey());
            ShopData.PropValue v = p == null ? null : p.value(f.getValue());
            if (v == null) continue;
            if (sb.length() > 0) sb.append("<br>");
            sb.append(p.name).append(": ").append(v.name);
        }
        return sb.toString();
    }

    /** {"cart": {...}} for the cart; line notes are shown once. */
    static JsonObject cartJson(ShopState.Cart cart, int group) {
        ShopData d = ShopServer.data;
        JsonArray offers = new JsonArray();
        for (Line l : lines(cart)) {
            JsonObject j = new JsonObject();
            j.addProperty("id", l.offer.id);
            j.addProperty("sku", l.sku != null ? Integer.toString(l.sku.id) : l.offer.id);
            j.addProperty("name", l.offer.name);
            j.addProperty("image", l.sku != null ? Images.sku(l.sku) : Images.offer(l.offer, 1));
            j.addProperty("quantity", l.quantity);
            j.addProperty("final_price", d.price(l.offer, l.sku, group));
            j.addProperty("full_price", d.fullPrice(l.offer, l.sku, group));
            j.addProperty("step_quantity", l.offer.step);
            j.addProperty("available", l.available() ? "Y" : "N");
            j.addProperty("catalog_quantity", l.stock());
            if (l.offer.maxOrder > 0) j.addProperty("max_quantity", l.offer.maxOrder);
            String msg = cart.lineMessages.get(l.key);
            if (msg == null && !l.available()) msg = "Товара нет в наличии";
            if (msg != null) j.addProperty("message", msg);
            String desc = skuDescription(l);
            if (desc != null) j.addProperty("sku_description", desc);
            offers.add(j);
        }
        cart.lineMessages.clear();
        Totals t = totals(cart, group);
        JsonObject c = new JsonObject();
        c.addProperty("bonusCodeSuccess", t.promoApplied);
        c.add("offers", offers);
        c.addProperty("price", t.total);
        c.addProperty("full_Price", t.full);
        c.addProperty("cart_message", t.promoMessage == null ? "" : t.promoMessage);
        c.addProperty("FuserId", cart.fuserId);
        JsonObject out = new JsonObject();
        out.add("cart", c);
        return out;
    }

    static JsonObject message(String status, String text) {
        JsonObject m = new JsonObject();
        m.addProperty("status", status);
        m.addProperty("message", text);
        return m;
    }

    /** The cart of the request: FuserId parameter, else FUSER_ID cookie, else null. */
    static ShopState.Cart requestCart(Http h) {
        String id = h.q("FuserId");
        if (id == null || id.isEmpty()) id = h.cookie(ShopState.FUSER_COOKIE);
        if (id == null || id.isEmpty()) return null;
        return ShopServer.state.cart(id);
    }

    /** "1 234.50" (grouping with spaces, as Utils.formatDouble writes it) -> 1234.5 */
    static double parseQuantity(String s) {
        if (s == null) return Double.NaN;
        String clean = s.replaceAll("[^0-9.,\\-]", "").replace(',', '.');
        try {
            return Double.parseDouble(clean);
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }

    private static String fmtQty(double q, ShopData.Offer o) {
        return CatalogApi.plain(q) + " " + (o.measure == null ? "шт" : o.measure);
    }

    /** Applies one cart action and returns its action_message entry. */
    static JsonObject apply(ShopState.Cart cart, String action, String id, String quantity) {
        if (action == null || id == null) return message("error", "Не указано действие или товар");
        Line l = resolve(id);
        if (l == null) return message("error", "Товар " + id + " не найден");
        if (l.sku == null && !l.offer.skus.isEmpty()) return message("error", "Выберите вариант товара «" + l.offer.name + "»");
        Double cur = cart.lines.get(l.key);
        double have = cur == null ? 0 : cur;
        double q = parseQuantity(quantity);
        double wanted;
        switch (action) {
            case "plus":
                if (Double.isNaN(q) || q <= 0) q = l.offer.step;
                wanted = have + q;
                break;
            case "minus":
                if (Double.isNaN(q) || q <= 0) q = l.offer.step;
                wanted = have - q;
                break;
            case "changeCount":
                if (Double.isNaN(q) || q < 0) return message("error", "Неверное количество: " + quantity);
                wanted = q;
                break;
            case "delete":
                wanted = 0;
                break;
            default:
                return message("error", "Неизвестное действие: " + action);
        }
        if (wanted > have && !l.available()) {
            return message("error", "Товара «" + l.offer.name + "» нет в наличии");
        }
        // quantities go in whole steps
        double step = l.offer.step > 0 ? l.offer.step : 1;
        wanted = ShopData.round2(Math.round(wanted / step) * step);
        JsonObject result = message("success", "");
        if (wanted > l.limit()) {
            wanted = ShopData.round2(Math.floor(l.limit() / step) * step);
            String text = "Можно заказать не более " + fmtQty(wanted, l.offer) + " товара «" + l.offer.name + "»";
            cart.lineMessages.put(l.key, text);
            result = message("error", text);
        }
        if (wanted <= 0) cart.lines.remove(l.key);
        else cart.lines.put(l.key, wanted);
        return result;
    }

    // ---- endpoints --------------------------------------------------------------------------

    /**
     * GET api.cart[?FuserId=] : the cart. POST with {"offer": {action, id, quantity}} : change it.
     * GET api.cart?[FuserId=&]orderId=N : put the lines of order N into the cart again.
     */
    static void cart(Http h) throws IOException {
        ShopState state = ShopServer.state;
        ShopState.Cart cart = requestCart(h);
        if (cart == null) cart = state.newCart();
        h.setCookie(ShopState.FUSER_COOKIE, cart.fuserId);
        int group = ShopServer.groupOf(h);
        JsonArray messages = new JsonArray();
        if (h.isPost()) {
            JsonObject body = h.bodyJson();
            JsonObject offer = body.has("offer") && body.get("offer").isJsonObject() ? body.getAsJsonObject("offer") : null;
            if (offer == null) {
                messages.add(message("error", "Нет данных о товаре"));
            } else {
                messages.add(apply(cart, str(offer, "action"), str(offer, "id"), str(offer, "quantity")));
            }
        } else if (h.q("orderId") != null) {
            ShopState.Order order = state.order(h.q("orderId"));
            if (order == null) {
                messages.add(message("error", "Заказ " + h.q("orderId") + " не найден"));
            } else {
                for (ShopState.OrderItem item : order.items) {
                    String key = item.skuId != null ? item.skuId : item.offerId;
                    JsonObject m = apply(cart, "plus", key, CatalogApi.plain(item.quantity));
                    if (!"success".equals(m.get("status").getAsString())) messages.add(m);
                }
                if (messages.size() == 0) messages.add(message("success", "Товары заказа №" + order.number + " добавлены в корзину"));
            }
        } else if (!h.isGet()) {
            ShopServer.methodNotAllowed(h);
            return;
        } else {
            messages.add(message("success", ""));
        }
        JsonObject out = cartJson(cart, group);
        out.add("action_message", messages);
        h.json(out);
    }

    /**
     * POST endpoints.checkPromo[?FuserId=] {"bonusCode": ".."} : check a code and apply it to the cart.
     * GET ...?[FuserId=&]clear=true : take it off again.
     * Without a cart (FuserId or FUSER_ID cookie) this is the app's older check: a known code answers
     * 200 with "percent" or "digit" and "minOrderAmount", an unknown one answers 404.
     */
    static void promo(Http h) throws IOException {
        ShopData d = ShopServer.data;
        ShopState.Cart cart = requestCart(h);
        int group = ShopServer.groupOf(h);
        JsonObject out = new JsonObject();
        JsonObject body = h.isPost() ? h.bodyJson() : new JsonObject();
        boolean clear = "true".equals(h.q("clear")) || (body.has("clear") && !body.get("clear").isJsonNull() && body.get("clear").getAsBoolean());
        if (clear) {
            if (cart != null && cart.promoCode != null) {
                out.addProperty("success", true);
                out.addProperty("message", "Промокод " + cart.promoCode + " отменён");
                cart.promoCode = null;
            } else {
                out.addProperty("success", false);
                out.addProperty("message", "Промокод не был применён");
            }
            h.json(out);
            return;
        }
        if (!h.isPost()) {
            ShopServer.methodNotAllowed(h);
            return;
        }
        String code = str(body, "bonusCode");
        ShopData.Promo p = d.promo(code);
        if (p == null) {
            out.addProperty("success", false);
            out.addProperty("message", code == null || code.trim().isEmpty() ? "Введите промокод" : "Промокод «" + code.trim() + "» не найден");
            h.json(cart == null ? 404 : 200, out);
            return;
        }
        if (p.percent != null) out.addProperty("percent", p.percent);
        if (p.digit != null) out.addProperty("digit", p.digit);
        out.addProperty("minOrderAmount", p.minOrderAmount);
        if (cart == null) {
            out.addProperty("success", true);
            out.addProperty("message", p.message);
            h.json(out);
            return;
        }
        cart.promoCode = p.code;
        Totals t = totals(cart, group);
        out.addProperty("success", t.promoApplied);
        out.addProperty("message", t.promoMessage);
        h.setCookie(ShopState.FUSER_COOKIE, cart.fuserId);
        h.json(out);
    }

    static String str(JsonObject o, String key) {
        if (o == null || !o.has(key) || o.get(key).isJsonNull()) return null;
        try {
            return o.get(key).getAsString();
        } catch (Exception e) {
            return o.get(key).toString();
        }
    }
}
