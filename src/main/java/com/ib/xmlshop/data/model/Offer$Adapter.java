/*
 * Maps an Offer to and from rows of the SQLite table "products" for DBFlow. getCreationQuery
 * defines that table with an auto-incrementing localId key plus 34 data columns. Writing goes
 * through three paths: bindToStatement fills the positional insert from getInsertStatementQuery,
 * bindToContentValues fills a named map that includes localId, and bindToInsertValues fills the
 * same map without it. Reading goes through loadFromCursor. Once a row is inserted,
 * updateAutoIncrement copies the generated key into localId. exists, getPrimaryModelWhere and
 * getAutoIncrementingId all depend on that key, so a model only counts as stored once localId is
 * positive.
 */
package com.ib.xmlshop.data.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.data.Blob;
import com.raizlabs.android.dbflow.sql.builder.Condition;
import com.raizlabs.android.dbflow.sql.builder.ConditionQueryBuilder;
import com.raizlabs.android.dbflow.structure.ModelAdapter;

/**
 * The adapter holds no state of its own; every method reads or writes only the Offer passed in,
 * plus the shared Boolean type converter looked up through FlowManager.
 */
public final class Offer$Adapter extends ModelAdapter<Offer> {
    
    /**
     * Nothing needs initialising, because the table layout lives entirely in the constant SQL
     * strings and the per-column code below.
     */
    public Offer$Adapter() {
        
    }
    
    @Override
    public final Class<Offer> getModelClass() {
        // Binds this adapter to the Offer model class, the type that newInstance creates and that
        // every bind and load method takes.
        return Offer.class;
    }
    
    @Override
    public final String getTableName() {
        // The same table name is hard-coded in the insert and creation strings, so a rename has to
        // touch all three places.
        return "products";
    }
    
    @Override
    public final Offer newInstance() {
        // Returns an Offer with its default field values. loadFromCursor overwrites only fields
        // whose columns appear in the cursor, so fields for absent columns keep these defaults.
        return new Offer();
    }
    
    @Override
    protected final String getInsertStatementQuery() {
        // Lists 34 columns and leaves out localId, so SQLite assigns the key on insert. The order
        // of names here sets the 1-based parameter numbers used in bindToStatement, so adding or
        // moving a column means renumbering there. SQLite matches column names regardless of case,
        // so these upper-case names reach the lower-case columns of the creation query.
        return "INSERT INTO `products` (`ID`, `AVAILABLE`, `URL`, `PRICE`, `OLD_PRICE`, `AR_PRICE`, `CURRENCY_ID`, `CATEGORY_ID`, `IMAGE`, `DELIVERY`, `NAME`, `VENDOR`, `DETAILS`, `SALES_NOTES`, `REC`, `DISCOUNTPERCENTAGE`, `IMAGES`, `OPTIONS`, `GOODS_MIN_QUANTITY`, `GOODS_STEP_QUANTITY`, `PRICE_OPTIONS`, `LOCAL_DELIVERY_COST`, `RECOMMENDED_IDS`, `SORTING`, `PRODUCTTYPEID`, `SHOWCASE_BLOCKS`, `PRODUCTSTATUS`, `PRODUCTFILTERS`, `PRODUCTGROUPING`, `PRICE1`, `OLD_PRICE1`, `MEASURE`, `AVAILABLE_COUNT`, `TRACK_AVAILABILITY`) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
    }
    
    @Override
    public final void bindToStatement(SQLiteStatement paramSQLiteStatement, Offer paramOffer) {
        
        // Slot 1 is the feed id string, not localId. localId is absent from the insert, so every
        // slot number is one position ahead of where localId would otherwise sit.
        if (paramOffer.id != null) {
            paramSQLiteStatement.bindString(1, paramOffer.id);
        } else {
            paramSQLiteStatement.bindNull(1);
        }
        
        
        // Booleans pass through the registered Boolean converter, and its database value fills an
        // INTEGER column. A null result from the converter binds SQL NULL instead.
        Object toAvailable = FlowManager.getTypeConverterForClass(Boolean.class).getDBValue(paramOffer.available);
        if (toAvailable != null) {
            // The cast requires the Boolean converter's database value to be an Integer; a
            // converter returning any other type would fail here with a ClassCastException.
            paramSQLiteStatement.bindLong(2, (Integer)toAvailable);
        } else {
            paramSQLiteStatement.bindNull(2);
        }
        
        if (paramOffer.url != null) {
            paramSQLiteStatement.bindString(3, paramOffer.url);
        } else {
            paramSQLiteStatement.bindNull(3);
        }
        
        if (paramOffer.price != null) {
            // Price goes into a REAL column as a double, while old price in slot 5 is bound as a
            // string into a TEXT column; the two price columns differ in storage type.
            paramSQLiteStatement.bindDouble(4, paramOffer.price);
        } else {
            paramSQLiteStatement.bindNull(4);
        }
        
        if (paramOffer.oldprice != null) {
            paramSQLiteStatement.bindString(5, paramOffer.oldprice);
        } else {
            paramSQLiteStatement.bindNull(5);
        }
        
        // arPrice is a DBFlow Blob wrapper. The wrapper itself is dereferenced and only its byte
        // array is checked for null, so a wrapper holding null bytes stores NULL.
        if (paramOffer.arPrice.getBlob() != null) {
            paramSQLiteStatement.bindBlob(6, paramOffer.arPrice.getBlob());
        } else {
            paramSQLiteStatement.bindNull(6);
        }
        
        if (paramOffer.currencyId != null) {
            paramSQLiteStatement.bindString(7, paramOffer.currencyId);
        } else {
            paramSQLiteStatement.bindNull(7);
        }
        
        if (paramOffer.categoryId != null) {
            // The category id is stored as an INTEGER via bindLong, matching the getLong read in
            // loadFromCursor.
            paramSQLiteStatement.bindLong(8, paramOffer.categoryId);
        } else {
            paramSQLiteStatement.bindNull(8);
        }
        
        if (paramOffer.pictureUrl != null) {
            paramSQLiteStatement.bindString(9, paramOffer.pictureUrl);
        } else {
            paramSQLiteStatement.bindNull(9);
        }
        
        
        Object toDelivery = FlowManager.getTypeConverterForClass(Boolean.class).getDBValue(paramOffer.delivery);
        if (toDelivery != null) {
            paramSQLiteStatement.bindLong(10, (Integer)toDelivery);
        } else {
            paramSQLiteStatement.bindNull(10);
        }
        
        if (paramOffer.name != null) {
            paramSQLiteStatement.bindString(11, paramOffer.name);
        } else {
            paramSQLiteStatement.bindNull(11);
        }
        
        if (paramOffer.vendor != null) {
            paramSQLiteStatement.bindString(12, paramOffer.vendor);
        } else {
            paramSQLiteStatement.bindNull(12);
        }
        
        if (paramOffer.description != null) {
            paramSQLiteStatement.bindString(13, paramOffer.description);
        } else {
            paramSQLiteStatement.bindNull(13);
        }
        
        if (paramOffer.salesNotes != null) {
            paramSQLiteStatement.bindString(14, paramOffer.salesNotes);
        } else {
            paramSQLiteStatement.bindNull(14);
        }
        
        if (paramOffer.rec != null) {
            paramSQLiteStatement.bindString(15, paramOffer.rec);
        } else {
            paramSQLiteStatement.bindNull(15);
        }
        
        if (paramOffer.discountPercentage != null) {
            paramSQLiteStatement.bindDouble(16, paramOffer.discountPercentage);
        } else {
            paramSQLiteStatement.bindNull(16);
        }
        
        if (paramOffer.images != null) {
            paramSQLiteStatement.bindString(17, paramOffer.images);
        } else {
            paramSQLiteStatement.bindNull(17);
        }
        
        if (paramOffer.options != null) {
            paramSQLiteStatement.bindString(18, paramOffer.options);
        } else {
            paramSQLiteStatement.bindNull(18);
        }
        
        // Minimum and step quantities have no null branch, so a value is bound for both on every
        // call.
        paramSQLiteStatement.bindDouble(19, paramOffer.minQuantity);
        paramSQLiteStatement.bindDouble(20, paramOffer.stepQuantity);
        
        if (paramOffer.priceOptions != null) {
            paramSQLiteStatement.bindString(21, paramOffer.priceOptions);
        } else {
            paramSQLiteStatement.bindNull(21);
        }
        
        if (paramOffer.local_delivery_cost != null) {
            paramSQLiteStatement.bindString(22, paramOffer.local_delivery_cost);
        } else {
            paramSQLiteStatement.bindNull(22);
        }
        
        if (paramOffer.recommended_ids != null) {
            paramSQLiteStatement.bindString(23, paramOffer.recommended_ids);
        } else {
            paramSQLiteStatement.bindNull(23);
        }
        
        // sorting is bound as a long. productTypeId is widened to long for bindLong, so a type id
        // of 7 is stored as 7L and read back with getInt.
        paramSQLiteStatement.bindLong(24, paramOffer.sorting);
        paramSQLiteStatement.bindLong(25, (long) paramOffer.productTypeId);
        
        // From slot 26 onward, values come through getters rather than fields. Each getter is
        // called twice, once for the null test and once for the bind, so it should return the same
        // value both times.
        if (paramOffer.getShowcaseBlocks() != null) {
            paramSQLiteStatement.bindString(26, paramOffer.getShowcaseBlocks());
        } else {
            paramSQLiteStatement.bindNull(26);
        }
        
        if (paramOffer.getProductStatus() != null) {
            paramSQLiteStatement.bindString(27, paramOffer.getProductStatus());
        } else {
            paramSQLiteStatement.bindNull(27);
        }
        
        if (paramOffer.getProductFilters() != null) {
            paramSQLiteStatement.bindString(28, paramOffer.getProductFilters());
        } else {
            paramSQLiteStatement.bindNull(28);
        }
        
        if (paramOffer.getProductGrouping() != null) {
            paramSQLiteStatement.bindString(29, paramOffer.getProductGrouping());
        } else {
            paramSQLiteStatement.bindNull(29);
        }
        
        // The additional price mirrors slots 4 and 5: the current price binds as a REAL double,
        // and the additional old price in slot 31 binds as TEXT.
        if (paramOffer.getAdditionalPrice() != null) {
            paramSQLiteStatement.bindDouble(30, paramOffer.getAdditionalPrice());
        } else {
            paramSQLiteStatement.bindNull(30);
        }
        
        if (paramOffer.getAdditionalOldPrice() != null) {
            paramSQLiteStatement.bindString(31, paramOffer.getAdditionalOldPrice());
        } else {
            paramSQLiteStatement.bindNull(31);
        }
        
        if (paramOffer.getMeasure() != null) {
            paramSQLiteStatement.bindString(32, paramOffer.getMeasure());
        } else {
            paramSQLiteStatement.bindNull(32);
        }
        
        // Available count has no null branch, so the REAL column always receives a number from
        // this path.
        paramSQLiteStatement.bindDouble(33, paramOffer.getAvailableCount());
        
        
        // Slot 34 is the last placeholder. The count of question marks in the insert string must
        // equal the highest index bound here, or binding will fail or leave slots unset.
        Object toTrackAvailability = FlowManager.getTypeConverterForClass(Boolean.class).getDBValue(paramOffer.getTrackAvailability());
        if (toTrackAvailability != null) {
            paramSQLiteStatement.bindLong(34, (Integer)toTrackAvailability);
        } else {
            paramSQLiteStatement.bindNull(34);
        }
    }
    
    @Override
    public final void bindToContentValues(ContentValues contentValues, Offer paramOffer) {
        
        // localId is the one key written here that bindToInsertValues leaves out. A null localId
        // is written as an explicit null entry.
        if (paramOffer.localId != null) {
            contentValues.put("localId", paramOffer.localId);
        } else {
            contentValues.putNull("localId");
        }
        
        if (paramOffer.id != null) {
            contentValues.put("id", paramOffer.id);
        } else {
            contentValues.putNull("id");
        }
        
        
        // Uses the same Boolean converter as the statement path, so a flag stored through either
        // path has the same INTEGER form.
        Object toAvailable = FlowManager.getTypeConverterForClass(Boolean.class).getDBValue(paramOffer.available);
        if (toAvailable != null) {
            contentValues.put("available", (Integer)toAvailable);
        } else {
            contentValues.putNull("available");
        }
        
        if (paramOffer.url != null) {
            contentValues.put("url", paramOffer.url);
        } else {
            contentValues.putNull("url");
        }
        
        if (paramOffer.price != null) {
            contentValues.put("price", paramOffer.price);
        } else {
            contentValues.putNull("price");
        }
        
        if (paramOffer.oldprice != null) {
            contentValues.put("old_price", paramOffer.oldprice);
        } else {
            contentValues.putNull("old_price");
        }
        
        // The raw bytes from the Blob wrapper are stored, not the wrapper. As in bindToStatement,
        // the wrapper itself must be non-null.
        if (paramOffer.arPrice.getBlob() != null) {
            contentValues.put("ar_price", paramOffer.arPrice.getBlob());
        } else {
            contentValues.putNull("ar_price");
        }
        
        if (paramOffer.currencyId != null) {
            contentValues.put("currency_id", paramOffer.currencyId);
        } else {
            contentValues.putNull("currency_id");
        }
        
        // The category id goes in as a Long, matching the INTEGER column and the getLong read
        // back.
        if (paramOffer.categoryId != null) {
            contentValues.put("category_id", paramOffer.categoryId);
        } else {
            contentValues.putNull("category_id");
        }
        
        if (paramOffer.pictureUrl != null) {
            contentValues.put("image", paramOffer.pictureUrl);
        } else {
            contentValues.putNull("image");
        }
        
        
        Object toDelivery = FlowManager.getTypeConverterForClass(Boolean.class).getDBValue(paramOffer.delivery);
        if (toDelivery != null) {
            contentValues.put("delivery", (Integer)toDelivery);
        } else {
            contentValues.putNull("delivery");
        }
        
        if (paramOffer.name != null) {
            contentValues.put("name", paramOffer.name);
        } else {
            contentValues.putNull("name");
        }
        
        if (paramOffer.vendor != null) {
            contentValues.put("vendor", paramOffer.vendor);
        } else {
            contentValues.putNull("vendor");
        }
        
        if (paramOffer.description != null) {
            contentValues.put("details", paramOffer.description);
        } else {
            contentValues.putNull("details");
        }
        
        if (paramOffer.salesNotes != null) {
            contentValues.put("sales_notes", paramOffer.salesNotes);
        } else {
            contentValues.putNull("sales_notes");
        }
        
        if (paramOffer.rec != null) {
            contentValues.put("rec", paramOffer.rec);
        } else {
            contentValues.putNull("rec");
        }
        
        if (paramOffer.discountPercentage != null) {
            contentValues.put("discountPercentage", paramOffer.discountPercentage);
        } else {
            contentValues.putNull("discountPercentage");
        }
        
        if (paramOffer.images != null) {
            contentValues.put("images", paramOffer.images);
        } else {
            contentValues.putNull("images");
        }
        
        if (paramOffer.options != null) {
            contentValues.put("options", paramOffer.options);
        } else {
            contentValues.putNull("options");
        }
        
        // These quantities have no null branch and are always put as numbers.
        contentValues.put("goods_min_quantity", paramOffer.minQuantity);
        contentValues.put("goods_step_quantity", paramOffer.stepQuantity);
        
        if (paramOffer.priceOptions != null) {
            contentValues.put("price_options", paramOffer.priceOptions);
        } else {
            contentValues.putNull("price_options");
        }
        
        if (paramOffer.local_delivery_cost != null) {
            contentValues.put("local_delivery_cost", paramOffer.local_delivery_cost);
        } else {
            contentValues.putNull("local_delivery_cost");
        }
        
        if (paramOffer.recommended_ids != null) {
            contentValues.put("recommended_ids", paramOffer.recommended_ids);
        } else {
            contentValues.putNull("recommended_ids");
        }
        
        // sorting and productTypeId are put directly, with no null branch, into INTEGER columns.
        contentValues.put("sorting", paramOffer.sorting);
        contentValues.put("productTypeId", paramOffer.productTypeId);
        
        if (paramOffer.getShowcaseBlocks() != null) {
            contentValues.put("showcase_blocks", paramOffer.getShowcaseBlocks());
        } else {
            contentValues.putNull("showcase_blocks");
        }
        
        if (paramOffer.getProductStatus() != null) {
            contentValues.put("productStatus", paramOffer.getProductStatus());
        } else {
            contentValues.putNull("productStatus");
        }
        
        if (paramOffer.getProductFilters() != null) {
            contentValues.put("productFilters", paramOffer.getProductFilters());
        } else {
            contentValues.putNull("productFilters");
        }
        
        if (paramOffer.getProductGrouping() != null) {
            contentValues.put("productGrouping", paramOffer.getProductGrouping());
        } else {
            contentValues.putNull("productGrouping");
        }
        
        // The additional price is stored in price1 as a number, and the additional old price in
        // old_price1 as text, mirroring price and old_price.
        if (paramOffer.getAdditionalPrice() != null) {
            contentValues.put("price1", paramOffer.getAdditionalPrice());
        } else {
            contentValues.putNull("price1");
        }
        
        if (paramOffer.getAdditionalOldPrice() != null) {
            contentValues.put("old_price1", paramOffer.getAdditionalOldPrice());
        } else {
            contentValues.putNull("old_price1");
        }
        
        if (paramOffer.getMeasure() != null) {
            contentValues.put("measure", paramOffer.getMeasure());
        } else {
            contentValues.putNull("measure");
        }
        
        // available_count always receives a value, matching the statement path.
        contentValues.put("available_count", paramOffer.getAvailableCount());
        
        
        // The track-availability flag is converted exactly as in bindToStatement, so both write
        // paths store the same INTEGER.
        Object toTrackAvailability = FlowManager.getTypeConverterForClass(Boolean.class).getDBValue(paramOffer.getTrackAvailability());
        if (toTrackAvailability != null) {
            contentValues.put("track_availability", (Integer)toTrackAvailability);
        } else {
            contentValues.putNull("track_availability");
        }
    }
    
    @Override
    public final void bindToInsertValues(ContentValues contentValues, Offer paramOffer) {
        
        // The first entry is the feed id. Putting an explicit null keeps the key in the map, so an
        // insert from it writes NULL.
        if (paramOffer.id != null) {
            contentValues.put("id", paramOffer.id);
        } else {
            contentValues.putNull("id");
        }
        
        
        Object toAvailable = FlowManager.getTypeConverterForClass(Boolean.class).getDBValue(paramOffer.available);
        if (toAvailable != null) {
            contentValues.put("available", (Integer)toAvailable);
        } else {
            contentValues.putNull("available");
        }
        
        if (paramOffer.url != null) {
            contentValues.put("url", paramOffer.url);
        } else {
            contentValues.putNull("url");
        }
        
        if (paramOffer.price != null) {
            contentValues.put("price", paramOffer.price);
        } else {
            contentValues.putNull("price");
        }
        
        if (paramOffer.oldprice != null) {
            contentValues.put("old_price", paramOffer.oldprice);
        } else {
            contentValues.putNull("old_price");
        }
        
        // Same Blob handling as the other write paths: the wrapper is dereferenced and only its
        // bytes are checked for null.
        if (paramOffer.arPrice.getBlob() != null) {
            contentValues.put("ar_price", paramOffer.arPrice.getBlob());
        } else {
            contentValues.putNull("ar_price");
        }
        
        if (paramOffer.currencyId != null) {
            contentValues.put("currency_id", paramOffer.currencyId);
        } else {
            contentValues.putNull("currency_id");
        }
        
        if (paramOffer.categoryId != null) {
            contentValues.put("category_id", paramOffer.categoryId);
        } else {
            contentValues.putNull("category_id");
        }
        
        if (paramOffer.pictureUrl != null) {
            contentValues.put("image", paramOffer.pictureUrl);
        } else {
            contentValues.putNull("image");
        }
        
        
        Object toDelivery = FlowManager.getTypeConverterForClass(Boolean.class).getDBValue(paramOffer.delivery);
        if (toDelivery != null) {
            contentValues.put("delivery", (Integer)toDelivery);
        } else {
            contentValues.putNull("delivery");
        }
        
        if (paramOffer.name != null) {
            contentValues.put("name", paramOffer.name);
        } else {
            contentValues.putNull("name");
        }
        
        if (paramOffer.vendor != null) {
            contentValues.put("vendor", paramOffer.vendor);
        } else {
            contentValues.putNull("vendor");
        }
        
        if (paramOffer.description != null) {
            contentValues.put("details", paramOffer.description);
        } else {
            contentValues.putNull("details");
        }
        
        if (paramOffer.salesNotes != null) {
            contentValues.put("sales_notes", paramOffer.salesNotes);
        } else {
            contentValues.putNull("sales_notes");
        }
        
        if (paramOffer.rec != null) {
            contentValues.put("rec", paramOffer.rec);
        } else {
            contentValues.putNull("rec");
        }
        
        if (paramOffer.discountPercentage != null) {
            contentValues.put("discountPercentage", paramOffer.discountPercentage);
        } else {
            contentValues.putNull("discountPercentage");
        }
        
        if (paramOffer.images != null) {
            contentValues.put("images", paramOffer.images);
        } else {
            contentValues.putNull("images");
        }
        
        if (paramOffer.options != null) {
            contentValues.put("options", paramOffer.options);
        } else {
            contentValues.putNull("options");
        }
        
        // Quantities are put unconditionally, as in the other two write paths.
        contentValues.put("goods_min_quantity", paramOffer.minQuantity);
        contentValues.put("goods_step_quantity", paramOffer.stepQuantity);
        
        if (paramOffer.priceOptions != null) {
            contentValues.put("price_options", paramOffer.priceOptions);
        } else {
            contentValues.putNull("price_options");
        }
        
        if (paramOffer.local_delivery_cost != null) {
            contentValues.put("local_delivery_cost", paramOffer.local_delivery_cost);
        } else {
            contentValues.putNull("local_delivery_cost");
        }
        
        if (paramOffer.recommended_ids != null) {
            contentValues.put("recommended_ids", paramOffer.recommended_ids);
        } else {
            contentValues.putNull("recommended_ids");
        }
        
        // sorting and productTypeId are written without null checks, like the statement bindings
        // at slots 24 and 25.
        contentValues.put("sorting", paramOffer.sorting);
        contentValues.put("productTypeId", paramOffer.productTypeId);
        
        if (paramOffer.getShowcaseBlocks() != null) {
            contentValues.put("showcase_blocks", paramOffer.getShowcaseBlocks());
        } else {
            contentValues.putNull("showcase_blocks");
        }
        
        if (paramOffer.getProductStatus() != null) {
            contentValues.put("productStatus", paramOffer.getProductStatus());
        } else {
            contentValues.putNull("productStatus");
        }
        
        if (paramOffer.getProductFilters() != null) {
            contentValues.put("productFilters", paramOffer.getProductFilters());
        } else {
            contentValues.putNull("productFilters");
        }
        
        if (paramOffer.getProductGrouping() != null) {
            contentValues.put("productGrouping", paramOffer.getProductGrouping());
        } else {
            contentValues.putNull("productGrouping");
        }
        
        if (paramOffer.getAdditionalPrice() != null) {
            contentValues.put("price1", paramOffer.getAdditionalPrice());
        } else {
            contentValues.putNull("price1");
        }
        
        if (paramOffer.getAdditionalOldPrice() != null) {
            contentValues.put("old_price1", paramOffer.getAdditionalOldPrice());
        } else {
            contentValues.putNull("old_price1");
        }
        
        if (paramOffer.getMeasure() != null) {
            contentValues.put("measure", paramOffer.getMeasure());
        } else {
            contentValues.putNull("measure");
        }
        
        // available_count and track_availability close the map, keeping the column set equal to
        // the 34 names in the insert statement.
        contentValues.put("available_count", paramOffer.getAvailableCount());
        
        
        // The converter output is cast to Integer, so this path also relies on the Boolean
        // converter producing an Integer.
        Object toTrackAvailability = FlowManager.getTypeConverterForClass(Boolean.class).getDBValue(paramOffer.getTrackAvailability());
        if (toTrackAvailability != null) {
            contentValues.put("track_availability", (Integer)toTrackAvailability);
        } else {
            contentValues.putNull("track_availability");
        }
    }
    
    @Override
    public final boolean exists(Offer model) {
        boolean retValue = false;
        retValue = model.localId != null && model.localId > 0;
        return retValue;
    }
    
    @Override
    public final void loadFromCursor(Cursor cursor, Offer paramOffer) {
        
        // localId is read as a long. A NULL cell sets the field to null, which makes exists return
        // false for that model.
        int indexLocalId = cursor.getColumnIndex("localId");
        if (indexLocalId != -1 ) {
            if (cursor.isNull(indexLocalId)) {
                paramOffer.localId = null;
            } else {
                paramOffer.localId = cursor.getLong(indexLocalId);
            }
        }
        
        int indexId = cursor.getColumnIndex("id");
        if (indexId != -1 ) {
            if (cursor.isNull(indexId)) {
                paramOffer.id = null;
            } else {
                paramOffer.id = cursor.getString(indexId);
            }
        }
        
        int indexAvailable = cursor.getColumnIndex("available");
        if (indexAvailable != -1 ) {
            
            // Unlike the text and number columns, this flag has no isNull branch; the converter
            // always receives the int that getInt returns for the cell.
            paramOffer.available = (Boolean) FlowManager.getTypeConverterForClass(Boolean.class).getModelValue(cursor.getInt(indexAvailable));
        }
        
        int indexUrl = cursor.getColumnIndex("url");
        if (indexUrl != -1 ) {
            if (cursor.isNull(indexUrl)) {
                paramOffer.url = null;
            } else {
                paramOffer.url = cursor.getString(indexUrl);
            }
        }
        
        int indexPrice = cursor.getColumnIndex("price");
        if (indexPrice != -1 ) {
            if (cursor.isNull(indexPrice)) {
                paramOffer.price = null;
            } else {
                paramOffer.price = cursor.getDouble(indexPrice);
            }
        }
        
        int indexOldPrice = cursor.getColumnIndex("old_price");
        if (indexOldPrice != -1 ) {
            if (cursor.isNull(indexOldPrice)) {
                paramOffer.oldprice = null;
            } else {
                paramOffer.oldprice = cursor.getString(indexOldPrice);
            }
        }
        
        int indexArPrice = cursor.getColumnIndex("ar_price");
        if (indexArPrice != -1 ) {
            if (cursor.isNull(indexArPrice)) {
                // A NULL ar_price still produces a Blob object wrapping null, not a null field.
                // The write paths call arPrice.getBlob() without a null check on arPrice, so they
                // depend on this object being there.
                paramOffer.arPrice = new Blob(null);
            } else {
                paramOffer.arPrice = new Blob(cursor.getBlob(indexArPrice));
            }
        }
        
        int indexCurrencyId = cursor.getColumnIndex("currency_id");
        if (indexCurrencyId != -1 ) {
            if (cursor.isNull(indexCurrencyId)) {
                paramOffer.currencyId = null;
            } else {
                paramOffer.currencyId = cursor.getString(indexCurrencyId);
            }
        }
        
        int indexCategoryId = cursor.getColumnIndex("category_id");
        if (indexCategoryId != -1 ) {
            if (cursor.isNull(indexCategoryId)) {
                paramOffer.categoryId = null;
            } else {
                // category_id is read as a long, matching the bindLong and Long writes.
                paramOffer.categoryId = cursor.getLong(indexCategoryId);
            }
        }
        
        int indexPictureUrl = cursor.getColumnIndex("image");
        if (indexPictureUrl != -1 ) {
            if (cursor.isNull(indexPictureUrl)) {
                paramOffer.pictureUrl = null;
            } else {
                paramOffer.pictureUrl = cursor.getString(indexPictureUrl);
            }
        }
        
        int indexDelivery = cursor.getColumnIndex("delivery");
        if (indexDelivery != -1 ) {
            
            // The delivery flag is converted the same way as available: getInt without an isNull
            // test, then the Boolean converter.
            paramOffer.delivery = (Boolean) FlowManager.getTypeConverterForClass(Boolean.class).getModelValue(cursor.getInt(indexDelivery));
        }
        
        int indexName = cursor.getColumnIndex("name");
        if (indexName != -1 ) {
            if (cursor.isNull(indexName)) {
                paramOffer.name = null;
            } else {
                paramOffer.name = cursor.getString(indexName);
            }
        }
        
        int indexVendor = cursor.getColumnIndex("vendor");
        if (indexVendor != -1 ) {
            if (cursor.isNull(indexVendor)) {
                paramOffer.vendor = null;
            } else {
                paramOffer.vendor = cursor.getString(indexVendor);
            }
        }
        
        int indexDescription = cursor.getColumnIndex("details");
        if (indexDescription != -1 ) {
            if (cursor.isNull(indexDescription)) {
                paramOffer.description = null;
            } else {
                paramOffer.description = cursor.getString(indexDescription);
            }
        }
        
        int indexSalesNotes = cursor.getColumnIndex("sales_notes");
        if (indexSalesNotes != -1 ) {
            if (cursor.isNull(indexSalesNotes)) {
                paramOffer.salesNotes = null;
            } else {
                paramOffer.salesNotes = cursor.getString(indexSalesNotes);
            }
        }
        
        int indexRec = cursor.getColumnIndex("rec");
        if (indexRec != -1 ) {
            if (cursor.isNull(indexRec)) {
                paramOffer.rec = null;
            } else {
                paramOffer.rec = cursor.getString(indexRec);
            }
        }
        
        int indexDiscountPercentage = cursor.getColumnIndex("discountPercentage");
        if (indexDiscountPercentage != -1 ) {
            if (cursor.isNull(indexDiscountPercentage)) {
                paramOffer.discountPercentage = null;
            } else {
                paramOffer.discountPercentage = cursor.getDouble(indexDiscountPercentage);
            }
        }
        
        int indexImages = cursor.getColumnIndex("images");
        if (indexImages != -1 ) {
            if (cursor.isNull(indexImages)) {
                paramOffer.images = null;
            } else {
                paramOffer.images = cursor.getString(indexImages);
            }
        }
        
        int indexOptions = cursor.getColumnIndex("options");
        if (indexOptions != -1 ) {
            if (cursor.isNull(indexOptions)) {
                paramOffer.options = null;
            } else {
                paramOffer.options = cursor.getString(indexOptions);
            }
        }
        
        int indexMinQuantity = cursor.getColumnIndex("goods_min_quantity");
        if (indexMinQuantity != -1 ) {
            
            // Quantities have no null branch on read, mirroring the unconditional writes.
            // getDouble supplies the value for every row that has the column.
            paramOffer.minQuantity = cursor.getDouble(indexMinQuantity);
        }
        
        int indexStepQuantity = cursor.getColumnIndex("goods_step_quantity");
        if (indexStepQuantity != -1 ) {
            
            paramOffer.stepQuantity = cursor.getDouble(indexStepQuantity);
        }
        
        int indexPriceOptions = cursor.getColumnIndex("price_options");
        if (indexPriceOptions != -1 ) {
            if (cursor.isNull(indexPriceOptions)) {
                paramOffer.priceOptions = null;
            } else {
                paramOffer.priceOptions = cursor.getString(indexPriceOptions);
            }
        }
        
        int indexLocalDeliveryCost = cursor.getColumnIndex("local_delivery_cost");
        if (indexLocalDeliveryCost != -1 ) {
            if (cursor.isNull(indexLocalDeliveryCost)) {
                paramOffer.local_delivery_cost = null;
            } else {
                paramOffer.local_delivery_cost = cursor.getString(indexLocalDeliveryCost);
            }
        }
        
        int indexRecommendedIds = cursor.getColumnIndex("recommended_ids");
        if (indexRecommendedIds != -1 ) {
            if (cursor.isNull(indexRecommendedIds)) {
                paramOffer.recommended_ids = null;
            } else {
                paramOffer.recommended_ids = cursor.getString(indexRecommendedIds);
            }
        }
        
        int indexSorting = cursor.getColumnIndex("sorting");
        if (indexSorting != -1 ) {
            
            // sorting is read as a long and productTypeId as an int, matching the long and int
            // forms used when writing.
            paramOffer.sorting = cursor.getLong(indexSorting);
        }
        
        int indexProductTypeId = cursor.getColumnIndex("productTypeId");
        if (indexProductTypeId != -1 ) {
            
            paramOffer.productTypeId = cursor.getInt(indexProductTypeId);
        }
        
        int indexShowcaseBlocks = cursor.getColumnIndex("showcase_blocks");
        if (indexShowcaseBlocks != -1 ) {
            if (cursor.isNull(indexShowcaseBlocks)) {
                // The remaining text columns are set through setters, matching the getters used
                // when writing.
                paramOffer.setShowcaseBlocks(null);
            } else {
                paramOffer.setShowcaseBlocks(cursor.getString(indexShowcaseBlocks));
            }
        }
        
        int indexProductStatus = cursor.getColumnIndex("productStatus");
        if (indexProductStatus != -1 ) {
            if (cursor.isNull(indexProductStatus)) {
                paramOffer.setProductStatus(null);
            } else {
                paramOffer.setProductStatus(cursor.getString(indexProductStatus));
            }
        }
        
        int indexProductFilters = cursor.getColumnIndex("productFilters");
        if (indexProductFilters != -1 ) {
            if (cursor.isNull(indexProductFilters)) {
                paramOffer.setProductFilters(null);
            } else {
                paramOffer.setProductFilters(cursor.getString(indexProductFilters));
            }
        }
        
        int indexProductGrouping = cursor.getColumnIndex("productGrouping");
        if (indexProductGrouping != -1 ) {
            if (cursor.isNull(indexProductGrouping)) {
                paramOffer.setProductGrouping(null);
            } else {
                paramOffer.setProductGrouping(cursor.getString(indexProductGrouping));
            }
        }
        
        int indexAdditionalPrice = cursor.getColumnIndex("price1");
        if (indexAdditionalPrice != -1 ) {
            if (cursor.isNull(indexAdditionalPrice)) {
                paramOffer.setAdditionalPrice(null);
            } else {
                // price1 is read as a double, while old_price1 below is read as a string, matching
                // the REAL and TEXT column types.
                paramOffer.setAdditionalPrice(cursor.getDouble(indexAdditionalPrice));
            }
        }
        
        int indexAdditionalOldPrice = cursor.getColumnIndex("old_price1");
        if (indexAdditionalOldPrice != -1 ) {
            if (cursor.isNull(indexAdditionalOldPrice)) {
                paramOffer.setAdditionalOldPrice(null);
            } else {
                paramOffer.setAdditionalOldPrice(cursor.getString(indexAdditionalOldPrice));
            }
        }
        
        int indexMeasure = cursor.getColumnIndex("measure");
        if (indexMeasure != -1 ) {
            if (cursor.isNull(indexMeasure)) {
                paramOffer.setMeasure(null);
            } else {
                paramOffer.setMeasure(cursor.getString(indexMeasure));
            }
        }
        
        int indexAvailableCount = cursor.getColumnIndex("available_count");
        if (indexAvailableCount != -1 ) {
            
            // available_count is read with getDouble and no isNull branch, mirroring the
            // unconditional write.
            paramOffer.setAvailableCount(cursor.getDouble(indexAvailableCount));
        }
        
        int indexTrackAvailability = cursor.getColumnIndex("track_availability");
        if (indexTrackAvailability != -1 ) {
            
            // track_availability is decoded like available and delivery, through getInt and the
            // Boolean converter.
            paramOffer.setTrackAvailability((Boolean) FlowManager.getTypeConverterForClass(Boolean.class).getModelValue(cursor.getInt(indexTrackAvailability)));
        }
    }
    
    @Override
    public final void updateAutoIncrement(Offer model, long id) {
        
        model.localId = (long)id;
    }
    
    @Override
    public final long getAutoIncrementingId(Offer model) {
        return model.localId;
    }
    
    @Override
    public final String getAutoIncrementingColumnName() {
        return "localId";
    }
    
    @Override
    public final ConditionQueryBuilder<Offer> getPrimaryModelWhere(Offer paramOffer) {
        return new ConditionQueryBuilder<>(Offer.class, Condition.column("localId").is(paramOffer.localId));
    }
    
    @Override
    public final ConditionQueryBuilder<Offer> createPrimaryModelWhere() {
        return new ConditionQueryBuilder<>(Offer.class, Condition.column("localId").is("?"));
    }
    
    @Override
    public final String getCreationQuery() {
        return "CREATE TABLE IF NOT EXISTS `products`(`localId` INTEGER PRIMARY KEY AUTOINCREMENT, `id` TEXT, `available` INTEGER, `url` TEXT, `price` REAL, `old_price` TEXT, `ar_price` BLOB, `currency_id` TEXT, `category_id` INTEGER, `image` TEXT, `delivery` INTEGER, `name` TEXT, `vendor` TEXT, `details` TEXT, `sales_notes` TEXT, `rec` TEXT, `discountPercentage` REAL, `images` TEXT, `options` TEXT, `goods_min_quantity` REAL, `goods_step_quantity` REAL, `price_options` TEXT, `local_delivery_cost` TEXT, `recommended_ids` TEXT, `sorting` INTEGER, `productTypeId` INTEGER, `showcase_blocks` TEXT, `productStatus` TEXT, `productFilters` TEXT, `productGrouping` TEXT, `price1` REAL, `old_price1` TEXT, `measure` TEXT, `available_count` REAL, `track_availability` INTEGER);";
    }
}
