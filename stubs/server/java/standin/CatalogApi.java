/*
 * Stand-in for the shop's web server, written for this project (not the shop's own code).
 * Catalogue answers: home showcase (api.home), categories, category pages of 24 (GET, or POST
 * with the app's filter JSON), custom offer queries, single offers (RemoteOffer), search and
 * filters. Prices follow the user group (userGroupId parameter or session cookie); delivery
 * flags follow the cityId parameter.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class CatalogApi {

    static final int PAGE_SIZE = 24;

    private CatalogApi() {
    }

    // ---- JSON of one offer (the app's RemoteOffer) ------------------------------------------

    /** 1290.0 -> "1290", 99.5 -> "99.5" */
    static String plain(double v) {
        return BigDecimal.valueOf(v).stripTrailingZeros().toPlainString();
    }

    /** Whether some delivery reaches the city: courier, a pickup point, or the post. */
    static boolean deliversTo(ShopData.City city) {
        if (city == null) return true;
        for (ShopData.Delivery d : ShopServer.data.deliveries) {
            if (CheckoutApi.deliveryPrice(d, city, 0) != null) return true;
        }
        return false;
    }

    private static JsonArray arPrice(ShopData.Offer o, ShopData.Sku s, int group) {
        JsonArray list = new JsonArray();
        double price = ShopServer.data.price(o, s, group);
        double full = ShopServer.data.fullPrice(o, s, group);
        list.add(arPriceItem(price, full > price ? full : 0, "Розничная цена", "BASE", "Y", "Y", 100));
        if (o.wholesalePrice != null) {
            // the wholesale price is for group 2; others see it but can't buy at it
            double extra = s != null && s.price != null ? s.price - o.price : 0;
            list.add(arPriceItem(ShopData.round2(o.wholesalePrice + extra), 0, "Оптовая цена", "WHOLESALE", "N",
                    group == 2 ? "Y" : "N", 200));
        }
        return list;
    }

    private static JsonObject arPriceItem(double price, double old, String name, String key, String base, String canBuy, int sort) {
        JsonObject p = new JsonObject();
        p.addProperty("price", price);
        p.addProperty("oldPrice", old);
        p.addProperty("priceName", name);
        p.addProperty("priceKey", key);
        p.addProperty("currency", ShopServer.data.currency);
        p.addProperty("isBase", base);
        p.addProperty("canBuy", canBuy);
        p.addProperty("sort", sort);
        return p;
    }

    /** The "options" object: SKUs with their features and pictures, and pictures per colour. */
    private static JsonObject options(ShopData.Offer o, int group) {
        ShopData d = ShopServer.data;
        JsonObject options = new JsonObject();
        JsonArray skus = new JsonArray();
        Map<String, JsonObject> imagesByValue = new LinkedHashMap<>();
        for (ShopData.Sku s : o.skus) {
            JsonObject j = new JsonObject();
            j.addProperty("id", s.id);
            double price = d.price(o, s, group);
            double full = d.fullPrice(o, s, group);
            j.addProperty("price", price);
            j.addProperty("old_price", full > price ? full : 0);
            j.add("arPrice", arPrice(o, s, group));
            JsonArray features = new JsonArray();
            for (Map.Entry<String, String> f : s.features.entrySet()) {
                ShopData.Property p = d.property(f.getKey());
                ShopData.PropValue v = p == null ? null : p.value(f.getValue());
                if (p == null || v == null) continue;
                JsonObject fj = new JsonObject();
                fj.addProperty("fName", p.name);
                fj.addProperty("xmlId", v.xmlId);
                fj.addProperty("fValue", v.name);
                fj.addProperty("fId", p.id);
                fj.addProperty("fSort", p.sort);
                fj.addProperty("fImage", v.color != null ? Images.feature(p.id, v.xmlId) : null);
                features.add(fj);
                if (v.color != null && !imagesByValue.containsKey(p.id + "/" + v.xmlId)) {
                    JsonObject img = new JsonObject();
                    img.addProperty("xmlId", v.xmlId);
                    img.addProperty("fId", p.id);
                    JsonArray pics = new JsonArray();
                    pics.add(Images.sku(s));
                    img.add("images", pics);
                    imagesByValue.put(p.id + "/" + v.xmlId, img);
                }
            }
            j.add("features", features);
            JsonArray pics = new JsonArray();
            pics.add(Images.sku(s));
            j.add("images", pics);
            j.addProperty("available", s.stock > 0 && o.isAvailable() ? "Y" : "N");
            j.addProperty("catalog_quantity", s.stock);
            j.addProperty("quantity_trace", "Y");
            j.addProperty("measure", o.measure);
            skus.add(j);
        }
        options.add("sku", skus);
        JsonArray images = new JsonArray();
        imagesByValue.values().forEach(images::add);
        options.add("images", images);
        return options;
    }

    /** RemoteOffer JSON for an offer, priced for the group; related offers only on the first level. */
    static JsonObject offerJson(ShopData.Offer o, int group, ShopData.City city, boolean withRelated) {
        ShopData d = ShopServer.data;
        JsonObject j = new JsonObject();
        j.addProperty("id", o.id);
        j.addProperty("name", o.name);
        j.addProperty("vendor", o.vendor);
        double price = d.price(o, null, group);
        double full = d.fullPrice(o, null, group);
        j.addProperty("price", price);
        j.addProperty("currency_id", d.currency);
        List<String> pics = new ArrayList<>();
        for (int n = 1; n <= Math.max(1, o.imageCount); n++) pics.add(Images.offer(o, n));
        j.addProperty("images", String.join(";", pics));
        j.addProperty("image", pics.get(0));
        j.addProperty("url", ShopServer.url("site/product?id=" + o.id));
        j.addProperty("description", o.description);
        j.addProperty("delivery", deliversTo(city) ? "Y" : "N");
        j.addProperty("available", o.isAvailable());
        j.addProperty("measure", o.measure == null ? "" : o.measure);
        int disc = d.discountPercent(o, group);
        if (disc > 0) j.addProperty("discountPercentage", Integer.toString(disc));
        if (full > price) j.addProperty("old_price", plain(full));
        j.addProperty("category_id", o.categoryId);
        if (!o.isAvailable()) j.addProperty("productStatus", "Нет в наличии");
        j.add("options", options(o, group));
        j.add("arPrice", arPrice(o, null, group));
        if (!o.blocks.isEmpty()) {
            JsonArray blocks = new JsonArray();
            for (ShopData.Block b : o.blocks) {
                JsonObject bj = new JsonObject();
                bj.addProperty("content", b.content);
                if (b.ids != null) {
                    JsonArray ids = new JsonArray();
                    // only offers that exist and can be bought
                    for (String id : b.ids) {
                        ShopData.Offer x = d.offer(id);
                        if (x != null && x.isAvailable()) ids.add(id);
                    }
                    bj.add("ids", ids);
                }
                bj.addProperty("title", b.title);
                bj.addProperty("onLoadOpen", b.onLoadOpen);
                bj.addProperty("type", b.type);
                blocks.add(bj);
            }
            j.add("showcase_blocks", blocks);
        }
        JsonArray related = new JsonArray();
        if (withRelated) {
            // the offers that the "items" showcase blocks name come along too: the app keeps
            // related_products as the copies those blocks draw
            Set<String> relatedIds = new LinkedHashSet<>(o.related);
            for (ShopData.Block b : o.blocks) {
                if (b.ids != null) relatedIds.addAll(b.ids);
            }
            for (String id : relatedIds) {
                ShopData.Offer r = d.offer(id);
                if (r != null) related.add(offerJson(r, group, city, false));
            }
        }
        j.add("related_products", related);
        j.addProperty("catalog_quantity", o.totalStock());
        j.addProperty("goods_step_quantity", o.step);
        j.addProperty("goods_min_quantity", o.step);
        j.addProperty("quantity_trace", "Y");
        j.addProperty("show_quantity", "Y");
        j.addProperty("sorting", Long.toString(o.sorting));
        // the app reads "rec" as the comma-separated ids of the recommended (related) offers
        if (!o.related.isEmpty()) j.addProperty("rec", String.join(",", o.related));
        if (o.salesNotes != null) j.addProperty("sales_notes", o.salesNotes);
        return j;
    }

    static JsonArray offersJson(List<ShopData.Offer> list, int group, ShopData.City city) {
        JsonArray a = new JsonArray();
        for (ShopData.Offer o : list) a.add(offerJson(o, group, city, false));
        return a;
    }

    private static <T> List<T> page(List<T> list, int page) {
        int from = Math.max(0, (page - 1) * PAGE_SIZE);
        if (from >= list.size()) return new ArrayList<>();
        return list.subList(from, Math.min(list.size(), from + PAGE_SIZE));
    }

    private static int intParam(Http h, String key, int def) {
        try {
            return Integer.parseInt(h.q(key, Integer.toString(def)).trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    // ---- endpoints --------------------------------------------------------------------------

    /** GET api.home?cityId= : the showcase blocks of the data file, filled from the catalogue. */
    static void home(Http h) throws IOException {
        ShopData d = ShopServer.data;
        int group = ShopServer.groupOf(h);
        ShopData.City city = d.city(h.q("cityId"));
        JsonArray out = new JsonArray();
        for (ShopData.HomeBlock b : d.home) {
            JsonObject t = new JsonObject();
            t.addProperty("displayType", b.displayType);
            t.addProperty("title", b.title);
            t.addProperty("subtitle", b.subtitle);
            t.addProperty("toolbarTitle", b.toolbarTitle);
            t.addProperty("shouldRotate", true);
            JsonArray items = new JsonArray();
            for (String key : b.banners) {
                for (ShopData.Banner bn : d.banners) {
                    if (!bn.key.equals(key)) continue;
                    JsonObject i = new JsonObject();
                    i.addProperty("image", Images.banner(bn.key));
                    i.addProperty("linkType", bn.linkType);
                    i.addProperty("linkValue", "query".equals(bn.linkType)
                            ? ShopServer.url("api/offers?" + bn.query) : bn.linkValue);
                    i.addProperty("toolbarTitle", bn.toolbarTitle);
                    items.add(i);
                }
            }
            t.add("items", items);
            JsonArray offers = new JsonArray();
            if (b.source != null) {
                Map<String, String> q = new LinkedHashMap<>();
                q.put(b.source, "Y");
                List<ShopData.Offer> list = d.sort(d.query(q), "new".equals(b.source) ? "isNew" : "recommend", group);
                int n = 0;
                for (ShopData.Offer o : list) {
                    if (!o.isAvailable() || (b.limit > 0 && n >= b.limit)) continue;
                    offers.add(offerJson(o, group, city, false));
                    n++;
                }
                t.addProperty("headerLinkType", "query");
                t.addProperty("headerLinkValue", ShopServer.url("api/offers?" + b.source + "=Y"));
            }
            t.add("offers", offers);
            JsonArray cats = new JsonArray();
            if (!b.categories.isEmpty()) {
                JsonArray info = new JsonArray();
                for (long id : b.categories) {
                    ShopData.Category c = d.category(id);
                    if (c == null) continue;
                    cats.add(id);
                    JsonObject ci = new JsonObject();
                    ci.addProperty("id", Long.toString(id));
                    ci.addProperty("title", c.name);
                    JsonArray ci_items = new JsonArray();
                    int n = 0;
                    for (ShopData.Offer o : d.sort(d.offersInCategory(id), "recommend", group)) {
                        if (!o.isAvailable() || (b.limit > 0 && n >= b.limit)) continue;
                        ci_items.add(offerJson(o, group, city, false));
                        n++;
                    }
                    ci.add("items", ci_items);
                    info.add(ci);
                }
                t.add("categoriesInfo", info);
            }
            t.add("categories", cats);
            if ("deliveryIntervals".equals(b.displayType)) {
                ShopData.City c = d.cityOrDefault(h.q("cityId"));
                t.addProperty("title", (b.title == null ? "Доставка" : b.title) + ": " + c.name);
            }
            out.add(t);
        }
        h.json(out);
    }

    /** GET api.categories : every category with its offer count. */
    static void categories(Http h) throws IOException {
        ShopData d = ShopServer.data;
        JsonArray out = new JsonArray();
        for (ShopData.Category c : d.categories) {
            JsonObject j = new JsonObject();
            j.addProperty("id", c.id);
            j.addProperty("parentId", c.parentId);
            j.addProperty("name", c.name);
            j.addProperty("image", Images.category(c.id));
            j.addProperty("sorting", c.sorting);
            j.addProperty("productCnt", d.offersInCategory(c.id).size());
            out.add(j);
        }
        h.json(out);
    }

    /**
     * GET or POST api.category?categoryId=&page=&cityId=&sorting=[&userGroupId=] : one page of 24,
     * filtered by the POSTed filter JSON and sorted by the sort type.
     */
    static void categoryPage(Http h) throws IOException {
        ShopData d = ShopServer.data;
        long catId;
        try {
            catId = Long.parseLong(h.q("categoryId", "").trim());
        } catch (NumberFormatException e) {
            h.json(400, error("categoryId is required"));
            return;
        }
        if (d.category(catId) == null) {
            h.json(404, error("no category " + catId));
            return;
        }
        int group = ShopServer.groupOf(h);
        List<ShopData.Offer> list = d.offersInCategory(catId);
        if (h.isPost()) {
            JsonObject filter = h.bodyJson();
            list = d.applyFilter(list, filter, group);
        }
        list = d.sort(list, h.q("sorting"), group);
        int page = Math.max(1, intParam(h, "page", 1));
        JsonObject out = new JsonObject();
        out.add("offers", offersJson(page(list, page), group, d.city(h.q("cityId"))));
        out.addProperty("offersCNT", list.size());
        out.addProperty("pageCNT", (list.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        h.json(out);
    }

    /** GET api/offers?<sale|new|rec|vendor|ids|category|q>=..&page=N : a custom offer query (home links). */
    static void customOffers(Http h) throws IOException {
        ShopData d = ShopServer.data;
        int group = ShopServer.groupOf(h);
        List<ShopData.Offer> list = d.sort(d.query(h.query), h.q("sorting"), group);
        h.json(offersJson(page(list, Math.max(1, intParam(h, "page", 1))), group, d.city(h.q("cityId"))));
    }

    /** GET api.offer + id [+ "&cityId=" + city] : one offer with related offers and showcase blocks. */
    static void offer(Http h) throws IOException {
        ShopData d = ShopServer.data;
        String id = h.q("id", "");
        ShopData.Offer o = d.offer(id);
        if (o == null) {
            // a SKU id finds its offer too
            o = d.offerOfSku(id);
        }
        if (o == null) {
            h.text(404, "application/json; charset=utf-8", "null");
            return;
        }
        h.json(offerJson(o, ShopServer.groupOf(h), d.city(h.q("cityId")), true));
    }

    /**
     * GET api.search + query : categories whose names hold every word of the query (rows with
     * CATEGORY_ID), then offers whose names hold them too (rows without CATEGORY_ID, which the app
     * opens as offers).
     */
    static void search(Http h) throws IOException {
        ShopData d = ShopServer.data;
        int group = ShopServer.groupOf(h);
        String q = h.q("q", "");
        JsonArray out = new JsonArray();
        for (ShopData.Category c : d.categories) {
            if (!ShopData.matches(c.name, q)) continue;
            JsonObject r = new JsonObject();
            r.addProperty("NAME", c.name);
            r.addProperty("CATEGORY_ID", Long.toString(c.id));
            out.add(r);
        }
        for (ShopData.Offer o : d.sort(d.offers, "recommend", group)) {
            if (!d.matches(o, q)) continue;
            JsonObject r = new JsonObject();
            r.addProperty("PRODUCT_ID", o.id);
            r.addProperty("NAME", o.name);
            double price = d.price(o, null, group);
            double full = d.fullPrice(o, null, group);
            r.addProperty("PRICE", price);
            if (full > price) r.addProperty("OLD_PRICE", full);
            r.addProperty("IMAGE", Images.offer(o, 1));
            out.add(r);
        }
        h.json(out);
    }

    /** GET api.filters + categoryId : price range, sales notes and property values found in the category. */
    static void filters(Http h) throws IOException {
        ShopData d = ShopServer.data;
        long catId;
        try {
            catId = Long.parseLong(h.q("categoryId", "").trim());
        } catch (NumberFormatException e) {
            h.json(400, error("categoryId is required"));
            return;
        }
        if (d.category(catId) == null) {
            h.json(404, error("no category " + catId));
            return;
        }
        int group = ShopServer.groupOf(h);
        List<ShopData.Offer> list = d.offersInCategory(catId);
        double min = Double.MAX_VALUE, max = 0;
        Set<String> notes = new LinkedHashSet<>();
        for (ShopData.Offer o : list) {
            double p = d.price(o, null, group);
            min = Math.min(min, p);
            max = Math.max(max, p);
            if (o.salesNotes != null) notes.add(o.salesNotes);
        }
        JsonObject out = new JsonObject();
        JsonObject prices = new JsonObject();
        prices.addProperty("priceMin", plain(list.isEmpty() ? 0 : Math.floor(min)));
        prices.addProperty("priceMax", plain(list.isEmpty() ? 0 : Math.ceil(max)));
        out.add("prices", prices);
        JsonArray notesJson = new JsonArray();
        notes.forEach(notesJson::add);
        out.add("sales_notes", notesJson);
        JsonArray props = new JsonArray();
        for (ShopData.Property p : d.properties) {
            Set<String> present = new LinkedHashSet<>();
            for (ShopData.Offer o : list) present.addAll(d.valuesOf(o, p.id));
            if (present.isEmpty()) continue;
            JsonObject pj = new JsonObject();
            pj.addProperty("ID", p.id);
            pj.addProperty("NAME", p.name);
            pj.addProperty("TYPE", p.type);
            pj.addProperty("DISPLAY_TYPE", p.displayType);
            pj.addProperty("SORT", p.sort);
            JsonArray values = new JsonArray();
            int sort = 0;
            for (ShopData.PropValue v : p.values) {
                sort += 10;
                if (!present.contains(v.xmlId)) continue;
                JsonObject vj = new JsonObject();
                vj.addProperty("XML_ID", v.xmlId);
                vj.addProperty("NAME", v.name);
                vj.addProperty("SORT", Integer.toString(sort));
                values.add(vj);
            }
            pj.add("VALUES", values);
            props.add(pj);
        }
        out.add("properties", props);
        h.json(out);
    }

    static JsonObject error(String message) {
        JsonObject e = new JsonObject();
        e.addProperty("error", message);
        return e;
    }
}
