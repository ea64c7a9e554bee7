/*
 * Stand-in for the shop's web server, written for this project (not the shop's own code).
 * What the stand-in remembers while it runs: carts per FuserId, placed orders, issued SMS codes,
 * statistic events and chat messages. Users live in ShopData.users and are edited in place.
 * Everything is reset when the server is started again.
 */
package standin;

import com.google.gson.JsonObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class ShopState {

    static final String SESSION_COOKIE = "SHOPSESSID";
    static final String FUSER_COOKIE = "FUSER_ID";

    static final class Cart {
        final String fuserId;
        /** Quantity per line; the key is the SKU id, or the offer id for offers without SKUs. */
        final Map<String, Double> lines = new LinkedHashMap<>();
        /** Notes for single lines, shown once with the next answer. */
        final Map<String, String> lineMessages = new LinkedHashMap<>();
        String promoCode;

        Cart(String fuserId) {
            this.fuserId = fuserId;
        }
    }

    static final class OrderItem {
        String offerId;
        String skuId;
        String name;
        double quantity;
        double fullPrice;
        double price;
    }

    static final class Order {
        long number;
        String userId;
        long created;
        String status;
        String statusColor;
        boolean canceled;
        int deliveryId;
        int paymentId;
        String cityId;
        double goodsFull;
        double goodsPrice;
        double promoDiscount;
        double bonusPaid;
        double deliveryPrice;
        double total;
        double paid;
        String address;
        String comment;
        String email;
        String phone;
        String name;
        String trackingNumber;
        final List<OrderItem> items = new ArrayList<>();
        JsonObject request;
    }

    static final class SmsCode {
        String code;
        long expires;
        int attempts;
    }

    final Map<String, Cart> carts = new LinkedHashMap<>();
    final List<Order> orders = new ArrayList<>();
    final Map<String, SmsCode> smsCodes = new LinkedHashMap<>();
    final List<JsonObject> statisticEvents = new ArrayList<>();
    final List<String> statisticTokens = new ArrayList<>();
    final List<String[]> chat = new ArrayList<>();
    long nextFuserId = 70001;
    long nextOrderNumber;
    int nextUserId = 1000;

    ShopState(ShopData data) {
        this.nextOrderNumber = data.firstOrderNumber;
    }

    /** The cart for this FuserId; an unknown id gets an empty cart under that id. */
    Cart cart(String fuserId) {
        return carts.computeIfAbsent(fuserId, Cart::new);
    }

    Cart newCart() {
        String id = Long.toString(nextFuserId++);
        while (carts.containsKey(id)) id = Long.toString(nextFuserId++);
        return cart(id);
    }

    Order order(String number) {
        for (Order o : orders) if (Long.toString(o.number).equals(number)) return o;
        return null;
    }

    /** The hash the app keeps as the user's token: stable for a login and password. */
    static String userHash(ShopData.User u) {
        return md5(u.id + ":" + u.login + ":" + u.password + ":stand-in");
    }

    static String md5(String s) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] d = md.digest(s.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, d));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
