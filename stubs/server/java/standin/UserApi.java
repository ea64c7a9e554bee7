/*
 * Stand-in for the shop's web server, written for this project (not the shop's own code).
 * Users: log-in by login and password or by session (endpoints.auth), SMS codes
 * (endpoints.mobauth_url / mobauth_check_url), profile edits (endpoints.edit), the order history
 * (endpoints.orders) and the analytics sink (endpoints.statistic).
 * A log-in sets the session cookie SHOPSESSID; its value is the user's hash, which the app also
 * keeps as the user's token and sends back as cookie_md5hash.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.Map;

/**
 * Serves the user endpoints from the shared ShopServer.data users and ShopServer.state. Users are
 * matched by login or e-mail ignoring case, then by the last ten phone digits. Every successful
 * auth, SMS check or edit calls startSession, so the cookie holds userHash, which changes with id,
 * login or password. auth and orders try login with password, then cookie_md5hash, then the
 * session cookie; auth uses only the first of these that is present. SMS codes last ten minutes
 * per ten-digit phone and are dropped on success or on the third wrong try; an unknown phone gets
 * a new user with a ten-character password hashed from the phone and the clock.
 */
final class UserApi {

    private static final long SMS_LIFETIME_MS = 10 * 60 * 1000L;
    private static final SecureRandom RANDOM = new SecureRandom();

    private UserApi() {
    }

    static String digits(String s) {
        return s == null ? "" : s.replaceAll("\\D", "");
    }

    /** The last ten digits, so "+7 916 123-45-67", "89161234567" and "79161234567" agree. */
    static String phoneKey(String s) {
        String d = digits(s);
        return d.length() > 10 ? d.substring(d.length() - 10) : d;
    }

    static ShopData.User userByHash(String hash) {
        if (hash == null || hash.isEmpty()) return null;
        for (ShopData.User u : ShopServer.data.users) if (ShopState.userHash(u).equals(hash)) return u;
        return null;
    }

    /** A user by login, e-mail or phone number. */
    static ShopData.User userByLogin(String login) {
        if (login == null || login.trim().isEmpty()) return null;
        String l = login.trim();
        for (ShopData.User u : ShopServer.data.users) {
            if (l.equalsIgnoreCase(u.login) || l.equalsIgnoreCase(u.email)) return u;
        }
        String phone = phoneKey(l);
        if (phone.length() == 10) {
            for (ShopData.User u : ShopServer.data.users) if (phone.equals(phoneKey(u.mobile))) return u;
        }
        return null;
    }

    /** The LoginRes JSON the app reads; every primitive key goes into the app's login preferences. */
    static JsonObject loginRes(ShopData.User u) {
        ShopData.Group g = ShopServer.data.group(u.groupId);
        JsonObject j = new JsonObject();
        j.addProperty("email", CheckoutApi.nz(u.email));
        j.addProperty("userId", u.id);
        j.addProperty("userName", CheckoutApi.nz(u.name));
        j.addProperty("userLastName", CheckoutApi.nz(u.lastName));
        j.addProperty("userSecondName", CheckoutApi.nz(u.secondName));
        JsonArray groups = new JsonArray();
        JsonObject gj = new JsonObject();
        gj.addProperty("ID", u.groupId);
        gj.addProperty("NAME", g == null ? "" : g.name);
        groups.add(gj);
        j.add("userGroups", groups);
        j.addProperty("userMobile", u.mobile == null || u.mobile.isEmpty() ? "" : "+" + u.mobile);
        j.addProperty("userPersonalZip", CheckoutApi.nz(u.zip));
        j.addProperty("userPersonalState", CheckoutApi.nz(u.state));
        j.addProperty("userPersonalCity", CheckoutApi.nz(u.city));
        j.addProperty("userPersonalStreet", CheckoutApi.nz(u.street));
        j.addProperty("userBirthday", CheckoutApi.nz(u.birthday));
        j.addProperty("userDiscount", Integer.toString((int) Math.round(ShopServer.data.groupDiscount(u.groupId))));
        j.addProperty("userBonus", Integer.toString(u.bonus));
        for (Map.Entry<String, String> e : u.extra.entrySet()) j.addProperty(e.getKey(), e.getValue());
        j.addProperty("hash", ShopState.userHash(u));
        return j;
    }

    static void startSession(Http h, ShopData.User u) {
        h.setCookie(ShopState.SESSION_COOKIE, ShopState.userHash(u));
    }

    /**
     * POST endpoints.auth : {login, password} checks the password; {} or an empty body uses the session
     * cookie (after SMS or social sign-in); {cookie_md5hash} uses the hash. A failure answers an empty userId.
     */
    static void auth(Http h) throws IOException {
        if (!h.isPost()) {
            ShopServer.methodNotAllowed(h);
            return;
        }
        JsonObject body = h.bodyJson();
        String login = CartApi.str(body, "login");
        String password = CartApi.str(body, "password");
        ShopData.User u;
        String error;
        if (login != null && !login.isEmpty() && password != null && !password.isEmpty()) {
            u = userByLogin(login);
            if (u != null && !password.equals(u.password)) u = null;
            error = "Неверный логин или пароль";
        } else if (CartApi.str(body, "cookie_md5hash") != null) {
            u = userByHash(CartApi.str(body, "cookie_md5hash"));
            error = "Сессия устарела, войдите снова";
        } else {
            u = ShopServer.sessionUser(h);
            error = "Вход не выполнен";
        }
        if (u == null) {
            JsonObject out = new JsonObject();
            out.addProperty("userId", "");
            out.addProperty("error", error);
            h.json(out);
            return;
        }
        startSession(h, u);
        h.json(loginRes(u));
    }

    /** POST endpoints.mobauth_url {"phone"} : issues a 4-digit code (no SMS is sent; the answer names it). */
    static void smsSend(Http h) throws IOException {
        if (!h.isPost()) {
            ShopServer.methodNotAllowed(h);
            return;
        }
        JsonObject out = loginResponse();
        String phone = phoneKey(CartApi.str(h.bodyJson(), "phone"));
        if (phone.length() != 10) {
            out.addProperty("error", "Неверный номер телефона");
            h.json(out);
            return;
        }
        ShopState.SmsCode c = new ShopState.SmsCode();
        c.code = String.format("%04d", RANDOM.nextInt(10000));
        c.expires = System.currentTimeMillis() + SMS_LIFETIME_MS;
        ShopServer.state.smsCodes.put(phone, c);
        out.addProperty("message", "Код отправлен на +7" + phone + ". Стенд: SMS не отправляются, код " + c.code);
        h.json(out);
    }

    /**
     * POST endpoints.mobauth_check_url {"phone", "code"} : checks the code; the phone's user (a new one
     * if the phone is unknown) gets a session, and the answer carries its login and password.
     */
    static void smsCheck(Http h) throws IOException {
        if (!h.isPost()) {
            ShopServer.methodNotAllowed(h);
            return;
        }
        JsonObject body = h.bodyJson();
        JsonObject out = loginResponse();
        String phone = phoneKey(CartApi.str(body, "phone"));
        String code = digits(CartApi.str(body, "code"));
        ShopState.SmsCode c = ShopServer.state.smsCodes.get(phone);
        if (c == null || c.expires < System.currentTimeMillis()) {
            out.addProperty("error", "Код не запрашивался или устарел, запросите новый");
            h.json(out);
            return;
        }
        if (!c.code.equals(code)) {
            c.attempts++;
            if (c.attempts >= 3) ShopServer.state.smsCodes.remove(phone);
            out.addProperty("error", "Неверный код");
            h.json(out);
            return;
        }
        ShopServer.state.smsCodes.remove(phone);
        ShopData.User u = userByLogin(phone);
        if (u == null) {
            u = new ShopData.User();
            u.id = Integer.toString(ShopServer.state.nextUserId++);
            u.login = "7" + phone;
            u.password = ShopState.md5(phone + System.nanoTime()).substring(0, 10);
            u.mobile = "7" + phone;
            u.email = "";
            u.name = "";
            ShopServer.data.users.add(u);
        }
        startSession(h, u);
        out.addProperty("message", "Вход выполнен");
        out.addProperty("login", u.login);
        out.addProperty("password", u.password);
        h.json(out);
    }

    private static JsonObject loginResponse() {
        JsonObject j = new JsonObject();
        j.addProperty("message", "");
        j.addProperty("error", "");
        j.addProperty("login", "");
        j.addProperty("password", "");
        return j;
    }

    /**
     * POST endpoints.edit (SaveUser JSON plus "new<Field>" custom fields) : the session user, or the
     * user of login and password, gets the non-empty values; a new password needs its confirmation.
     */
    static void edit(Http h) throws IOException {
        if (!h.isPost()) {
            ShopServer.methodNotAllowed(h);
            return;
        }
        JsonObject body = h.bodyJson();
        ShopData.User u = ShopServer.sessionUser(h);
        if (u == null) {
            ShopData.User byLogin = userByLogin(CartApi.str(body, "login"));
            if (byLogin != null && byLogin.password.equals(CartApi.str(body, "password"))) u = byLogin;
        }
        JsonObject out = new JsonObject();
        if (u == null) {
            out.addProperty("success", false);
            out.addProperty("message", "Требуется вход");
            h.json(403, out);
            return;
        }
        String newPassword = CheckoutApi.nz(CartApi.str(body, "newUserPassword"));
        String confirm = CheckoutApi.nz(CartApi.str(body, "newUserConfirmPassword"));
        if (!newPassword.isEmpty() && !newPassword.equals(confirm)) {
            out.addProperty("success", false);
            out.addProperty("message", "Пароли не совпадают");
            h.json(400, out);
            return;
        }
        int changed = 0;
        for (String key : body.keySet()) {
            JsonElement v = body.get(key);
            if (!key.startsWith("new") || key.length() < 4 || !v.isJsonPrimitive()) continue;
            String value = v.getAsString().trim();
            if (value.isEmpty() || key.equals("newUserConfirmPassword")) continue;
            changed++;
            switch (key) {
                case "newUserName": u.name = value; break;
                case "newUserLastName": u.lastName = value; break;
                case "newUserSecondName": u.secondName = value; break;
                case "newUserMobile": u.mobile = digits(value); break;
                case "newUserPersonalZip": u.zip = value; break;
                case "newUserPersonalState": u.state = value; break;
                case "newUserPersonalCity": u.city = value; break;
                case "newUserPersonalStreet": u.street = value; break;
                case "newUserBirthday": u.birthday = value; break;
                case "newUserPassword": u.password = value; break;
                default:
                    // a custom profile field: "newUserCompany" is kept as "userCompany"
                    String name = key.substring(3);
                    u.extra.put(Character.toLowerCase(name.charAt(0)) + name.substring(1), value);
            }
        }
        // the password may have changed, and with it the hash: renew the session
        startSession(h, u);
        out.addProperty("success", true);
        out.addProperty("message", changed == 0 ? "Нет изменений" : "Изменения сохранены");
        out.addProperty("hash", ShopState.userHash(u));
        h.json(out);
    }

    /** POST endpoints.orders {login, password, cookie_md5hash} : the user's orders, oldest first. */
    static void orders(Http h) throws IOException {
        if (!h.isPost()) {
            ShopServer.methodNotAllowed(h);
            return;
        }
        JsonObject body = h.bodyJson();
        ShopData.User u = null;
        String login = CartApi.str(body, "login");
        String password = CartApi.str(body, "password");
        if (login != null && password != null) {
            ShopData.User byLogin = userByLogin(login);
            if (byLogin != null && byLogin.password.equals(password)) u = byLogin;
        }
        if (u == null) u = userByHash(CartApi.str(body, "cookie_md5hash"));
        if (u == null) u = ShopServer.sessionUser(h);
        if (u == null) {
            h.json(401, CatalogApi.error("Требуется вход"));
            return;
        }
        ShopData d = ShopServer.data;
        JsonArray out = new JsonArray();
        for (ShopState.Order o : ShopServer.state.orders) {
            if (!u.id.equals(o.userId)) continue;
            JsonObject j = new JsonObject();
            j.addProperty("ID", Long.toString(o.number));
            j.addProperty("ORDER_STATUS", o.status);
            j.addProperty("DELIVERY_ID", Integer.toString(o.deliveryId));
            j.addProperty("DATE_INSERT", CheckoutApi.historyDate(o.created));
            j.addProperty("TRACKING_NUMBER", CheckoutApi.nz(o.trackingNumber));
            j.addProperty("PRICE_DELIVERY", o.deliveryPrice);
            j.addProperty("SUM_PAID", o.paid);
            j.addProperty("FINAL_AMOUNT", ShopData.round2(o.total - o.paid));
            j.addProperty("PRICE", o.total);
            j.addProperty("USER_DESCRIPTION", CheckoutApi.nz(o.comment));
            j.addProperty("DELIVERY_ADDRESS", CheckoutApi.nz(o.address));
            JsonArray items = new JsonArray();
            for (ShopState.OrderItem i : o.items) {
                JsonObject ij = new JsonObject();
                ij.addProperty("PRODUCT_ID", CheckoutApi.parseInt(i.offerId));
                ij.addProperty("PRODUCT_SKU_ID", i.skuId == null ? i.offerId : i.skuId);
                ij.addProperty("ORDER_ID", Long.toString(o.number));
                ij.addProperty("NAME", i.name);
                ij.addProperty("DISCOUNT_PRICE", CatalogApi.plain(ShopData.round2(i.fullPrice - i.price)));
                ij.addProperty("PRICE", CatalogApi.plain(i.fullPrice));
                ij.addProperty("QUANTITY", CatalogApi.plain(i.quantity));
                items.add(ij);
            }
            j.add("ORDER_ITEMS", items);
            j.addProperty("CANCELED", o.canceled ? "Y" : "N");
            j.addProperty("STATUS_COLOR", o.statusColor);
            out.add(j);
        }
        h.json(out);
    }

    /** POST endpoints.statistic {"token", "events": [...]} : keeps the events it is sent. */
    static void statistic(Http h) throws IOException {
        if (!h.isPost()) {
            ShopServer.methodNotAllowed(h);
            return;
        }
        JsonObject body = h.bodyJson();
        if (!body.has("events") || !body.get("events").isJsonArray()) {
            h.json(400, CatalogApi.error("events must be a list"));
            return;
        }
        ShopState state = ShopServer.state;
        String token = CartApi.str(body, "token");
        if (token != null && !state.statisticTokens.contains(token)) state.statisticTokens.add(token);
        int received = 0;
        for (JsonElement e : body.getAsJsonArray("events")) {
            if (!e.isJsonObject()) continue;
            JsonObject ev = e.getAsJsonObject().deepCopy();
            ev.addProperty("token", token);
            state.statisticEvents.add(ev);
            received++;
        }
        JsonObject out = new JsonObject();
        out.addProperty("success", true);
        out.addProperty("received", received);
        out.addProperty("total", state.statisticEvents.size());
        h.json(out);
    }
}
