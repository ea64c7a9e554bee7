/*
 * Stand-in for the shop's web server, written for this project (not the shop's own code).
 * Plain stand-in HTML for the pages the app opens in web views or a browser: the site's front
 * page and offer pages, order success / fail / pay (and the checkout web view's result page),
 * chat, WhatsApp, register, forgot password, site login, social sign-in and its success page
 * (which sets the session cookie), delivery and payment info, and the policy.
 */
package standin;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.Map;

final class Pages {

    private Pages() {
    }

    static String esc(String s) {
        if (s == null) return "";
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String shopName() {
        return CartApi.str(ShopServer.data.market, "name");
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html><html lang=\"ru\"><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
                + "<title>" + esc(title) + " — " + esc(shopName()) + "</title>"
                + "<style>body{font-family:sans-serif;margin:16px;color:#212121}h1{font-size:20px}"
                + "table{border-collapse:collapse}td,th{border:1px solid #ccc;padding:4px 8px;text-align:left}"
                + "input,button,textarea{font-size:16px;margin:4px 0;padding:6px}.note{color:#757575;font-size:13px}</style>"
                + "</head><body><h1>" + esc(title) + "</h1>" + body
                + "<p class=\"note\">Стенд сайта магазина «" + esc(shopName()) + "» для проверки приложения.</p></body></html>";
    }

    private static String money(double v) {
        return CatalogApi.plain(v) + " ₽";
    }

    static void handle(Http h) throws IOException {
        String p = h.path;
        switch (p) {
            case "/":
                front(h);
                break;
            case "/site/product":
                product(h);
                break;
            case "/site/order/success":
                orderResult(h, true);
                break;
            case "/site/order/fail":
                orderResult(h, false);
                break;
            case "/site/order/done":
                orderDone(h);
                break;
            case "/site/order/pay":
                pay(h);
                break;
            case "/site/chat":
                chat(h);
                break;
            case "/site/whatsapp":
                h.html(page("WhatsApp", "<p>Напишите нам в WhatsApp: <b>" + esc(CartApi.str(ShopServer.data.market, "phone"))
                        + "</b></p>"));
                break;
            case "/site/register":
                register(h);
                break;
            case "/site/forgot":
                forgot(h);
                break;
            case "/site/login":
                login(h);
                break;
            case "/site/social":
                social(h);
                break;
            case "/site/social/success":
                socialSuccess(h);
                break;
            case "/site/info/delivery":
                deliveryInfo(h);
                break;
            case "/site/info/payment":
                paymentInfo(h);
                break;
            case "/site/policy":
                h.html(page("Политика обработки персональных данных",
                        "<p>" + esc(shopName()) + " обрабатывает имя, телефон, e-mail и адрес покупателя только для выполнения заказа.</p>"
                                + "<p>Вопросы: " + esc(CartApi.str(ShopServer.data.market, "email")) + "</p>"));
                break;
            default:
                h.notFound();
        }
    }

    private static void front(Http h) throws IOException {
        ShopData d = ShopServer.data;
        StringBuilder b = new StringBuilder("<p>" + esc(CartApi.str(d.market, "info")) + "</p><ul>");
        for (ShopData.Category c : d.categories) {
            if (c.parentId != 0) continue;
            b.append("<li>").append(esc(c.name)).append(" (").append(d.offersInCategory(c.id).size()).append(")</li>");
        }
        b.append("</ul><p>Телефон: ").append(esc(CartApi.str(d.market, "phone"))).append("</p>");
        h.html(page(shopName(), b.toString()));
    }

    private static void product(Http h) throws IOException {
        ShopData d = ShopServer.data;
        ShopData.Offer o = d.offer(h.q("id", ""));
        if (o == null) {
            h.notFound();
            return;
        }
        int group = ShopServer.groupOf(h);
        h.html(page(o.name, "<img src=\"" + Images.offer(o, 1) + "\" width=\"200\" height=\"200\" alt=\"\">"
                + "<p>Цена: <b>" + money(d.price(o, null, group)) + "</b></p>" + (o.description == null ? "" : o.description)
                + "<p>" + (o.isAvailable() ? "В наличии: " + CatalogApi.plain(o.totalStock()) + " " + esc(o.measure) : "Нет в наличии") + "</p>"));
    }

    private static String orderTable(ShopState.Order o) {
        StringBuilder b = new StringBuilder("<table><tr><th>Товар</th><th>Кол-во</th><th>Цена</th></tr>");
        for (ShopState.OrderItem i : o.items) {
            b.append("<tr><td>").append(esc(i.name)).append("</td><td>").append(CatalogApi.plain(i.quantity))
                    .append("</td><td>").append(money(i.price)).append("</td></tr>");
        }
        b.append("</table><p>Товары: ").append(money(o.goodsPrice));
        if (o.promoDiscount > 0) b.append("<br>Промокод: −").append(money(o.promoDiscount));
        if (o.bonusPaid > 0) b.append("<br>Бонусы: −").append(money(o.bonusPaid));
        b.append("<br>Доставка: ").append(money(o.deliveryPrice)).append("<br><b>Итого: ").append(money(o.total))
                .append("</b><br>Оплачено: ").append(money(o.paid)).append("</p>");
        return b.toString();
    }

    /** orderSuccess + "&order_num=N" (POSTed order JSON) and orderFail. */
    private static void orderResult(Http h, boolean success) throws IOException {
        ShopState.Order o = ShopServer.state.order(h.q("order_num", ""));
        JsonObject posted = h.isPost() ? h.bodyJson() : new JsonObject();
        if (!success) {
            String number = h.q("order_num", CheckoutApi.nz(CartApi.str(posted, "orderNumber")));
            String error = h.q("error", "");
            h.html(page("Заказ не оформлен", "<p>Не удалось оформить заказ" + (number.isEmpty() ? "" : " №" + esc(number)) + ".</p>"
                    + (error.isEmpty() ? "" : "<p>" + esc(error) + "</p>") + "<p>Попробуйте ещё раз или позвоните нам: "
                    + esc(CartApi.str(ShopServer.data.market, "phone")) + "</p>"));
            return;
        }
        if (o == null) {
            h.html(page("Заказ не найден", "<p>Заказа №" + esc(h.q("order_num", "")) + " нет.</p>"));
            return;
        }
        String delivery = CheckoutApi.nz(CartApi.str(posted, "delivery"));
        String date = CheckoutApi.nz(CartApi.str(posted, "deliveryDate"));
        String time = CheckoutApi.nz(CartApi.str(posted, "deliveryTime"));
        h.html(page("Заказ №" + o.number + " принят", "<p>Спасибо! Мы свяжемся с вами для подтверждения.</p>"
                + (delivery.isEmpty() ? "" : "<p>Доставка: " + esc(delivery) + (date.isEmpty() ? "" : ", " + esc(date))
                + (time.isEmpty() ? "" : " " + esc(time)) + "</p>")
                + orderTable(o)));
    }

    /** Where the checkout web view lands after POSTing an order: the URL holds "?ORDER_ID=N". */
    private static void orderDone(Http h) throws IOException {
        ShopState.Order o = ShopServer.state.order(h.q("ORDER_ID", ""));
        if (o == null) {
            h.notFound();
            return;
        }
        h.html(page("Заказ №" + o.number + " принят", orderTable(o)));
    }

    /** orderPay + "&order_num=N": a stand-in payment form; POSTing it marks the order paid. */
    private static void pay(Http h) throws IOException {
        ShopState.Order o = ShopServer.state.order(h.q("order_num", ""));
        if (o == null) {
            h.html(page("Оплата", "<p>Заказ №" + esc(h.q("order_num", "")) + " не найден.</p>"));
            return;
        }
        // Posting this form with action=pay makes the stub mark the order fully paid at once: it
        // sets paid to total and the status to paid without reading the card field or charging
        // anything, unlike a real payment page, which takes the payment before it confirms.
        if (h.isPost() && "pay".equals(h.form().get("action"))) {
            o.paid = o.total;
            o.status = "Оплачен";
            o.statusColor = "#81c784";
            h.html(page("Оплата прошла", "<p>Заказ №" + o.number + " оплачен: " + money(o.paid) + ".</p>"));
            return;
        }
        double due = ShopData.round2(o.total - o.paid);
        if (due <= 0) {
            h.html(page("Оплата", "<p>Заказ №" + o.number + " уже оплачен.</p>"));
            return;
        }
        h.html(page("Оплата заказа №" + o.number, "<p>К оплате: <b>" + money(due) + "</b></p>"
                + "<form method=\"post\" action=\"" + ShopServer.url("site/order/pay?source=app&order_num=" + o.number) + "\">"
                + "<p>Номер карты<br><input name=\"card\" value=\"4111 1111 1111 1111\"></p>"
                + "<input type=\"hidden\" name=\"action\" value=\"pay\"><button type=\"submit\">Оплатить</button></form>"
                + "<p class=\"note\">Стенд платёжной страницы: деньги не списываются.</p>"));
    }

    private static void chat(Http h) throws IOException {
        ShopState state = ShopServer.state;
        if (h.isPost()) {
            String text = h.form().getOrDefault("text", "").trim();
            if (!text.isEmpty()) {
                state.chat.add(new String[]{"Вы", text});
                state.chat.add(new String[]{"Магазин", "Спасибо, сообщение получено («" + text + "»). Оператор ответит в рабочее время."});
            }
        }
        StringBuilder b = new StringBuilder();
        if (state.chat.isEmpty()) b.append("<p>Здравствуйте! Задайте вопрос о заказе или товаре.</p>");
        int from = Math.max(0, state.chat.size() - 20);
        for (String[] m : state.chat.subList(from, state.chat.size())) {
            b.append("<p><b>").append(esc(m[0])).append(":</b> ").append(esc(m[1])).append("</p>");
        }
        b.append("<form method=\"post\" action=\"").append(ShopServer.url("site/chat")).append("\">")
                .append("<textarea name=\"text\" rows=\"3\" cols=\"30\"></textarea><br><button type=\"submit\">Отправить</button></form>");
        h.html(page("Чат с магазином", b.toString()));
    }

    private static void register(Http h) throws IOException {
        ShopData d = ShopServer.data;
        if (h.isPost()) {
            Map<String, String> f = h.form();
            String email = f.getOrDefault("email", "").trim();
            String password = f.getOrDefault("password", "");
            String name = f.getOrDefault("name", "").trim();
            String error = null;
            if (!email.contains("@")) error = "Укажите e-mail";
            else if (password.length() < 6) error = "Пароль — не короче 6 знаков";
            else if (UserApi.userByLogin(email) != null) error = "Этот e-mail уже зарегистрирован";
            if (error == null) {
                ShopData.User u = new ShopData.User();
                u.id = Integer.toString(ShopServer.state.nextUserId++);
                u.login = email;
                u.email = email;
                u.password = password;
                u.name = name;
                d.users.add(u);
                UserApi.startSession(h, u);
                h.html(page("Регистрация выполнена", "<p>" + esc(name.isEmpty() ? email : name)
                        + ", вы зарегистрированы. Войдите в приложении с логином " + esc(email) + ".</p>"));
                return;
            }
            h.html(page("Регистрация", "<p style=\"color:#d32f2f\">" + esc(error) + "</p>" + registerForm(email, name)));
            return;
        }
        h.html(page("Регистрация", registerForm("", "")));
    }

    private static String registerForm(String email, String name) {
        return "<form method=\"post\" action=\"" + ShopServer.url("site/register") + "\">"
                + "<p>Имя<br><input name=\"name\" value=\"" + esc(name) + "\"></p>"
                + "<p>E-mail<br><input name=\"email\" type=\"email\" value=\"" + esc(email) + "\"></p>"
                + "<p>Пароль<br><input name=\"password\" type=\"password\"></p>"
                + "<button type=\"submit\">Зарегистрироваться</button></form>";
    }

    private static void forgot(Http h) throws IOException {
        if (h.isPost()) {
            String email = h.form().getOrDefault("email", "").trim();
            ShopData.User u = UserApi.userByLogin(email);
            String text = u == null
                    ? "Пользователь с адресом " + esc(email) + " не найден."
                    : "Ссылка для смены пароля отправлена на " + esc(mask(u.email)) + " (стенд: письма не отправляются).";
            h.html(page("Восстановление пароля", "<p>" + text + "</p>"));
            return;
        }
        h.html(page("Восстановление пароля", "<form method=\"post\" action=\"" + ShopServer.url("site/forgot") + "\">"
                + "<p>E-mail<br><input name=\"email\" type=\"email\"></p><button type=\"submit\">Восстановить</button></form>"));
    }

    private static String mask(String email) {
        if (email == null || !email.contains("@")) return "";
        int at = email.indexOf('@');
        return email.charAt(0) + "***" + email.substring(at);
    }

    private static void login(Http h) throws IOException {
        ShopData.User u = ShopServer.sessionUser(h);
        String error = "";
        if (h.isPost()) {
            Map<String, String> f = h.form();
            ShopData.User byLogin = UserApi.userByLogin(f.get("login"));
            if (byLogin != null && byLogin.password.equals(f.get("password"))) {
                u = byLogin;
                UserApi.startSession(h, u);
            } else {
                error = "<p style=\"color:#d32f2f\">Неверный логин или пароль</p>";
            }
        }
        if (u != null) {
            int orders = 0;
            for (ShopState.Order o : ShopServer.state.orders) if (u.id.equals(o.userId)) orders++;
            h.html(page("Личный кабинет", "<p>Вы вошли как " + esc((CheckoutApi.nz(u.name) + " " + CheckoutApi.nz(u.lastName)).trim())
                    + " (" + esc(u.login) + ").</p><p>Заказов: " + orders + ", бонусов: " + u.bonus + "</p>"));
            return;
        }
        h.html(page("Вход на сайт", error + "<form method=\"post\" action=\"" + ShopServer.url("site/login") + "\">"
                + "<p>Логин<br><input name=\"login\"></p><p>Пароль<br><input name=\"password\" type=\"password\"></p>"
                + "<button type=\"submit\">Войти</button></form>"));
    }

    /** api.socserv: a stand-in sign-in provider that offers the shop's users. */
    private static void social(Http h) throws IOException {
        StringBuilder b = new StringBuilder("<p>Выберите аккаунт Демо-ID:</p><ul>");
        for (ShopData.User u : ShopServer.data.users) {
            if (u.email == null || u.email.isEmpty()) continue;
            b.append("<li><a href=\"").append(ShopServer.secureUrl("site/social/success?user=" + u.id)).append("\">")
                    .append(esc((CheckoutApi.nz(u.name) + " " + CheckoutApi.nz(u.lastName)).trim())).append(" — ")
                    .append(esc(u.email)).append("</a></li>");
        }
        b.append("</ul>");
        h.html(page("Вход через Демо-ID", b.toString()));
    }

    /** api.socservSuccess: signs the chosen user in by setting the session cookie. */
    private static void socialSuccess(Http h) throws IOException {
        ShopData.User u = ShopServer.data.userById(h.q("user", ""));
        if (u == null) {
            h.html(page("Вход не выполнен", "<p>Аккаунт не найден.</p>"));
            return;
        }
        // The stub signs the chosen user in from the user id in the URL alone, with no password or
        // provider check, unlike a real social sign-in provider, which authenticates the account
        // before it reports success.
        UserApi.startSession(h, u);
        h.html(page("Вход выполнен", "<p>Здравствуйте, " + esc(u.name) + "! Возвращаемся в приложение…</p>"));
    }

    private static void deliveryInfo(Http h) throws IOException {
        ShopData d = ShopServer.data;
        StringBuilder b = new StringBuilder("<table><tr><th>Город</th>");
        for (ShopData.Delivery dl : d.deliveries) b.append("<th>").append(esc(dl.name)).append("</th>");
        b.append("</tr>");
        for (ShopData.City c : d.cities) {
            b.append("<tr><td>").append(esc(c.name)).append("</td>");
            for (ShopData.Delivery dl : d.deliveries) {
                Double price = CheckoutApi.deliveryPrice(dl, c, 0);
                b.append("<td>");
                if (price == null) b.append("—");
                else {
                    b.append(money(price));
                    if ("courier".equals(dl.kind) && c.courierFreeFrom != null) {
                        b.append(", бесплатно от ").append(money(c.courierFreeFrom));
                    }
                }
                b.append("</td>");
            }
            b.append("</tr>");
        }
        b.append("</table>");
        for (ShopData.Delivery dl : d.deliveries) {
            b.append("<p><b>").append(esc(dl.name)).append("</b> (").append(esc(dl.period)).append("): ")
                    .append(esc(dl.description)).append("</p>");
        }
        h.html(page("Доставка", b.toString()));
    }

    private static void paymentInfo(Http h) throws IOException {
        ShopData d = ShopServer.data;
        StringBuilder b = new StringBuilder("<ul>");
        for (ShopData.Payment p : d.payments) {
            b.append("<li><b>").append(esc(p.name)).append("</b>").append(p.online ? " (онлайн)" : "").append(": ")
                    .append(esc(p.description)).append("</li>");
        }
        b.append("</ul>");
        h.html(page("Оплата", b.toString()));
    }
}
