/*
 * Stand-in for the shop's web server, written for this project (not the shop's own code).
 * SQL text answers, one ";"-terminated statement per line, which the app runs into its own
 * database (com_ib_db): news and articles (endpoints.news / endpoints.articles, InsertService,
 * tables News and Article) and the legacy catalogue dump (endpoints.db + userGroupId, the
 * CheckCartService import of the non-API mode, into shop, slider, categories, products,
 * OfferCategory, delivery, payments and Bonuses; prices follow the user group).
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Builds plain-text SQL from ShopServer.data, using lit and num for values. news writes one INSERT
 * per item, with pubdate set to 10:00 local time today minus daysAgo days. legacyDb collects
 * INSERTs for the shop row, banner slides, categories, offers, offer-category links, deliveries,
 * payments and bonus rules, and joins them with newlines; a missing or non-numeric userGroupId
 * means group 1. Slide ids count from 1 in home-block order, with one row per matching banner each
 * time a block lists it. Delivery prices are for the default city, and old_price is NULL unless
 * the full price exceeds the price.
 */
final class SqlApi {

    private SqlApi() {
    }

    /** A SQL string literal on one line: quotes doubled, line breaks made spaces. */
    static String lit(String s) {
        if (s == null) return "NULL";
        return "'" + s.replace("\r", " ").replace("\n", " ").replace("'", "''") + "'";
    }

    static String num(double v) {
        return CatalogApi.plain(v);
    }

    /** GET (or POST) endpoints.news / endpoints.articles : INSERTs for the News or Article table. */
    static void news(Http h, boolean articles) throws IOException {
        ShopData d = ShopServer.data;
        String table = articles ? "Article" : "News";
        List<ShopData.NewsItem> items = articles ? d.articles : d.news;
        Calendar day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, 10);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        StringBuilder sql = new StringBuilder();
        for (ShopData.NewsItem n : items) {
            Calendar c = (Calendar) day.clone();
            c.add(Calendar.DAY_OF_MONTH, -n.daysAgo);
            // pubdate is epoch milliseconds, the way the app stores java.util.Date columns
            sql.append("INSERT INTO ").append(table)
                    .append(" (guid, title, description, content, image, pubdate, linked, linkedType) VALUES (")
                    .append(n.guid).append(", ")
                    .append(lit(n.title)).append(", ")
                    .append(lit(n.description)).append(", ")
                    .append(lit(n.content)).append(", ")
                    .append(lit(Images.news(n.guid, articles))).append(", ")
                    .append(c.getTimeInMillis()).append(", ")
                    .append(lit(n.linked == null ? "" : n.linked)).append(", ")
                    .append(lit(n.linkedType == null ? "" : n.linkedType)).append(");\n");
        }
        h.text(200, "text/plain; charset=utf-8", sql.toString());
    }

    /** GET endpoints.db + userGroupId : the whole catalogue as INSERT statements, priced for the group. */
    static void legacyDb(Http h) throws IOException {
        ShopData d = ShopServer.data;
        int group = 1;
        try {
            String g = h.q("userGroupId");
            if (g != null && !g.isEmpty()) group = Integer.parseInt(g.trim());
        } catch (NumberFormatException ignored) {
            // an unknown group gets the ordinary prices
        }
        List<String> out = new ArrayList<>();
        JsonObject m = d.market;
        out.add("INSERT INTO shop (name, url, email, phone, delivery, info, coordinates) VALUES ("
                + lit(CartApi.str(m, "name")) + ", " + lit(ShopServer.BASE) + ", " + lit(CartApi.str(m, "email")) + ", "
                + lit(CartApi.str(m, "phone")) + ", " + lit(CartApi.str(m, "delivery")) + ", "
                + lit(CartApi.str(m, "info")) + ", " + lit(CartApi.str(m, "coordinates")) + ");");
        int slide = 0;
        for (ShopData.HomeBlock b : d.home) {
            if (!"banner".equals(b.displayType)) continue;
            for (String key : b.banners) {
                for (ShopData.Banner bn : d.banners) {
                    if (!bn.key.equals(key)) continue;
                    String link = "query".equals(bn.linkType) ? ShopServer.url("api/offers?" + bn.query) : bn.linkValue;
                    out.add("INSERT INTO slider (id, slideImg, slideType, slideLink) VALUES (" + (++slide) + ", "
                            + lit(Images.banner(bn.key)) + ", " + lit(bn.linkType) + ", " + lit(link) + ");");
                }
            }
        }
        for (ShopData.Category c : d.categories) {
            out.add("INSERT INTO categories (id, parent_id, name, image, sorting, productCnt) VALUES (" + c.id + ", "
                    + c.parentId + ", " + lit(c.name) + ", " + lit(Images.category(c.id)) + ", " + c.sorting + ", "
                    + d.offersInCategory(c.id).size() + ");");
        }
        for (ShopData.Offer o : d.offers) {
            JsonObject j = CatalogApi.offerJson(o, group, null, false);
            double price = d.price(o, null, group);
            double full = d.fullPrice(o, null, group);
            JsonObject options = new JsonObject();
            options.add("options", j.get("options"));
            StringBuilder rec = new StringBuilder();
            for (String r : o.related) rec.append(rec.length() > 0 ? "," : "").append(r);
            out.add("INSERT INTO products (id, available, url, price, old_price, ar_price, currency_id, category_id, image, "
                    + "delivery, name, vendor, details, sales_notes, rec, discountPercentage, images, options, "
                    + "goods_min_quantity, goods_step_quantity, recommended_ids, sorting, showcase_blocks, productStatus, "
                    + "measure, available_count, track_availability) VALUES ("
                    + lit(o.id) + ", " + (o.isAvailable() ? 1 : 0) + ", " + lit(j.get("url").getAsString()) + ", "
                    + num(price) + ", " + (full > price ? lit(num(full)) : "NULL") + ", "
                    + lit(Http.GSON.toJson(j.get("arPrice"))) + ", " + lit(d.currency) + ", " + o.categoryId + ", "
                    + lit(Images.offer(o, 1)) + ", 1, " + lit(o.name) + ", " + lit(o.vendor) + ", " + lit(o.description) + ", "
                    + lit(o.salesNotes) + ", " + lit(o.rec ? "Y" : "N") + ", " + d.discountPercent(o, group) + ", "
                    + lit(j.get("images").getAsString()) + ", " + lit(Http.GSON.toJson(options)) + ", "
                    + num(o.step) + ", " + num(o.step) + ", " + lit(rec.toString()) + ", " + o.sorting + ", "
                    + (j.has("showcase_blocks") ? lit(Http.GSON.toJson(j.get("showcase_blocks"))) : "NULL") + ", "
                    + (j.has("productStatus") ? lit(j.get("productStatus").getAsString()) : "NULL") + ", "
                    + lit(o.measure) + ", " + num(o.totalStock()) + ", 1);");
        }
        for (ShopData.Offer o : d.offers) {
            out.add("INSERT INTO OfferCategory (offerId, categoryId) VALUES (" + lit(o.id) + ", " + o.categoryId + ");");
        }
        ShopData.City home = d.defaultCity();
        for (ShopData.Delivery dl : d.deliveries) {
            Double price = CheckoutApi.deliveryPrice(dl, home, 0);
            String free = "courier".equals(dl.kind) && home.courierFreeFrom != null ? num(home.courierFreeFrom) : "";
            out.add("INSERT INTO delivery (id, deliveryName, deliveryPrice, deliveryFree, deliverySale, deliveryDistancePrice, "
                    + "deliveryDistanceMax, deliveryDiscount, deliveryOptions, needs_address) VALUES (" + dl.id + ", "
                    + lit(dl.name) + ", " + lit(price == null ? "" : num(price)) + ", " + lit(free) + ", '', '', '', '', "
                    + lit(SettingsJson.deliveryOptions(dl, home).toString()) + ", " + (dl.needsAddress ? 1 : 0) + ");");
        }
        for (ShopData.Payment p : d.payments) {
            out.add("INSERT INTO payments (payments_id, payments_name, payments_online, payments_free, description) VALUES ("
                    + lit(Integer.toString(p.id)) + ", " + lit(p.name) + ", " + lit(p.online ? "checked" : "") + ", '', "
                    + lit(p.description) + ");");
        }
        JsonArray bonuses = d.bonuses;
        for (int i = 0; i < bonuses.size(); i++) {
            JsonObject b = bonuses.get(i).getAsJsonObject();
            out.add("INSERT INTO Bonuses (groupId, bonusesPercent, minPrice, maxPrice, sumOrPercent, maxWriteOff, productTypeIds, "
                    + "chargeRate, usageRate) VALUES (" + b.get("groupId").getAsInt() + ", " + b.get("bonusesPercent").getAsDouble()
                    + ", " + b.get("minPrice").getAsDouble() + ", " + b.get("maxPrice").getAsDouble() + ", "
                    + lit(b.get("sumOrPercent").getAsString()) + ", " + b.get("maxWriteOff").getAsDouble() + ", "
                    + lit(b.get("productTypeIds").getAsString()) + ", " + b.get("chargeRate").getAsDouble() + ", "
                    + b.get("usageRate").getAsDouble() + ");");
        }
        h.text(200, "text/plain; charset=utf-8", String.join("\n", out) + "\n");
    }
}
