/*
 * Reads and writes the product catalogue in the local SQLite database, using DBFlow queries where
 * they suffice and raw SQL on "com_ib_db" where joins, unions or raw ordering are needed. Category
 * listings combine the OfferCategory link table with each product's own category_id column, and
 * subtree queries first expand a category into all its descendants through getSubcategoryIdList.
 * Raw cursors become Offer objects in getNewOffersFromCursor or getOffersFromCursor, and both
 * close the cursor when they finish. Rows of the cart, favorite, viewed and ordered id tables are
 * looked up here, and all of them except favorites can be cleared. Extra full and short copies of
 * an offer are stored as separate rows whose id carries a "full;" or "short;" prefix.
 */
package com.ib.xmlshop.data.repositories;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.text.TextUtils;

import com.ib.xmlshop.data.model.CartGift;
import com.ib.xmlshop.data.model.Category;
import com.ib.xmlshop.data.model.IdCart;
import com.ib.xmlshop.data.model.IdFavorite;
import com.ib.xmlshop.data.model.IdOrdered;
import com.ib.xmlshop.data.model.IdViewed;
import com.ib.xmlshop.data.model.Offer;
import com.ib.xmlshop.data.model.OfferCategory;
import com.ib.xmlshop.data.providers.SettingsProvider;
import com.ib.xmlshop.utils.Porter;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.builder.Condition;
import com.raizlabs.android.dbflow.sql.language.ColumnAlias;
import com.raizlabs.android.dbflow.sql.language.Delete;
import com.raizlabs.android.dbflow.sql.language.Join;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.raizlabs.android.dbflow.sql.language.Update;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Random;

import timber.log.Timber;

/**
 * Holds no state: every method is static and builds its own query, so callers may use them in any
 * order.
 */
public class OfferRepository {


    /**
     * Truncate whole offers table
     */
    public static void truncateOffers() {
        Delete.table(Offer.class);
    }

    public static void truncateOfferCategories() {
        Delete.table(OfferCategory.class);
    }

    public static Offer getOfferById(String offerId) {
        return new Select().from(Offer.class).where(Condition.column("id").eq(offerId)).querySingle();
    }

    /**
     * Finds the product whose options text holds the given id as a JSON-style "id" field. The
     * three LIKE patterns cover a quoted value and an unquoted value followed by a comma or a
     * closing brace; for 7 they match "id":"7", "id":7, and "id":7}. Only the first matching row
     * is returned, or null if none matches.
     */
    public static Offer getOfferBySubId(String offerId) {

        return new Select().from(Offer.class).
                where(Condition.column("options").like("%\"id\":\"" + offerId + "\"%")).
                or(Condition.column("options").like("%\"id\":" + offerId + ",%")).
                or(Condition.column("options").like("%\"id\":" + offerId + "}%")).
                querySingle();
    }

    /**
     * nextInt(10) yields 0 to 9, so between 1 and 10 rows are returned, picked by SQLite's
     * Random() ordering.
     */
    public static List<Offer> getRandomOffers() {
        Random random = new Random();
        int count = 1 + random.nextInt(10);
        List<Offer> list = new Select().from(Offer.class).orderBy("Random()").limit(count).queryList();
        return list;
    }

    public static Offer getOfferByName(String name) {
        return new Select().from(Offer.class).where(Condition.column("name").eq(name)).querySingle();
    }

    /**
     * Lists offers of a category and all its descendants, whether an offer is linked through
     * OfferCategory or through its own category_id column. The id list is written as a literal SQL
     * list, so ids 5, 8 and 9 become "(5, 8, 9)" and are used in both IN tests.
     */
    public static List<Offer> getAllOffersByCategory(Long categoryId, String sorting) {
        SQLiteDatabase database = FlowManager.getDatabase("com_ib_db").getWritableDatabase();
        // The returned list already starts with categoryId, and adding it again only repeats a
        // value inside the IN list.
        List<Long> subCategoriesId = getSubcategoryIdList(categoryId);
        subCategoriesId.add(categoryId);
        StringBuilder categoriesList = new StringBuilder();
        categoriesList.append("(");
        for (int i = 0; i < subCategoriesId.size(); ++i) {
            if (i > 0) categoriesList.append(", ");
            categoriesList.append(subCategoriesId.get(i));
        }
        categoriesList.append(")");

        String query;

        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        // The left join yields one row per category link, and grouping by O.id folds them into one
        // row per product. The sorting string is used as the raw ORDER BY clause, and null leaves
        // the order unspecified.
        query = builder.buildQueryString(false, "products as O" + " left join OfferCategory as OC on O.id = OC.offerId"
                , new String[]{"O.id", "O.localId", "image", "name", "price", "ar_price",
                        "old_price", "currency_id", "vendor", "sales_notes", "discountPercentage", "goods_step_quantity",
                        "options", "available", "goods_min_quantity", "productFilters", "price1", "old_price1", "measure"}, "categoryId in" + categoriesList + "OR O.category_id in" + categoriesList,
                "O.id", null, sorting, null);

        Cursor cursor = database.rawQuery(query, null);

        ArrayList<Offer> offers = new ArrayList<>();

        // A fresh set here only removes duplicates within this one result.
        HashSet<String> hashSet = new HashSet<>();

        getNewOffersFromCursor(cursor, offers, hashSet);
        return offers;
    }

    /**
     * Exchanges the main and additional prices in one UPDATE. SQLite evaluates every right-hand
     * side against the row's old values, so each pair truly swaps, and a second call restores the
     * original prices.
     */
    public static void swapPrices(){
        SQLiteDatabase database = FlowManager.getDatabase("com_ib_db").getWritableDatabase();
        String query = "UPDATE products SET price = price1, price1 = price, old_price = old_price1, old_price1 = old_price;";
        database.execSQL(query);
        Timber.v(query);
    }

    /**
     * Maps each cursor row to an Offer and appends it to offers unless its id is already in
     * hashSet. Passing the same set across several calls skips offers that an earlier call already
     * collected. The cursor must expose every column read below, and it is closed before
     * returning.
     */
    public static void getNewOffersFromCursor(Cursor cursor, ArrayList<Offer> offers, HashSet<String> hashSet) {

        if (cursor.moveToFirst()) {
            do {
                Offer oOffer = new Offer();
                String getString = cursor.getString(cursor.getColumnIndex("id"));
                oOffer.setId(getString);

                // Inside a do-while, continue still runs the moveToNext() condition, so a
                // duplicate row is skipped and the loop moves on rather than repeating.
                if (hashSet.contains(oOffer.getId())) continue;
                oOffer.setLocalId(cursor.getLong(cursor.getColumnIndex("localId")));
                oOffer.setPictureUrl(cursor.getString(cursor.getColumnIndex("image")));
                oOffer.setName(cursor.getString(cursor.getColumnIndex("name")));
                oOffer.setPrice(cursor.getDouble(cursor.getColumnIndex("price")));
                oOffer.setOldPrice(cursor.getString(cursor.getColumnIndex("old_price")));
                oOffer.setArPrice(cursor.getBlob(cursor.getColumnIndex("ar_price")));
                oOffer.setCurrencyId(cursor.getString(cursor.getColumnIndex("currency_id")));
                oOffer.setSalesNotes(cursor.getString(cursor.getColumnIndex("sales_notes")));
                oOffer.setDiscountPercentage(cursor.getDouble(cursor.getColumnIndex("discountPercentage")));
                oOffer.setMinQuantity(cursor.getInt(cursor.getColumnIndex("goods_min_quantity")));
                oOffer.setVendor(cursor.getString(cursor.getColumnIndex("vendor")));
                oOffer.setStepQuantity(cursor.getInt(cursor.getColumnIndex("goods_step_quantity")));
                oOffer.setOptions(cursor.getString(cursor.getColumnIndex("options")));
                oOffer.setProductFilters(cursor.getString(cursor.getColumnIndex("productFilters")));
                oOffer.setAdditionalPrice(cursor.getDouble(cursor.getColumnIndex("price1")));
                oOffer.setAdditionalOldPrice(cursor.getString(cursor.getColumnIndex("old_price1")));
                oOffer.setMeasure(cursor.getString(cursor.getColumnIndex("measure")));

                // Only a stored value of exactly 1 marks the offer as available; 0, any other
                // number and NULL (read as 0) leave it unavailable.
                if (cursor.getInt(cursor.getColumnIndex("available")) == 1) {
                    oOffer.setAvailable(true);
                } else {
                    oOffer.setAvailable(false);
                }
                offers.add(oOffer);
                hashSet.add(oOffer.getId());
            } while (cursor.moveToNext());
        }

        cursor.close();
    }

    /**
     * Same row mapping as getNewOffersFromCursor but without the duplicate check, so every row
     * becomes an Offer in cursor order. The cursor is closed before the list is returned.
     */
    private static ArrayList<Offer> getOffersFromCursor(Cursor cursor) {
        ArrayList<Offer> offers = new ArrayList<>();

        if (cursor.moveToFirst()) {
            do {
                Offer oOffer = new Offer();
                oOffer.setId(cursor.getString(cursor.getColumnIndex("id")));
                oOffer.setLocalId(cursor.getLong(cursor.getColumnIndex("localId")));
                oOffer.setPictureUrl(cursor.getString(cursor.getColumnIndex("image")));
                oOffer.setName(cursor.getString(cursor.getColumnIndex("name")));
                oOffer.setPrice(cursor.getDouble(cursor.getColumnIndex("price")));
                oOffer.setOldPrice(cursor.getString(cursor.getColumnIndex("old_price")));
                oOffer.setArPrice(cursor.getBlob(cursor.getColumnIndex("ar_price")));
                oOffer.setCurrencyId(cursor.getString(cursor.getColumnIndex("currency_id")));


                oOffer.setSalesNotes(cursor.getString(cursor.getColumnIndex("sales_notes")));
                oOffer.setDiscountPercentage(cursor.getDouble(cursor.getColumnIndex("discountPercentage")));
                oOffer.setMinQuantity(cursor.getInt(cursor.getColumnIndex("goods_min_quantity")));
                oOffer.setVendor(cursor.getString(cursor.getColumnIndex("vendor")));
                oOffer.setStepQuantity(cursor.getInt(cursor.getColumnIndex("goods_step_quantity")));
                oOffer.setOptions(cursor.getString(cursor.getColumnIndex("options")));
                oOffer.setProductFilters(cursor.getString(cursor.getColumnIndex("productFilters")));
                oOffer.setAdditionalPrice(cursor.getDouble(cursor.getColumnIndex("price1")));
                oOffer.setAdditionalOldPrice(cursor.getString(cursor.getColumnIndex("old_price1")));
                oOffer.setMeasure(cursor.getString(cursor.getColumnIndex("measure")));

                if (cursor.getInt(cursor.getColumnIndex("available")) == 1) {
                    oOffer.setAvailable(true);
                } else {
                    oOffer.setAvailable(false);
                }

                offers.add(oOffer);
            } while (cursor.moveToNext());
        }

        cursor.close();

        return offers;
    }

    /**
     * Removes repeated ids in place and returns the same list. It walks from the end, so the last
     * occurrence of each id survives: [A, B, A] becomes [B, A]. Removing at index k does not shift
     * the indices still to be visited below k.
     */
    public static List<Offer> removeDuplicates(List<Offer> offerList) {

        Timber.v(Integer.toString(offerList.size()));
        int k = offerList.size() - 1;
        HashSet<String> hashSet = new HashSet<>();
        while (k >= 0) {
            if (hashSet.contains(offerList.get(k).getId())) {
                offerList.remove(k);
            } else
                hashSet.add(offerList.get(k).getId());
            --k;
        }
        return offerList;
    }

    /**
     * DBFlow version of the single-category listing: it covers only categoryId itself, not its
     * subcategories. Grouping by O.id keeps one row per product, and sorting defaults to the id
     * column when null.
     */
    public static List<Offer> getOffersByCategory(Long categoryId, String sorting) {
        if (sorting == null) sorting = "id";
        List<Offer> list = new Select().distinct().
                from(Offer.class).as("O").
                join(OfferCategory.class, Join.JoinType.LEFT).as("OC").
                on(Condition.column(ColumnAlias.columnWithTable("O", "id"))
                        .eq(ColumnAlias.columnWithTable("OC", "offerId"))).
                        where(Condition.column("OC.categoryId").eq(categoryId)).
                        or(Condition.column("O.category_id").eq(categoryId)).
                        orderBy(sorting).
                        groupBy("O.id").
                        queryList();
        return list;
    }


    /**
     * Returns up to 50 offers starting at offset, or null when searchText is null or empty. A row
     * matches if the whole text appears in the name, vendor, details, showcase_blocks or
     * productFilters column, or if every word matches through addCondition.
     */
    public static List<Offer> search(String searchText, int offset, String conditions) {
        if (searchText != null && !searchText.isEmpty()) {
            String capitalizedSearch = searchText;
            String[] split = searchText.split(" ");

            if (conditions == null) {
                // the ordering clause is raw SQL, so quotes in the search text are escaped
                String escapedSearch = searchText.replace("'", "''");
                // Each LIKE expression evaluates to 1 or 0, so sorting it DESC puts matching rows
                // first. Names starting with the text rank above names containing it, which rank
                // above names ending in it, followed by matches in the other columns.
                conditions = "`name` LIKE '" + escapedSearch + "%' DESC, " +
                        "`name` LIKE '%" + escapedSearch + "%' DESC, " +
                        "`name` LIKE '%" + escapedSearch + "' DESC, " +
                        "`vendor` LIKE '%" + escapedSearch + "%' DESC," +
                        "`showcase_blocks` LIKE '%" + escapedSearch + "%' DESC," +
                        "`details` LIKE '%" + escapedSearch + "%' DESC," +
                        "`productFilters` LIKE '%" + escapedSearch + "%' DESC";
            }

            return new Select().from(Offer.class).
                    where(Condition.column("name").like(capitalizedSearch + "%")).
                    or(Condition.column("name").like("%" + capitalizedSearch + "%")).
                    or(Condition.column("name").like("%" + capitalizedSearch)).
                    or(Condition.column("vendor").like("%" + capitalizedSearch + "%")).
                    or(Condition.column("details").like("%" + capitalizedSearch + "%")).
                    or(Condition.column("showcase_blocks").like("%" + capitalizedSearch + "%")).
                    or(Condition.column("productFilters").like("%" + capitalizedSearch + "%")).
                    or(addCondition(split)).
                    orderBy(conditions).
                    offset(offset).
                    limit(50).
                    queryList();
        } else
            return null;
    }

    /**
     * Builds one OR group per space-separated word, testing the word against five text columns,
     * and joins the groups with AND, so every word must appear in at least one of those columns.
     * Each word is first reduced through Porter.stem, and the unchanged word is kept if that
     * throws. For "red shoes" the result is (red in any column) AND (shoe in any column), assuming
     * stem turns "shoes" into "shoe".
     */
    private static Condition.CombinedCondition addCondition(String[] split) {
        ArrayList<Condition.CombinedCondition> list = new ArrayList<>();

        for (String s : split) {
            Porter porter = new Porter();
            try {
                s = porter.stem(s);
            } catch (Exception e) {
                Timber.e(e);
            }
            list.add(Condition.CombinedCondition.begin(Condition.column("name").like("%" + s + "%"))
                    .or(Condition.column("vendor").like("%" + s + "%"))
                    .or(Condition.column("details").like("%" + s + "%"))
                    .or(Condition.column("productFilters").like("%" + s + "%"))
                    .or(Condition.column("showcase_blocks").like("%" + s + "%")));
        }

        Condition.CombinedCondition sample = Condition.CombinedCondition.begin(list.get(0));
        if (split.length > 1) {
            for (int j = 1; j < list.size(); ++j)
                sample.and(list.get(j));
        }
        return sample;
    }

    /**
     * Offers with a non-null, non-empty old_price, sorted by discountPercentage from highest to
     * lowest, capped at the limit stored in SettingsProvider.
     */
    public static List<Offer> getSaleOffers() {
        return new Select().from(Offer.class).
                where(Condition.column("old_price").isNotNull()).
                and(Condition.column("old_price").isNot("")).
                orderBy(false, "discountPercentage").
                limit(SettingsProvider.getInstance().getSalesNumberLimit()).
                queryList();
    }


    /**
     * The inner join drops viewed ids that no longer match a product row. The newest 50 are kept
     * by sorting on id in descending order.
     */
    public static List<Offer> getViewedOffers() {
        ArrayList<Offer> offerList = new ArrayList<>();
        Cursor cursor = new Select().
                from(IdViewed.class).as("V").
                join(Offer.class, Join.JoinType.INNER).as("O").
                on(Condition.column(ColumnAlias.columnWithTable("O", "id"))
                        .eq(ColumnAlias.columnWithTable("V", "offerId"))).
                        orderBy(false, "id").
                        limit(50).
                        query();

        return getOffersFromCursor(cursor);
    }

    /**
     * Same shape as getViewedOffers but over the ordered id table: only ids that still match a
     * product, at most 50, sorted by id in descending order.
     */
    public static List<Offer> getOrderedOffers() {
        ArrayList<Offer> offerList = new ArrayList<>();
        Cursor cursor = new Select().
                from(IdOrdered.class).as("V").
                join(Offer.class, Join.JoinType.INNER).as("O").
                on(Condition.column(ColumnAlias.columnWithTable("O", "id"))
                        .eq(ColumnAlias.columnWithTable("V", "offerId"))).
                        orderBy(false, "id").
                        limit(50).
                        query();

        return getOffersFromCursor(cursor);
    }

    /**
     * Favorites that still match a product, sorted by localId from highest to lowest, with no
     * limit on the count.
     */
    public static List<Offer> getFavoritesOffers() {
        ArrayList<Offer> offerList = new ArrayList<>();
        Cursor cursor = new Select().
                from(IdFavorite.class).as("F").
                join(Offer.class, Join.JoinType.INNER).as("O").
                on(Condition.column(ColumnAlias.columnWithTable("O", "id"))
                        .eq(ColumnAlias.columnWithTable("F", "offerId"))).
                        orderBy(false, "localId").
                        query();

        return getOffersFromCursor(cursor);
    }

    /**
     * The first 30 offers by the products' sorting column, in ascending order.
     */
    public static List<Offer> getNewOffers() {
        return new Select().from(Offer.class).
                orderBy("sorting").
                limit(30).
                queryList();
    }

    /**
     * The offer with the highest localId, or null when the table is empty.
     */
    public static Offer getLastOffer() {
        return new Select().from(Offer.class).
                orderBy(false, "localId").
                querySingle();
    }
    /**
     * Same lookup as getLastOffer, but it returns only the id, and an empty string when there are
     * no offers.
     */
    public static String getLastOfferId() {
        Offer o= new Select().from(Offer.class).
                orderBy(false, "localId").
                querySingle();
        return o!= null ? o.getId() : "";
    }



    /**
     * Counts every offer with a non-null old_price; unlike getSaleOffers, rows whose old_price is
     * an empty string are included.
     */
    public static Long getSalesOffersCount() {
        return new Select().count().from(Offer.class)
                .where(Condition.column("old_price").isNotNull())
                .count();
    }

    /**
     * Number of distinct non-null vendor names.
     */
    public static Long getVendorsCount() {
        return new Select("vendor").distinct().
                count().
                from(Offer.class).
                where(Condition.column("vendor").isNotNull()).
                count();
    }

    public static Long getOffersByVendorCount(String vendor) {
        return new Select().count().from(Offer.class).
                where(Condition.column("vendor").eq(vendor)).
                count();
    }

    /**
     * An empty or null order falls back to sorting by id; any other value is used as the ORDER BY
     * text.
     */
    public static List<Offer> getOffersByVendor(String vendor, String order) {
        if (TextUtils.isEmpty(order)) order = "id";
        Timber.v("VENDOR");

        return new Select().from(Offer.class).
                where(Condition.column("vendor").eq(vendor)).
                orderBy(order).
                queryList();
    }

    public static List<Offer> getOffersByVendorSortPriceAsc(String vendor) {
        return new Select().from(Offer.class).
                where(Condition.column("vendor").eq(vendor)).
                orderBy(true, "price").
                queryList();
    }

    /**
     * Matches only the product's own category_id column, not OfferCategory links, and sorts by
     * price from lowest to highest.
     */
    public static List<Offer> getOffersByVendorAndCategorySortPriceAsc(String vendor, Long categoryId) {
        return new Select().from(Offer.class).
                where(Condition.column("vendor").eq(vendor))
                .and(Condition.column("category_id").eq(categoryId)).
                orderBy(true, "price").
                queryList();
    }

    /**
     * Distinct non-null vendor names in alphabetical order; an empty table gives an empty list.
     */
    public static List<String> getVendors() {

        List<String> vendors = new ArrayList<>();

        Cursor cursor = new Select("vendor").distinct().
                from(Offer.class).
                where(Condition.column("vendor").isNotNull()).
                orderBy("vendor").
                query();

        if (cursor.moveToFirst()) {
            do {
                vendors.add(cursor.getString(cursor.getColumnIndex("vendor")));
            } while (cursor.moveToNext());
        }

        cursor.close();

        return vendors;
    }

    /**
     * Breadth-first walk of the category tree: the list from CategoriesRepository serves as a work
     * queue, and each taken category adds its children to the end. The result starts with
     * categoryId. If 1 has children 2 and 3, and 2 has child 4, the result is [1, 2, 3, 4].
     */
    public static ArrayList<Long> getSubcategoryIdList(Long categoryId) {
        List<Category> list = CategoriesRepository.getSubCategoriesForParent(categoryId);
        ArrayList<Long> idList = new ArrayList<>();
        idList.add(categoryId);
        while (list.size() > 0) {
            Category category = list.get(0);
            idList.add(category.getId());
            List<Category> subCat = CategoriesRepository.getSubCategoriesForParent(category.getId());
            list.remove(category);
            list.addAll(subCat);
        }

        return idList;
    }

    /**
     * Cart entries are keyed by both offer id and params, so the same offer with different params
     * is stored as separate rows. Only the first match is returned, or null.
     */
    public static IdCart getCartOfferByOfferIdAndParams(String offerId, String params) {

        return new Select().from(IdCart.class).
                where(Condition.column("offerId").eq(offerId))
                .and(Condition.column("params").eq(params))
                .querySingle();
    }

    /**
     * Like getCartOfferByOfferIdAndParams, but it tells rows apart by the offerOption column
     * instead.
     */
    public static IdCart getCartOfferByOfferIdAndOption(String offerId, String offerOption) {

        return new Select().from(IdCart.class).
                where(Condition.column("offerId").eq(offerId))
                .and(Condition.column("offerOption").eq(offerOption))
                .querySingle();
    }

    public static void truncateCartGifts() {
        Delete.table(CartGift.class);
    }

    public static void truncateCartIds() {
        Delete.table(IdCart.class);
    }

    /**
     * Deletes every cart row for the offer, whatever its params or option.
     */
    public static void truncateCartId(String offerId) {
        new Delete().from(IdCart.class).where(Condition.column("offerId").eq(offerId)).query();
    }

    public static IdFavorite getFavoriteByOfferId(String offerId) {
        return new Select().from(IdFavorite.class)
                .where(Condition.column("offerId").eq(offerId))
                .querySingle();
    }

    public static IdOrdered getOrderedByOfferId(String offerId) {
        return new Select().from(IdOrdered.class)
                .where(Condition.column("offerId").eq(offerId))
                .querySingle();
    }

    public static void truncateIdOrdered() {
        Delete.table(IdOrdered.class);
    }

    public static IdViewed getViewedByOfferId(String offerId) {
        return new Select().from(IdViewed.class)
                .where(Condition.column("offerId").eq(offerId))
                .querySingle();
    }

    public static void truncateIdViewed() {
        Delete.table(IdViewed.class);
    }


    /**
     * Collects image paths from two sources: the rows returned by the SQL string in
     * SettingsProvider's first-tab value, then every offer. Each row's "images" column is split on
     * ";" and its single "image" column is always added, even when null. The first-tab query must
     * therefore return columns named images and image. The list is not deduplicated.
     */
    public static List<String> getImagesPathList() {
        List<String> imagesList = new ArrayList<>();
        Cursor cursor = new Select("images", "image").from(Offer.class).query();
        SQLiteDatabase db = FlowManager.getDatabase("com_ib_db").getWritableDatabase();
        Cursor cursor1 = db.rawQuery(SettingsProvider.getInstance().getFirstTabValue(), null);
        if (cursor1.moveToFirst()) {
            do {
                String imgs = cursor1.getString(cursor1.getColumnIndex("images"));
                if (imgs != null)
                    imagesList.addAll(Arrays.asList(imgs.split(";")));
                imagesList.add(cursor1.getString(cursor1.getColumnIndex("image")));
            } while (cursor1.moveToNext());
        }
        cursor1.close();

        if (cursor.moveToFirst()) {
            do {
                String images = cursor.getString(cursor.getColumnIndex("images"));
                if (images != null)
                    imagesList.addAll(Arrays.asList(images.split(";")));
                imagesList.add(cursor.getString(cursor.getColumnIndex("image")));
            } while (cursor.moveToNext());
        }
        cursor.close();

        return imagesList;
    }

    public static void updateDiscountPercentage(double discountPercentage){
        // Writes the same discount value into every product row, since the update has no
        // condition.
        new Update<>(Offer.class).set(Condition.column("discountPercentage").eq(discountPercentage)).queryClose();
    }

    /**
     * Counts distinct product ids in the category, whether linked through OfferCategory or through
     * category_id. UNION drops duplicate ids, so an offer matched both ways is counted once. The
     * count is the cursor's row count, and an empty result gives 0.
     */
    public static Long getOffersByCategoryCount(Long categoryId) {

        SQLiteDatabase database = FlowManager.getDatabase("com_ib_db").getWritableDatabase();
        String query;
        String categoryIdString = categoryId.toString();

        SQLiteQueryBuilder sampleBuilder = new SQLiteQueryBuilder();
        sampleBuilder.setDistinct(true);
        query = sampleBuilder.buildUnionQuery(new String[]{
                        sampleBuilder.buildQueryString(true
                                , "products as O" + " inner join OfferCategory as OC on O.id = Oc.offerId",
                                new String[]{"O.id"}, "OC.categoryId = " + categoryIdString,
                                null, null, null, null),
                        sampleBuilder.buildQueryString(true, "products as O",
                                new String[]{"O.id"}, "O.category_id = " + categoryIdString,
                                null, null, null, null)},
                null, null);
        Cursor cursor = database.rawQuery(query, null);
        Long count = 0L;
        if (cursor.moveToFirst())
            count = Long.valueOf(cursor.getCount());

        cursor.close();
        return count;
    }

    /**
     * Same union count as getOffersByCategoryCount, but over the category and all its descendants,
     * using the IN list built as in getAllOffersByCategory.
     */
    public static Long getOffersFromSubcategoriesCount(Long categoryId) {

        SQLiteDatabase database = FlowManager.getDatabase("com_ib_db").getWritableDatabase();
        String query;

        List<Long> subCategoriesId = getSubcategoryIdList(categoryId);
        subCategoriesId.add(categoryId);
        String categoriesList = "(";
        for (int i = 0; i < subCategoriesId.size(); ++i) {
            if (i > 0) categoriesList += ", ";
            categoriesList += subCategoriesId.get(i);
        }
        categoriesList += ")";

        SQLiteQueryBuilder sampleBuilder = new SQLiteQueryBuilder();
        sampleBuilder.setDistinct(true);
        query = sampleBuilder.buildUnionQuery(new String[]{
                        sampleBuilder.buildQueryString(true
                                , "products as O" + " inner join OfferCategory as OC on O.id = Oc.offerId",
                                new String[]{"O.id"}, "OC.categoryId in " + categoriesList,
                                null, null, null, null),
                        sampleBuilder.buildQueryString(true, "products as O",
                                new String[]{"O.id"}, "O.category_id in " + categoriesList,
                                null, null, null, null)},
                null, null);
        Cursor cursor = database.rawQuery(query, null);
        Long count = 0L;
        if (cursor.moveToFirst())
            count = Long.valueOf(cursor.getCount());

        cursor.close();
        return count;
    }

    /**
     * Runs a caller-supplied SQL string, whose result must contain every column read by
     * getOffersFromCursor. Any exception, including a missing column, closes the cursor if it is
     * open and returns null instead of a list.
     */
    public static List<Offer> getOffersByCustomQuery(String query){
        ArrayList<Offer> offerList = new ArrayList<>();
        Cursor cursor = null;
        try {
            SQLiteDatabase database = FlowManager.getDatabase("com_ib_db").getWritableDatabase();
            cursor = database.rawQuery(query, new String[]{});
            return  getOffersFromCursor(cursor);
        } catch (Exception e){
            if (cursor != null && !cursor.isClosed()) cursor.close();
            return null;
        }
    }



    /**
     * Saves the offers one by one through saveOffer, so each one is first looked up by id.
     */
    public static void saveOffers(List<Offer> offers){
        for (Offer offer : offers) {
            saveOffer(offer);
        }
    }

    /**
     * Copies the stored row's localId onto an incoming offer with the same id, so the save keeps
     * the existing localId. A null arPrice becomes an empty list before saving.
     */
    public static void saveOffer(Offer offer) {
        Offer oldOffer = getOfferById(offer.getId());
        if (oldOffer != null) offer.setLocalId(oldOffer.getLocalId());
        if (offer.getArPrice() == null) offer.setArPrice(new ArrayList<>());
        offer.save();
    }

    /**
     * Deletes the stored "full;" copy of the offer, if any.
     */
    public static void cleanupFullItems(String offerId){
        new Delete().from(Offer.class).where(Condition.column("id").eq("full;"+offerId)).query();
    }

    /**
     * Deletes the stored "short;" copy of the offer, if any.
     */
    public static void cleanupMinimalItems(String offerId){
        new Delete().from(Offer.class).where(Condition.column("id").eq("short;"+offerId)).query();
    }

    /**
     * Stores a separate copy under the id "full;" + id, so offer 42 is stored as "full;42". The
     * old copy is deleted first, and localId is cleared so the copy is saved as its own row rather
     * than over the plain offer. Both fields are then restored, leaving the caller's object
     * unchanged.
     */
    public static void saveFullOffer(Offer offer){
        cleanupFullItems(offer.getId());
        Long localId = offer.getLocalId();
        offer.setLocalId(null);
        String id = offer.getId();
        offer.setId("full;"+id);
        offer.save();
        offer.setLocalId(localId);
        offer.setId(id);
    }

    /**
     * Mirrors saveFullOffer with the "short;" prefix, keeping at most one short copy per offer id.
     */
    public static void saveMinimalOffer(Offer offer){
        cleanupMinimalItems(offer.getId());
        Long localId = offer.getLocalId();
        offer.setLocalId(null);
        String id = offer.getId();
        offer.setId("short;"+id);
        offer.save();
        offer.setLocalId(localId);
        offer.setId(id);
    }

    /**
     * Reads back the copy written by saveFullOffer, or returns null if none was saved.
     */
    public static Offer getFullOffer(String offerId){
        return getOfferById("full;"+offerId);
    }

    /**
     * Removes offers by their own category_id only; OfferCategory links and offers linked only
     * through that table are left alone.
     */
    public static void deleteOffers(long categoryId){
        new Delete().from(Offer.class).where(Condition.column("category_id").eq(categoryId)).query();
    }

}
