/*
 * Maps Delivery objects to and from rows of the SQLite table `delivery` for DBFlow's ModelAdapter.
 * Writes take one of three paths: bindToStatement (positional, for the insert query),
 * bindToContentValues (every column, GUID included) or bindToInsertValues (every column but GUID).
 * Reads go through loadFromCursor into a model from newInstance. GUID is the autoincrement key:
 * inserts leave it out so SQLite assigns it, updateAutoIncrement stores the assigned id back, and
 * exists, getPrimaryModelWhere and getAutoIncrementingId all key off it. The schema string, the
 * insert query and the Delivery$Table constants must change together.
 */
package com.ib.xmlshop.data.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.builder.Condition;
import com.raizlabs.android.dbflow.sql.builder.ConditionQueryBuilder;
import com.raizlabs.android.dbflow.structure.ModelAdapter;

public final class Delivery$Adapter extends ModelAdapter<Delivery> {

    @Override
    public Class<Delivery> getModelClass() {
        return Delivery.class;
    }

    /**
     * Fills the ten placeholders of getInsertStatementQuery by position, so index 1 is id and
     * index 10 is needs_address; reordering either side shifts every value into the wrong column.
     * GUID is not bound because the insert lets AUTOINCREMENT assign it. Each null field is bound
     * as SQL NULL, not as an empty string or zero.
     */
    @Override
    public void bindToStatement(SQLiteStatement statement, Delivery model) {
        if (null != model.id) {
            statement.bindLong(1, (long) model.id);
        } else {
            statement.bindNull(1);
        }
        if (null != model.deliveryName) {
            statement.bindString(2, model.deliveryName);
        } else {
            statement.bindNull(2);
        }
        if (null != model.deliveryPrice) {
            statement.bindString(3, model.deliveryPrice);
        } else {
            statement.bindNull(3);
        }
        if (null != model.deliveryFree) {
            statement.bindString(4, model.deliveryFree);
        } else {
            statement.bindNull(4);
        }
        if (null != model.deliverySale) {
            statement.bindString(5, model.deliverySale);
        } else {
            statement.bindNull(5);
        }
        if (null != model.deliveryDistancePrice) {
            statement.bindString(6, model.deliveryDistancePrice);
        } else {
            statement.bindNull(6);
        }
        if (null != model.deliveryDistanceMax) {
            statement.bindString(7, model.deliveryDistanceMax);
        } else {
            statement.bindNull(7);
        }
        if (null != model.deliveryDiscount) {
            statement.bindString(8, model.deliveryDiscount);
        } else {
            statement.bindNull(8);
        }
        if (null != model.deliveryOptions) {
            statement.bindString(9, model.deliveryOptions);
        } else {
            statement.bindNull(9);
        }


        // needsAddress is a primitive boolean, so it is boxed and passed through the registered
        // Boolean type converter. The result is cast to int, so the converter has to return an
        // Integer or the cast throws ClassCastException. The NULL branch is taken only if the
        // converter itself returns null.
        Object needsAddress_needsAddressRef = FlowManager.getTypeConverterForClass(Boolean.class)
            .getDBValue(model.needsAddress);
        if(null != needsAddress_needsAddressRef) {
            statement.bindLong(10, (long)(int) needsAddress_needsAddressRef);
        } else {
            statement.bindNull(10);
        }
    }

    /**
     * Keys each value by its Delivery$Table column name. It differs from bindToInsertValues only
     * in also writing GUID, which goes in as NULL for a model that was never saved.
     */
    @Override
    public void bindToContentValues(ContentValues contentValues, Delivery model) {
        if(null != model.GUID) {
            contentValues.put(Delivery$Table.GUID, model.GUID);
        } else {
            contentValues.putNull(Delivery$Table.GUID);
        }
        if(null != model.id) {
            contentValues.put(Delivery$Table.ID, model.id);
        } else {
            contentValues.putNull(Delivery$Table.ID);
        }
        if(null != model.deliveryName) {
            contentValues.put(Delivery$Table.DELIVERYNAME, model.deliveryName);
        } else {
            contentValues.putNull(Delivery$Table.DELIVERYNAME);
        }
        if(null != model.deliveryPrice) {
            contentValues.put(Delivery$Table.DELIVERYPRICE, model.deliveryPrice);
        } else {
            contentValues.putNull(Delivery$Table.DELIVERYPRICE);
        }
        if(null != model.deliveryFree) {
            contentValues.put(Delivery$Table.DELIVERYFREE, model.deliveryFree);
        } else {
            contentValues.putNull(Delivery$Table.DELIVERYFREE);
        }
        if(null != model.deliverySale) {
            contentValues.put(Delivery$Table.DELIVERYSALE, model.deliverySale);
        } else {
            contentValues.putNull(Delivery$Table.DELIVERYSALE);
        }
        if(null != model.deliveryDistancePrice) {
            contentValues.put(Delivery$Table.DELIVERYDISTANCEPRICE, model.deliveryDistancePrice);
        } else {
            contentValues.putNull(Delivery$Table.DELIVERYDISTANCEPRICE);
        }
        if(null != model.deliveryDistanceMax) {
            contentValues.put(Delivery$Table.DELIVERYDISTANCEMAX, model.deliveryDistanceMax);
        } else {
            contentValues.putNull(Delivery$Table.DELIVERYDISTANCEMAX);
        }
        if(null != model.deliveryDiscount) {
            contentValues.put(Delivery$Table.DELIVERYDISCOUNT, model.deliveryDiscount);
        } else {
            contentValues.putNull(Delivery$Table.DELIVERYDISCOUNT);
        }
        if(null != model.deliveryOptions) {
            contentValues.put(Delivery$Table.DELIVERYOPTIONS, model.deliveryOptions);
        } else {
            contentValues.putNull(Delivery$Table.DELIVERYOPTIONS);
        }

        Object needsAddress_needsAddressRef = FlowManager.getTypeConverterForClass(Boolean.class)
            .getDBValue(model.needsAddress);
        if(null != needsAddress_needsAddressRef) {
            contentValues.put(Delivery$Table.NEEDS_ADDRESS, (int) needsAddress_needsAddressRef);
        } else {
            contentValues.putNull(Delivery$Table.NEEDS_ADDRESS);
        }

    }

    /**
     * Same column set as bindToContentValues minus GUID, so a row inserted from these values gets
     * its key from AUTOINCREMENT rather than from the model.
     */
    @Override
    public void bindToInsertValues(ContentValues contentValues, Delivery model) {
        if(null != model.id) {
            contentValues.put(Delivery$Table.ID, model.id);
        } else {
            contentValues.putNull(Delivery$Table.ID);
        }
        if(null != model.deliveryName) {
            contentValues.put(Delivery$Table.DELIVERYNAME, model.deliveryName);
        } else {
            contentValues.putNull(Delivery$Table.DELIVERYNAME);
        }
        if(null != model.deliveryPrice) {
            contentValues.put(Delivery$Table.DELIVERYPRICE, model.deliveryPrice);
        } else {
            contentValues.putNull(Delivery$Table.DELIVERYPRICE);
        }
        if(null != model.deliveryFree) {
            contentValues.put(Delivery$Table.DELIVERYFREE, model.deliveryFree);
        } else {
            contentValues.putNull(Delivery$Table.DELIVERYFREE);
        }
        if(null != model.deliverySale) {
            contentValues.put(Delivery$Table.DELIVERYSALE, model.deliverySale);
        } else {
            contentValues.putNull(Delivery$Table.DELIVERYSALE);
        }
        if(null != model.deliveryDistancePrice) {
            contentValues.put(Delivery$Table.DELIVERYDISTANCEPRICE, model.deliveryDistancePrice);
        } else {
            contentValues.putNull(Delivery$Table.DELIVERYDISTANCEPRICE);
        }
        if(null != model.deliveryDistanceMax) {
            contentValues.put(Delivery$Table.DELIVERYDISTANCEMAX, model.deliveryDistanceMax);
        } else {
            contentValues.putNull(Delivery$Table.DELIVERYDISTANCEMAX);
        }
        if(null != model.deliveryDiscount) {
            contentValues.put(Delivery$Table.DELIVERYDISCOUNT, model.deliveryDiscount);
        } else {
            contentValues.putNull(Delivery$Table.DELIVERYDISCOUNT);
        }
        if(null != model.deliveryOptions) {
            contentValues.put(Delivery$Table.DELIVERYOPTIONS, model.deliveryOptions);
        } else {
            contentValues.putNull(Delivery$Table.DELIVERYOPTIONS);
        }

        Object needsAddress_needsAddressRef = FlowManager.getTypeConverterForClass(Boolean.class)
            .getDBValue(model.needsAddress);
        if(null != needsAddress_needsAddressRef) {
            contentValues.put(Delivery$Table.NEEDS_ADDRESS, (int) needsAddress_needsAddressRef);
        } else {
            contentValues.putNull(Delivery$Table.NEEDS_ADDRESS);
        }

    }

    /**
     * Decides from the key alone, with no database lookup: a GUID of 7 counts as present, while a
     * null, 0 or negative GUID counts as absent, so a model that has not been inserted reports
     * false.
     */
    @Override
    public boolean exists(Delivery model) {
        return  model.GUID != null && model.GUID > 0;
    }

    /**
     * Copies each column the cursor carries into the model. getColumnIndex returns -1 for a column
     * missing from the cursor's projection, and the field is then left untouched. For example, a
     * cursor selecting only deliveryName changes that field and keeps every other value the model
     * already had. NULL columns set the field to null.
     */
    @Override
    public void loadFromCursor(Cursor cursor, Delivery model) {
        int indexGUID = cursor.getColumnIndex(Delivery$Table.GUID);
        if(indexGUID != -1) {
            if(cursor.isNull(indexGUID)) {
                model.GUID = null;
            } else {
                model.GUID = cursor.getLong(indexGUID);
            }
        }

        int indexID = cursor.getColumnIndex(Delivery$Table.ID);
        if(indexID != -1) {
            if(cursor.isNull(indexID)) {
                model.id = null;
            } else {
                model.id = cursor.getLong(indexID);
            }
        }

        int indexDELIVERYNAME = cursor.getColumnIndex(Delivery$Table.DELIVERYNAME);
        if(indexDELIVERYNAME != -1) {
            if(cursor.isNull(indexDELIVERYNAME)) {
                model.deliveryName = null;
            } else {
                model.deliveryName = cursor.getString(indexDELIVERYNAME);
            }
        }

        int indexDELIVERYPRICE = cursor.getColumnIndex(Delivery$Table.DELIVERYPRICE);
        if(indexDELIVERYPRICE != -1) {
            if(cursor.isNull(indexDELIVERYPRICE)) {
                model.deliveryPrice = null;
            } else {
                model.deliveryPrice = cursor.getString(indexDELIVERYPRICE);
            }
        }

        int indexDELIVERYFREE = cursor.getColumnIndex(Delivery$Table.DELIVERYFREE);
        if(indexDELIVERYFREE != -1) {
            if(cursor.isNull(indexDELIVERYFREE)) {
                model.deliveryFree = null;
            } else {
                model.deliveryFree = cursor.getString(indexDELIVERYFREE);
            }
        }

        int indexDELIVERYSALE = cursor.getColumnIndex(Delivery$Table.DELIVERYSALE);
        if(indexDELIVERYSALE != -1) {
            if(cursor.isNull(indexDELIVERYSALE)) {
                model.deliverySale = null;
            } else {
                model.deliverySale = cursor.getString(indexDELIVERYSALE);
            }
        }

        int indexDELIVERYDISTANCEPRICE = cursor.getColumnIndex(Delivery$Table.DELIVERYDISTANCEPRICE);
        if(indexDELIVERYDISTANCEPRICE != -1) {
            if(cursor.isNull(indexDELIVERYDISTANCEPRICE)) {
                model.deliveryDistancePrice = null;
            } else {
                model.deliveryDistancePrice = cursor.getString(indexDELIVERYDISTANCEPRICE);
            }
        }

        int indexDELIVERYDISTANCEMAX = cursor.getColumnIndex(Delivery$Table.DELIVERYDISTANCEMAX);
        if(indexDELIVERYDISTANCEMAX != -1) {
            if(cursor.isNull(indexDELIVERYDISTANCEMAX)) {
                model.deliveryDistanceMax = null;
            } else {
                model.deliveryDistanceMax = cursor.getString(indexDELIVERYDISTANCEMAX);
            }
        }

        int indexDELIVERYDISCOUNT = cursor.getColumnIndex(Delivery$Table.DELIVERYDISCOUNT);
        if(indexDELIVERYDISCOUNT != -1) {
            if(cursor.isNull(indexDELIVERYDISCOUNT)) {
                model.deliveryDiscount = null;
            } else {
                model.deliveryDiscount = cursor.getString(indexDELIVERYDISCOUNT);
            }
        }

        int indexDELIVERYOPTIONS = cursor.getColumnIndex(Delivery$Table.DELIVERYOPTIONS);
        if(indexDELIVERYOPTIONS != -1) {
            if(cursor.isNull(indexDELIVERYOPTIONS)) {
                model.deliveryOptions = null;
            } else {
                model.deliveryOptions = cursor.getString(indexDELIVERYOPTIONS);
            }
        }

        // Unlike the other columns there is no isNull check, because the field is a primitive
        // boolean that cannot hold null. The stored int goes back through the same Boolean
        // converter used on writes.
        int indexNeedsAddress = cursor.getColumnIndex(Delivery$Table.NEEDS_ADDRESS);
        if (indexNeedsAddress != -1) {
            model.needsAddress = (Boolean) FlowManager.getTypeConverterForClass(Boolean.class)
                .getModelValue(cursor.getInt(indexNeedsAddress));
        }
    }

    /**
     * Receives the row id SQLite assigned on insert. Storing it in GUID is what later makes exists
     * return true and makes getPrimaryModelWhere target that row.
     */
    @Override
    public void updateAutoIncrement(Delivery model, long id) {
        model.GUID = id;
    }

    /**
     * Unboxes GUID into a long, so it needs a GUID that has already been set.
     */
    @Override
    public long getAutoIncrementingId(Delivery model) {
        return model.GUID;
    }

    /**
     * Selects this model's own row by GUID, the table's only primary key.
     */
    @Override
    public ConditionQueryBuilder<Delivery> getPrimaryModelWhere(Delivery model) {
        return new ConditionQueryBuilder<>(Delivery.class,

            Condition.column(Delivery$Table.GUID).is(model.GUID));
    }

    /**
     * Same GUID condition, with a "?" placeholder in place of a value so the key can be bound
     * afterwards.
     */
    @Override
    public ConditionQueryBuilder<Delivery> createPrimaryModelWhere() {
        return new ConditionQueryBuilder<>(Delivery.class,

            Condition.column(Delivery$Table.GUID).is("?"));
    }

    /**
     * Blank model for loadFromCursor to fill. It uses the no-argument constructor, so fields
     * without table columns keep their defaults: hasStore is false and blockedDates is empty.
     */
    @Override
    public final Delivery newInstance() {
        return new Delivery();
    }

    @Override
    public String getAutoIncrementingColumnName() {
        return Delivery$Table.GUID;
    }

    /**
     * GUID is the only primary key. id and needs_address are INTEGER, and every other field,
     * prices and distances included, is stored as TEXT. IF NOT EXISTS makes the call a no-op when
     * the table is already there.
     */
    @Override
    public String getCreationQuery() {
        return "CREATE TABLE IF NOT EXISTS `delivery`(`GUID` INTEGER PRIMARY KEY AUTOINCREMENT, `id` INTEGER, `deliveryName` TEXT, `deliveryPrice` TEXT, `deliveryFree` TEXT, `deliverySale` TEXT, `deliveryDistancePrice` TEXT, `deliveryDistanceMax` TEXT, `deliveryDiscount` TEXT, `deliveryOptions` TEXT, `needs_address` INTEGER);";
    }

    /**
     * The column list omits GUID, and its order must match the bind indices in bindToStatement.
     * SQLite matches identifiers without regard to case, so `ID` here names the same column as
     * `id` in the schema.
     */
    @Override
    protected final String getInsertStatementQuery() {
        return "INSERT INTO `delivery` (`ID`, `DELIVERYNAME`, `DELIVERYPRICE`, `DELIVERYFREE`, `DELIVERYSALE`, `DELIVERYDISTANCEPRICE`, `DELIVERYDISTANCEMAX`, `DELIVERYDISCOUNT`, `DELIVERYOPTIONS`, `NEEDS_ADDRESS`) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
    }

    @Override
    public String getTableName() {
        return Delivery$Table.TABLE_NAME;
    }
}
