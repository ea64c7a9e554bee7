/*
 * Stand-in for the shop's web server, written for this project (not the shop's own code).
 * The shop data file (stubs/server/shop.json) as Java objects, plus the catalogue look-ups that
 * every endpoint shares: category trees, prices per user group, offer filters and sorting.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

final class ShopData {

    // ---- the file's shape -------------------------------------------------------------------

    static final class Category {
        long id;
        long parentId;
        String name;
        long sorting;
        String color;
    }

    static final class Sku {
        int id;
        Map<String, String> features = new LinkedHashMap<>();
        double stock;
        Double price;
        Double oldPrice;
    }

    static final class Block {
        String type;
        String title;
        String content;
        List<String> ids;
        boolean onLoadOpen;
    }

    static final class Offer {
        String id;
        String name;
        String vendor;
        long categoryId;
        double price;
        Double oldPrice;
        Double wholesalePrice;
        String color;
        int imageCount = 1;
        String measure;
        double stock;
        double step = 1;
        double maxOrder;
        String salesNotes;
        boolean rec;
        boolean isNew;
        long sorting;
        String description;
        Boolean available;
        Map<String, String> props = new LinkedHashMap<>();
        List<Sku> skus = new ArrayList<>();
        List<String> related = new ArrayList<>();
        List<Block> blocks = new ArrayList<>();

        boolean isAvailable() {
            return (available == null || available) && totalStock() > 0;
        }

        double totalStock() {
            if (skus.isEmpty()) return stock;
            double sum = 0;
            for (Sku s : skus) sum += s.stock;
            return sum;
        }
    }

    static final class PropValue {
        String xmlId;
        String name;
        String color;
    }

    static final class Property {
        String id;
        String name;
        String type;
        String displayType;
        String sort;
        List<PropValue> values = new ArrayList<>();

        PropValue value(String xmlId) {
            for (PropValue v : values) if (v.xmlId.equals(xmlId)) return v;
            return null;
        }
    }

    static final class Country {
        String id;
        String name;
    }

    static final class City {
        String id;
        String name;
        String region;
        String regionId;
        String countryId;
        boolean favorite;
        @SerializedName("default")
        boolean isDefault;
        Double courierPrice;
        Double courierFreeFrom;
    }

    static final class Group {
        int id;
        String name;
        double discount;
    }

    static final class User {
        String id;
        String login;
        String password;
        String email;
        String name;
        String lastName;
        String secondName;
        String mobile;
        String zip;
        String state;
        String city;
        String street;
        String birthday;
        int groupId = 1;
        double discount;
        int bonus;
        Map<String, String> extra = new LinkedHashMap<>();
    }

    static final class PersonType {
        int id;
        String name;
    }

    static final class Payment {
        int id;
        String name;
        boolean online;
        int sort;
        List<Integer> personTypes = new ArrayList<>();
        String description;
    }

    static final class TimeOption {
        String timeFrom;
        String timeTo;
    }

    static final class Times {
        int delayHours;
        int lastOrderHour = 24;
        int fromDay;
        int toDay;
        List<Integer> closedWeekdays = new ArrayList<>();
        List<TimeOption> options = new ArrayList<>();
    }

    static final class Delivery {
        int id;
        String name;
        String kind;
        int sort;
        Double price;
        boolean hasStore;
        boolean needsAddress;
        List<Integer> payments = new ArrayList<>();
        List<String> countries;
        String period;
        String description;
        Times times;
    }

    static final class PickupPoint {
        int id;
        int deliveryId;
        String cityId;
        String name;
        String code;
        String postalCode;
        String workTime;
        String address;
        String comment;
        String phone;
        String email;
        String type;
        String metro;
    }

    static final class OrderField {
        String id;
        String code;
        String name;
        String type;
        boolean required;
        boolean address;
        int sort;
        String link;
        int lines = 1;
        List<Integer> personTypes = new ArrayList<>();
    }

    static final class Promo {
        String code;
        Double percent;
        Double digit;
        double minOrderAmount;
        String message;
    }

    static final class NewsItem {
        long guid;
        int daysAgo;
        String title;
        String description;
        String content;
        String linked;
        String linkedType;
        String color;
    }

    static final class Welcome {
        String key;
        String title;
        String description;
        String color;
        String bgColor;
    }

    static final class EventBanner {
        String event;
        String key;
        String color;
    }

    static final class Banner {
        String key;
        String color;
        String linkType;
        String linkValue;
        String query;
        String toolbarTitle;
    }

    static final class HomeBlock {
        String displayType;
        String title;
        String subtitle;
        String source;
        String toolbarTitle;
        int limit;
        List<String> banners = new ArrayList<>();
        List<Long> categories = new ArrayList<>();
    }

    JsonObject market;
    String currency = "RUB";
    long firstOrderNumber = 1001;
    String timeStampFormat = "dd-MM-yyyy";
    List<Group> groups = new ArrayList<>();
    List<User> users = new ArrayList<>();
    List<Country> countries = new ArrayList<>();
    List<City> cities = new ArrayList<>();
    List<Category> categories = new ArrayList<>();
    List<Property> properties = new ArrayList<>();
    List<Offer> offers = new ArrayList<>();
    List<PersonType> personTypes = new ArrayList<>();
    List<Payment> payments = new ArrayList<>();
    List<Delivery> deliveries = new ArrayList<>();
    List<String> holidays = new ArrayList<>();
    List<PickupPoint> pickupPoints = new ArrayList<>();
    List<OrderField> orderFields = new ArrayList<>();
    JsonArray profileFields = new JsonArray();
    JsonArray bonuses = new JsonArray();
    List<Promo> promoCodes = new ArrayList<>();
    List<NewsItem> news = new ArrayList<>();
    List<NewsItem> articles = new ArrayList<>();
    List<Welcome> welcome = new ArrayList<>();
    int welcomeVersion = 1;
    List<EventBanner> eventBanners = new ArrayList<>();
    List<Banner> banners = new ArrayList<>();
    List<HomeBlock> home = new ArrayList<>();
    JsonObject androidSettings = new JsonObject();
    String showSecondPriceInProductCells;
    JsonObject cacheAutoloading;

    // ---- loading ----------------------------------------------------------------------------

    /** Where the data file came from, for the start-up message. */
    transient String source;

    /**
     * Reads the data file: the system property "standin.data" if set, else "standin/shop.json" or
     * "shop.json" on the class path, else stubs/server/shop.json found from the working directory
     * upwards.
     */
    static ShopData load() throws IOException {
        String prop = System.getProperty("standin.data");
        if (prop != null && !prop.isEmpty()) return read(new File(prop));
        for (String res : new String[]{"/standin/shop.json", "/shop.json"}) {
            InputStream in = ShopData.class.getResourceAsStream(res);
            if (in != null) {
                try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                    ShopData d = Http.GSON.fromJson(r, ShopData.class);
                    d.source = "classpath:" + res;
                    return d;
                }
            }
        }
        File dir = new File(System.getProperty("user.dir")).getAbsoluteFile();
        while (dir != null) {
            File f = new File(dir, "stubs/server/shop.json");
            if (f.isFile()) return read(f);
            dir = dir.getParentFile();
        }
        throw new IOException("shop data file not found (set -Dstandin.data=.../stubs/server/shop.json)");
    }

    private static ShopData read(File f) throws IOException {
        try (Reader r = Files.newBufferedReader(f.toPath(), StandardCharsets.UTF_8)) {
            ShopData d = Http.GSON.fromJson(r, ShopData.class);
            d.source = f.getPath();
            return d;
        }
    }

    // ---- look-ups ---------------------------------------------------------------------------

    Offer offer(String id) {
        for (Offer o : offers) if (o.id.equals(id)) return o;
        return null;
    }

    /** The offer that owns the SKU with this id, or null. */
    Offer offerOfSku(String skuId) {
        for (Offer o : offers) for (Sku s : o.skus) if (Integer.toString(s.id).equals(skuId)) return o;
        return null;
    }

    Sku sku(Offer o, String skuId) {
        for (Sku s : o.skus) if (Integer.toString(s.id).equals(skuId)) return s;
        return null;
    }

    Category category(long id) {
        for (Category c : categories) if (c.id == id) return c;
        return null;
    }

    Property property(String id) {
        for (Property p : properties) if (p.id.equals(id)) return p;
        return null;
    }

    City city(String id) {
        if (id != null) for (City c : cities) if (c.id.equals(id)) return c;
        return null;
    }

    City defaultCity() {
        for (City c : cities) if (c.isDefault) return c;
        return cities.get(0);
    }

    /** The city with this id, or the default city when the id is empty or unknown. */
    City cityOrDefault(String id) {
        City c = city(id);
        return c != null ? c : defaultCity();
    }

    Country country(String id) {
        for (Country c : countries) if (c.id.equals(id)) return c;
        return null;
    }

    Group group(int id) {
        for (Group g : groups) if (g.id == id) return g;
        return null;
    }

    Delivery delivery(int id) {
        for (Delivery d : deliveries) if (d.id == id) return d;
        return null;
    }

    Payment payment(int id) {
        for (Payment p : payments) if (p.id == id) return p;
        return null;
    }

    User userById(String id) {
        for (User u : users) if (u.id.equals(id)) return u;
        return null;
    }

    Promo promo(String code) {
        if (code == null) return null;
        for (Promo p : promoCodes) if (p.code.equalsIgnoreCase(code.trim())) return p;
        return null;
    }

    /** The category and all categories below it. */
    Set<Long> subtree(long rootId) {
        Set<Long> ids = new LinkedHashSet<>();
        ids.add(rootId);
        boolean grew = true;
        while (grew) {
            grew = false;
            for (Category c : categories) {
                if (ids.contains(c.parentId) && ids.add(c.id)) grew = true;
            }
        }
        return ids;
    }

    List<Offer> offersInCategory(long categoryId) {
        Set<Long> ids = subtree(categoryId);
        List<Offer> list = new ArrayList<>();
        for (Offer o : offers) if (ids.contains(o.categoryId)) list.add(o);
        return list;
    }

    // ---- prices -----------------------------------------------------------------------------

    static double round2(double v) {
        return Math.round(v * 100.0) / 100.0;
    }

    double groupDiscount(int groupId) {
        Group g = group(groupId);
        return g == null ? 0 : g.discount;
    }

    /** Unit price of an offer (or one of its SKUs) for a user group, after the group discount. */
    double price(Offer o, Sku s, int groupId) {
        double base = s != null && s.price != null ? s.price : o.price;
        return round2(base * (100 - groupDiscount(groupId)) / 100.0);
    }

    /** Unit price before any discount: the old price if there is one, else the base price. */
    double fullPrice(Offer o, Sku s, int groupId) {
        Double old = s != null && s.oldPrice != null ? s.oldPrice : o.oldPrice;
        double base = s != null && s.price != null ? s.price : o.price;
        double full = old != null ? old : base;
        return Math.max(full, price(o, s, groupId));
    }

    int discountPercent(Offer o, int groupId) {
        double full = fullPrice(o, null, groupId);
        double p = price(o, null, groupId);
        if (full <= p) return 0;
        return (int) Math.round((full - p) * 100.0 / full);
    }

    // ---- filters and sorting ----------------------------------------------------------------

    /** The values an offer has for a property: its own, plus those of its SKUs in stock. */
    List<String> valuesOf(Offer o, String propId) {
        List<String> vals = new ArrayList<>();
        String own = o.props.get(propId);
        if (own != null) vals.add(own);
        for (Sku s : o.skus) {
            String v = s.features.get(propId);
            if (v != null && s.stock > 0 && !vals.contains(v)) vals.add(v);
        }
        return vals;
    }

    /**
     * Applies the app's FilterPost body ({"filters": {priceMin, priceMax, salesNotes, withDiscount,
     * properties: [{ID, TYPE, VALUES: [{XML_ID}]}]}}) to a list of offers.
     */
    List<Offer> applyFilter(List<Offer> list, JsonObject filterPost, int groupId) {
        if (filterPost == null || !filterPost.has("filters") || !filterPost.get("filters").isJsonObject()) return list;
        JsonObject f = filterPost.getAsJsonObject("filters");
        double min = num(f, "priceMin");
        double max = num(f, "priceMax");
        boolean withDiscount = f.has("withDiscount") && f.get("withDiscount").getAsBoolean();
        Set<String> notes = new LinkedHashSet<>();
        if (f.has("salesNotes") && f.get("salesNotes").isJsonArray()) {
            f.getAsJsonArray("salesNotes").forEach(e -> notes.add(e.getAsString()));
        }
        Map<String, Set<String>> props = new LinkedHashMap<>();
        if (f.has("properties") && f.get("properties").isJsonArray()) {
            f.getAsJsonArray("properties").forEach(e -> {
                JsonObject p = e.getAsJsonObject();
                Set<String> vals = new LinkedHashSet<>();
                if (p.has("VALUES")) p.getAsJsonArray("VALUES").forEach(v -> vals.add(valueId(v)));
                if (p.has("ID") && !vals.isEmpty()) props.put(p.get("ID").getAsString(), vals);
            });
        }
        List<Offer> out = new ArrayList<>();
        for (Offer o : list) {
            double p = price(o, null, groupId);
            if (min > 0 && p < min) continue;
            if (max > 0 && p > max) continue;
            if (withDiscount && discountPercent(o, groupId) <= 0) continue;
            if (!notes.isEmpty() && (o.salesNotes == null || !notes.contains(o.salesNotes))) continue;
            boolean ok = true;
            for (Map.Entry<String, Set<String>> e : props.entrySet()) {
                boolean any = false;
                for (String v : valuesOf(o, e.getKey())) if (e.getValue().contains(v)) any = true;
                if (!any) ok = false;
            }
            if (ok) out.add(o);
        }
        return out;
    }

    /** A selected filter value: {"XML_ID": ".."}, another one-field object, or a bare string. */
    private static String valueId(com.google.gson.JsonElement v) {
        if (v.isJsonPrimitive()) return v.getAsString();
        if (v.isJsonObject()) {
            JsonObject o = v.getAsJsonObject();
            if (o.has("XML_ID")) return o.get("XML_ID").getAsString();
            for (String k : o.keySet()) if (o.get(k).isJsonPrimitive()) return o.get(k).getAsString();
        }
        return "";
    }

    private static double num(JsonObject o, String key) {
        try {
            return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsDouble() : 0;
        } catch (Exception e) {
            return 0;
        }
    }

    /** Sorts as the app's sort types ask: recommend, isNew, saleFirst, priceAsc, priceDesc, name. */
    List<Offer> sort(List<Offer> list, String sortType, int groupId) {
        List<Offer> out = new ArrayList<>(list);
        Comparator<Offer> bySorting = Comparator.comparingLong(o -> o.sorting);
        bySorting = bySorting.thenComparing(o -> o.id);
        Comparator<Offer> cmp;
        String type = sortType == null ? "" : sortType;
        switch (type) {
            case "isNew":
                cmp = Comparator.<Offer, Boolean>comparing(o -> !o.isNew).thenComparing(o -> o.id, Comparator.reverseOrder());
                break;
            case "saleFirst":
                cmp = Comparator.<Offer>comparingInt(o -> -discountPercent(o, groupId)).thenComparing(bySorting);
                break;
            case "priceAsc":
                cmp = Comparator.<Offer>comparingDouble(o -> price(o, null, groupId)).thenComparing(bySorting);
                break;
            case "priceDesc":
                cmp = Comparator.<Offer>comparingDouble(o -> -price(o, null, groupId)).thenComparing(bySorting);
                break;
            case "name":
                Collator collator = Collator.getInstance(new Locale("ru", "RU"));
                cmp = (a, b) -> collator.compare(a.name, b.name);
                break;
            default:
                cmp = Comparator.<Offer, Boolean>comparing(o -> !o.rec).thenComparing(bySorting);
        }
        // offers that can't be bought go last whatever the order
        cmp = Comparator.<Offer, Boolean>comparing(o -> !o.isAvailable()).thenComparing(cmp);
        Collections.sort(out, cmp);
        return out;
    }

    /** Offers chosen by a "custom query": sale, new, rec, vendor, ids, category, q. */
    List<Offer> query(Map<String, String> q) {
        List<Offer> out = new ArrayList<>();
        String ids = q.get("ids");
        List<String> idList = ids == null ? null : java.util.Arrays.asList(ids.split(","));
        for (Offer o : offers) {
            if ("Y".equals(q.get("sale")) && (o.oldPrice == null || o.oldPrice <= o.price)) continue;
            if ("Y".equals(q.get("new")) && !o.isNew) continue;
            if ("Y".equals(q.get("rec")) && !o.rec) continue;
            if (q.get("vendor") != null && !q.get("vendor").equalsIgnoreCase(o.vendor)) continue;
            if (idList != null && !idList.contains(o.id)) continue;
            if (q.get("category") != null) {
                try {
                    if (!subtree(Long.parseLong(q.get("category"))).contains(o.categoryId)) continue;
                } catch (NumberFormatException e) {
                    continue;
                }
            }
            if (q.get("q") != null && !matches(o, q.get("q"))) continue;
            out.add(o);
        }
        return out;
    }

    /** Search over offer names (and vendors): every word of the query must occur. */
    boolean matches(Offer o, String query) {
        return matches(o.name + " " + (o.vendor == null ? "" : o.vendor), query);
    }

    /** Whether the text holds every word of the query, case and ё/е aside; an empty query matches nothing. */
    static boolean matches(String text, String query) {
        String hay = text.toLowerCase(Locale.ROOT).replace('ё', 'е');
        String needle = query.toLowerCase(Locale.ROOT).replace('ё', 'е').trim();
        if (needle.isEmpty()) return false;
        for (String word : needle.split("\\s+")) if (!hay.contains(word)) return false;
        return true;
    }
}
