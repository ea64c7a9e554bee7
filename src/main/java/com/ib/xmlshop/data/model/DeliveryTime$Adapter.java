/*
 * Maps DeliveryTime objects to and from rows of the SQLite table DeliveryTime for the DBFlow ORM,
 * which calls these methods when it creates, saves, loads or deletes a model. The key is the
 * autoincrementing GUID column. Inserts go through the prepared statement from
 * getInsertStatementQuery, which leaves GUID out and lets SQLite assign it; the new row id is then
 * written back through updateAutoIncrement. Updates use bindToContentValues, which includes GUID,
 * and rows are matched through the GUID condition from getPrimaryModelWhere. Null fields are
 * written as SQL NULL and read back as null on both paths.
 */
package com.ib.xmlshop.data.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.raizlabs.android.dbflow.sql.builder.Condition;
import com.raizlabs.android.dbflow.sql.builder.ConditionQueryBuilder;
import com.raizlabs.android.dbflow.structure.ModelAdapter;

public final class DeliveryTime$Adapter extends ModelAdapter<DeliveryTime> {
    public Class<DeliveryTime> getModelClass() {
        return DeliveryTime.class;
    }
    
    /**
     * Binds eight parameters in the order of the column list in getInsertStatementQuery: index 1
     * is id, 2 is deliveryId, then the six text columns. GUID has no slot, so reordering either
     * side would shift values into the wrong columns.
     */
    public void bindToStatement(SQLiteStatement sqLiteStatement, DeliveryTime deliveryTime) {
        // Each wrapper field is checked first because longValue() on a null Long would throw;
        // bindNull stores SQL NULL instead.
        if(deliveryTime.id != null) {
            sqLiteStatement.bindLong(1, (long)deliveryTime.id.longValue());
        } else {
            sqLiteStatement.bindNull(1);
        }
        if(deliveryTime.deliveryId != null) {
            sqLiteStatement.bindLong(2, (long)deliveryTime.deliveryId.longValue());
        } else {
            sqLiteStatement.bindNull(2);
        }
        if(deliveryTime.deliveryTimeDelay != null) {
            sqLiteStatement.bindString(3, deliveryTime.deliveryTimeDelay);
        } else {
            sqLiteStatement.bindNull(3);
        }
        if(deliveryTime.deliveryTimeLastOrder != null) {
            sqLiteStatement.bindString(4, deliveryTime.deliveryTimeLastOrder);
        } else {
            sqLiteStatement.bindNull(4);
        }
        if(deliveryTime.deliveryFromDay != null) {
            sqLiteStatement.bindString(5, deliveryTime.deliveryFromDay);
        } else {
            sqLiteStatement.bindNull(5);
        }
        if(deliveryTime.deliveryToDay != null) {
            sqLiteStatement.bindString(6, deliveryTime.deliveryToDay);
        } else {
            sqLiteStatement.bindNull(6);
        }
        if(deliveryTime.deliveryTimeOptions != null) {
            sqLiteStatement.bindString(7, deliveryTime.deliveryTimeOptions);
        } else {
            sqLiteStatement.bindNull(7);
        }
        if(deliveryTime.deliveryHollydays != null) {
            sqLiteStatement.bindString(8, deliveryTime.deliveryHollydays);
        } else {
            sqLiteStatement.bindNull(8);
        }
    }
    
    /**
     * Fills all nine columns including GUID, so the values can address an existing row by its key;
     * bindToInsertValues below is the same mapping without GUID.
     */
    public void bindToContentValues(ContentValues contentValues, DeliveryTime deliveryTime) {
        if(deliveryTime.GUID != null) {
            contentValues.put("GUID", deliveryTime.GUID);
        } else {
            contentValues.putNull("GUID");
        }
        if(deliveryTime.id != null) {
            contentValues.put("id", deliveryTime.id);
        } else {
            contentValues.putNull("id");
        }
        if(deliveryTime.deliveryId != null) {
            contentValues.put("deliveryId", deliveryTime.deliveryId);
        } else {
            contentValues.putNull("deliveryId");
        }
        if(deliveryTime.deliveryTimeDelay != null) {
            contentValues.put("deliveryTimeDelay", deliveryTime.deliveryTimeDelay);
        } else {
            contentValues.putNull("deliveryTimeDelay");
        }
        if(deliveryTime.deliveryTimeLastOrder != null) {
            contentValues.put("deliveryTimeLastOrder", deliveryTime.deliveryTimeLastOrder);
        } else {
            contentValues.putNull("deliveryTimeLastOrder");
        }
        if(deliveryTime.deliveryFromDay != null) {
            contentValues.put("deliveryFromDay", deliveryTime.deliveryFromDay);
        } else {
            contentValues.putNull("deliveryFromDay");
        }
        if(deliveryTime.deliveryToDay != null) {
            contentValues.put("deliveryToDay", deliveryTime.deliveryToDay);
        } else {
            contentValues.putNull("deliveryToDay");
        }
        if(deliveryTime.deliveryTimeOptions != null) {
            contentValues.put("deliveryTimeOptions", deliveryTime.deliveryTimeOptions);
        } else {
            contentValues.putNull("deliveryTimeOptions");
        }
        if(deliveryTime.deliveryHollydays != null) {
            contentValues.put("deliveryHollydays", deliveryTime.deliveryHollydays);
        } else {
            contentValues.putNull("deliveryHollydays");
        }
    }
    
    /**
     * Leaves GUID out, so an insert through ContentValues never supplies a key and SQLite assigns
     * the next one.
     */
    public void bindToInsertValues(ContentValues contentValues, DeliveryTime deliveryTime) {
        if(deliveryTime.id != null) {
            contentValues.put("id", deliveryTime.id);
        } else {
            contentValues.putNull("id");
        }
        if(deliveryTime.deliveryId != null) {
            contentValues.put("deliveryId", deliveryTime.deliveryId);
        } else {
            contentValues.putNull("deliveryId");
        }
        if(deliveryTime.deliveryTimeDelay != null) {
            contentValues.put("deliveryTimeDelay", deliveryTime.deliveryTimeDelay);
        } else {
            contentValues.putNull("deliveryTimeDelay");
        }
        if(deliveryTime.deliveryTimeLastOrder != null) {
            contentValues.put("deliveryTimeLastOrder", deliveryTime.deliveryTimeLastOrder);
        } else {
            contentValues.putNull("deliveryTimeLastOrder");
        }
        if(deliveryTime.deliveryFromDay != null) {
            contentValues.put("deliveryFromDay", deliveryTime.deliveryFromDay);
        } else {
            contentValues.putNull("deliveryFromDay");
        }
        if(deliveryTime.deliveryToDay != null) {
            contentValues.put("deliveryToDay", deliveryTime.deliveryToDay);
        } else {
            contentValues.putNull("deliveryToDay");
        }
        if(deliveryTime.deliveryTimeOptions != null) {
            contentValues.put("deliveryTimeOptions", deliveryTime.deliveryTimeOptions);
        } else {
            contentValues.putNull("deliveryTimeOptions");
        }
        if(deliveryTime.deliveryHollydays != null) {
            contentValues.put("deliveryHollydays", deliveryTime.deliveryHollydays);
        } else {
            contentValues.putNull("deliveryHollydays");
        }
    }
    
    /**
     * A model counts as stored only when it has a positive GUID, for example GUID 7 gives true,
     * while a fresh object with GUID null or a GUID of 0 is treated as new.
     */
    public boolean exists(DeliveryTime deliveryTime) {
        return deliveryTime.GUID != null && deliveryTime.GUID > 0L;
    }
    
    /**
     * Copies each column present in the cursor into its field; getColumnIndex returns -1 for a
     * column the query did not select, and then the field keeps its current value rather than
     * being cleared.
     */
    public void loadFromCursor(Cursor cursor, DeliveryTime deliveryTime) {
        int index_GUID = cursor.getColumnIndex("GUID");
        if(index_GUID != -1) {
            // The isNull check keeps SQL NULL as a null field instead of whatever getLong would
            // return for it, so a missing GUID is not mistaken for a number.
            if(cursor.isNull(index_GUID)) {
                deliveryTime.GUID = null;
            } else {
                deliveryTime.GUID = Long.valueOf(cursor.getLong(index_GUID));
            }
        }
        int index_id = cursor.getColumnIndex("id");
        if(index_id != -1) {
            if(cursor.isNull(index_id)) {
                deliveryTime.id = null;
            } else {
                deliveryTime.id = Long.valueOf(cursor.getLong(index_id));
            }
        }
        int index_deliveryId = cursor.getColumnIndex("deliveryId");
        if(index_deliveryId != -1) {
            if(cursor.isNull(index_deliveryId)) {
                deliveryTime.deliveryId = null;
            } else {
                deliveryTime.deliveryId = Long.valueOf(cursor.getLong(index_deliveryId));
            }
        }
        int index_deliveryTimeDelay = cursor.getColumnIndex("deliveryTimeDelay");
        if(index_deliveryTimeDelay != -1) {
            if(cursor.isNull(index_deliveryTimeDelay)) {
                deliveryTime.deliveryTimeDelay = null;
            } else {
                deliveryTime.deliveryTimeDelay = cursor.getString(index_deliveryTimeDelay);
            }
        }
        int index_deliveryTimeLastOrder = cursor.getColumnIndex("deliveryTimeLastOrder");
        if(index_deliveryTimeLastOrder != -1) {
            if(cursor.isNull(index_deliveryTimeLastOrder)) {
                deliveryTime.deliveryTimeLastOrder = null;
            } else {
                deliveryTime.deliveryTimeLastOrder = cursor.getString(index_deliveryTimeLastOrder);
            }
        }
        int index_deliveryFromDay = cursor.getColumnIndex("deliveryFromDay");
        if(index_deliveryFromDay != -1) {
            if(cursor.isNull(index_deliveryFromDay)) {
                deliveryTime.deliveryFromDay = null;
            } else {
                deliveryTime.deliveryFromDay = cursor.getString(index_deliveryFromDay);
            }
        }
        int index_deliveryToDay = cursor.getColumnIndex("deliveryToDay");
        if(index_deliveryToDay != -1) {
            if(cursor.isNull(index_deliveryToDay)) {
                deliveryTime.deliveryToDay = null;
            } else {
                deliveryTime.deliveryToDay = cursor.getString(index_deliveryToDay);
            }
        }
        int index_deliveryTimeOptions = cursor.getColumnIndex("deliveryTimeOptions");
        if(index_deliveryTimeOptions != -1) {
            if(cursor.isNull(index_deliveryTimeOptions)) {
                deliveryTime.deliveryTimeOptions = null;
            } else {
                deliveryTime.deliveryTimeOptions = cursor.getString(index_deliveryTimeOptions);
            }
        }
        int index_deliveryHollydays = cursor.getColumnIndex("deliveryHollydays");
        if(index_deliveryHollydays != -1) {
            if(cursor.isNull(index_deliveryHollydays)) {
                deliveryTime.deliveryHollydays = null;
            } else {
                deliveryTime.deliveryHollydays = cursor.getString(index_deliveryHollydays);
            }
        }
    }
    
    /**
     * Receives the row id SQLite generated for the insert, so the object then passes exists() and
     * later saves update that row instead of inserting another.
     */
    public void updateAutoIncrement(DeliveryTime deliveryTime, long autoIncrId) {
        deliveryTime.GUID = Long.valueOf(autoIncrId);
    }
    
    public long getAutoIncrementingId(DeliveryTime deliveryTime) {
        return deliveryTime.GUID;
    }
    
    /**
     * Builds WHERE GUID equals this model's GUID, the condition that finds the object's own row
     * for update, delete or reload.
     */
    public ConditionQueryBuilder<DeliveryTime> getPrimaryModelWhere(DeliveryTime deliveryTime) {
        return new ConditionQueryBuilder<>(DeliveryTime.class, Condition.column("GUID").is(deliveryTime.GUID));
    }
    
    /**
     * Same condition with "?" in place of a concrete GUID.
     */
    public ConditionQueryBuilder<DeliveryTime> createPrimaryModelWhere() {
        return new ConditionQueryBuilder<>(DeliveryTime.class, Condition.column("GUID").is("?"));
    }
    
    /**
     * Column names are upper case here, but SQLite matches identifiers regardless of case, so they
     * name the columns of getCreationQuery; the eight placeholders line up with bindToStatement.
     */
    protected final String getInsertStatementQuery() {
        return "INSERT INTO `DeliveryTime` (`ID`, `DELIVERYID`, `DELIVERYTIMEDELAY`, `DELIVERYTIMELASTORDER`, `DELIVERYFROMDAY`, `DELIVERYTODAY`, `DELIVERYTIMEOPTIONS`, `DELIVERYHOLLYDAYS`) VALUES (?, ?, ?, ?, ?, ?, ?, ?)";
    }
    
    public String getTableName() {
        return "DeliveryTime";
    }
    
    public String getAutoIncrementingColumnName() {
        return "GUID";
    }
    
    /**
     * INTEGER PRIMARY KEY AUTOINCREMENT makes SQLite hand out increasing keys that are not reused
     * after deletes; IF NOT EXISTS lets the statement run against a database that already has the
     * table without failing.
     */
    public String getCreationQuery() {
        return "CREATE TABLE IF NOT EXISTS `DeliveryTime`(`GUID` INTEGER PRIMARY KEY AUTOINCREMENT, `id` INTEGER, `deliveryId` INTEGER, `deliveryTimeDelay` TEXT, `deliveryTimeLastOrder` TEXT, `deliveryFromDay` TEXT, `deliveryToDay` TEXT, `deliveryTimeOptions` TEXT, `deliveryHollydays` TEXT);";
    }
    
    /**
     * Supplies the empty object that loadFromCursor then fills.
     */
    public final DeliveryTime newInstance() {
        return new DeliveryTime();
    }
}
