/*
 * Defines how the DBFlow ORM moves IdCart objects to and from the `IdCart` SQLite table. It covers
 * the creation SQL, the positional insert statement, the ContentValues maps for insert and update,
 * and reading from a Cursor. Insert paths leave out `id` so that AUTOINCREMENT assigns it, and
 * updateAutoIncrement then writes the generated key back into the model. exists and the
 * primary-key WHERE builders both rely on that `id` to find a model's row. Every nullable field is
 * written as SQL NULL when unset.
 */
package com.ib.xmlshop.data.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.raizlabs.android.dbflow.sql.builder.Condition;
import com.raizlabs.android.dbflow.sql.builder.ConditionQueryBuilder;
import com.raizlabs.android.dbflow.structure.ModelAdapter;

public final class IdCart$Adapter
extends ModelAdapter<IdCart> {

    @Override
    public final void bindToStatement(SQLiteStatement sQLiteStatement, IdCart idCart) {
        if (idCart.offerId != null) {
            sQLiteStatement.bindString(1, idCart.offerId);
        } else {
            sQLiteStatement.bindNull(1);
        }
        if (idCart.cartPrice != null) {
            sQLiteStatement.bindDouble(2, idCart.cartPrice);
        } else {
            sQLiteStatement.bindNull(2);
        }
        if (idCart.baseCartPrice != null) {
            sQLiteStatement.bindDouble(3, idCart.baseCartPrice);
        } else {
            sQLiteStatement.bindNull(3);
        }
        if (idCart.size != null) {
            sQLiteStatement.bindString(4, idCart.size);
        } else {
            sQLiteStatement.bindNull(4);
        }
        if (idCart.params != null) {
            sQLiteStatement.bindString(5, idCart.params);
        } else {
            sQLiteStatement.bindNull(5);
        }
        if (idCart.offerOption != null) {
            sQLiteStatement.bindString(6, idCart.offerOption);
        } else {
            sQLiteStatement.bindNull(6);
        }
        // count is a primitive double, so it needs no null branch; a model whose count was never
        // set stores 0.0.
        sQLiteStatement.bindDouble(7, idCart.count);
    }

    /**
     * Fills every column including `id`, unlike bindToInsertValues. A null id is written as an
     * explicit NULL instead of being left out of the map.
     */
    public final void bindToContentValues(ContentValues contentValues, IdCart idCart) {
        if (idCart.id != null) {
            contentValues.put("id", idCart.id);
        } else {
            contentValues.putNull("id");
        }
        if (idCart.offerId != null) {
            contentValues.put("offerId", idCart.offerId);
        } else {
            contentValues.putNull("offerId");
        }
        if (idCart.cartPrice != null) {
            contentValues.put("cartPrice", idCart.cartPrice);
        } else {
            contentValues.putNull("cartPrice");
        }
        if (idCart.baseCartPrice != null) {
            contentValues.put("baseCartPrice", idCart.baseCartPrice);
        } else {
            contentValues.putNull("baseCartPrice");
        }
        if (idCart.size != null) {
            contentValues.put("size", idCart.size);
        } else {
            contentValues.putNull("size");
        }
        if (idCart.params != null) {
            contentValues.put("params", idCart.params);
        } else {
            contentValues.putNull("params");
        }
        if (idCart.offerOption != null) {
            contentValues.put("offerOption", idCart.offerOption);
        } else {
            contentValues.putNull("offerOption");
        }
        contentValues.put("count", Double.valueOf(idCart.count));
    }

    /**
     * Same mapping as bindToContentValues except that `id` is left out, so the database generates
     * the key on insert.
     */
    public final void bindToInsertValues(ContentValues contentValues, IdCart idCart) {
        if (idCart.offerId != null) {
            contentValues.put("offerId", idCart.offerId);
        } else {
            contentValues.putNull("offerId");
        }
        if (idCart.cartPrice != null) {
            contentValues.put("cartPrice", idCart.cartPrice);
        } else {
            contentValues.putNull("cartPrice");
        }
        if (idCart.baseCartPrice != null) {
            contentValues.put("baseCartPrice", idCart.baseCartPrice);
        } else {
            contentValues.putNull("baseCartPrice");
        }
        if (idCart.size != null) {
            contentValues.put("size", idCart.size);
        } else {
            contentValues.putNull("size");
        }
        if (idCart.params != null) {
            contentValues.put("params", idCart.params);
        } else {
            contentValues.putNull("params");
        }
        if (idCart.offerOption != null) {
            contentValues.put("offerOption", idCart.offerOption);
        } else {
            contentValues.putNull("offerOption");
        }
        contentValues.put("count", Double.valueOf(idCart.count));
    }

    /**
     * A model counts as stored only when id is non-null and positive. For example, id 5 gives
     * true, while a fresh IdCart (id null) or id 0 gives false.
     */
    public final boolean exists(IdCart idCart) {
        if (idCart.id != null && idCart.id > 0) {
            return true;
        }
        return false;
    }

    /**
     * Copies each column that the cursor's projection contains. A column missing from the cursor
     * (index -1) leaves its field unchanged, and a SQL NULL sets the field to null.
     */
    public final void loadFromCursor(Cursor cursor, IdCart idCart) {
        int columnIndex = cursor.getColumnIndex("id");
        if (columnIndex != -1) {
            if (cursor.isNull(columnIndex)) {
                idCart.id = null;
            } else {
                idCart.id = cursor.getLong(columnIndex);
            }
        }
        if ((columnIndex = cursor.getColumnIndex("offerId")) != -1) {
            if (cursor.isNull(columnIndex)) {
                idCart.offerId = null;
            } else {
                idCart.offerId = cursor.getString(columnIndex);
            }
        }
        if ((columnIndex = cursor.getColumnIndex("cartPrice")) != -1) {
            if (cursor.isNull(columnIndex)) {
                idCart.cartPrice = null;
            } else {
                idCart.cartPrice = cursor.getDouble(columnIndex);
            }
        }
        if ((columnIndex = cursor.getColumnIndex("baseCartPrice")) != -1) {
            if (cursor.isNull(columnIndex)) {
                idCart.baseCartPrice = null;
            } else {
                idCart.baseCartPrice = cursor.getDouble(columnIndex);
            }
        }
        if ((columnIndex = cursor.getColumnIndex("size")) != -1) {
            if (cursor.isNull(columnIndex)) {
                idCart.size = null;
            } else {
                idCart.size = cursor.getString(columnIndex);
            }
        }
        if ((columnIndex = cursor.getColumnIndex("params")) != -1) {
            if (cursor.isNull(columnIndex)) {
                idCart.params = null;
            } else {
                idCart.params = cursor.getString(columnIndex);
            }
        }
        if ((columnIndex = cursor.getColumnIndex("offerOption")) != -1) {
            if (cursor.isNull(columnIndex)) {
                idCart.offerOption = null;
            } else {
                idCart.offerOption = cursor.getString(columnIndex);
            }
        }
        // No isNull check here because count is primitive and cannot hold null.
        if ((columnIndex = cursor.getColumnIndex("count")) != -1) {
            idCart.count = cursor.getDouble(columnIndex);
        }
    }

    /**
     * Receives the key SQLite generated for an insert, so the model carries its row id afterwards.
     */
    public final void updateAutoIncrement(IdCart idCart, long id) {
        idCart.id = id;
    }

    /**
     * Unboxes the Long id, so call this only after an id has been assigned.
     */
    public final long getAutoIncrementingId(IdCart idCart) {
        return idCart.id;
    }

    public final String getAutoIncrementingColumnName() {
        return "id";
    }

    public final Class<IdCart> getModelClass() {
        return IdCart.class;
    }

    public final String getTableName() {
        return "IdCart";
    }

    public final ConditionQueryBuilder<IdCart> getPrimaryModelWhere(IdCart idCart) {
        // Targets this model's own row by matching `id` to the model's current id value.
        return new ConditionQueryBuilder(this.getModelClass(), Condition.column("id").is(idCart.id));
    }

    public final ConditionQueryBuilder<IdCart> createPrimaryModelWhere() {
        // Uses a "?" placeholder instead of a concrete id, so the condition can be built once and
        // the id bound later.
        return new ConditionQueryBuilder(this.getModelClass(), Condition.column("id").is("?"));
    }

    public final String getCreationQuery() {
        // Column names here must match the ContentValues keys, the cursor lookups above and the
        // IdCart$Table constants. count is REAL to hold the double field.
        return "CREATE TABLE IF NOT EXISTS `IdCart`(`id` INTEGER PRIMARY KEY AUTOINCREMENT, `offerId` TEXT, `cartPrice` REAL, `baseCartPrice` REAL, `size` TEXT, `params` TEXT, `offerOption` TEXT, `count` REAL);";
    }

    protected final String getInsertStatementQuery() {
        // SQLite matches column names case-insensitively, so these uppercase names resolve to the
        // lowercase columns created above.
        return "INSERT INTO `IdCart` (`OFFERID`, `CARTPRICE`, `BASECARTPRICE`, `SIZE`, `PARAMS`, `OFFEROPTION`, `COUNT`) VALUES (?, ?, ?, ?, ?, ?, ?)";
    }

    public final IdCart newInstance() {
        // Provides the empty model that loadFromCursor fills.
        return new IdCart();
    }
}
