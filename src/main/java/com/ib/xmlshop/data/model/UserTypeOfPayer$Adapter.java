/*
 * Maps UserTypeOfPayer objects to and from a SQLite table for DBFlow's ModelAdapter. The table has
 * an integer primary key `id` and a nullable text `NAME`. The bind methods copy the two fields
 * into a prepared statement or ContentValues in column order. loadFromCursor reads them back. The
 * id also serves as the caching key and as the primary-key condition that exists() uses.
 */
package com.ib.xmlshop.data.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.raizlabs.android.dbflow.sql.builder.Condition;
import com.raizlabs.android.dbflow.sql.builder.ConditionQueryBuilder;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.raizlabs.android.dbflow.structure.ModelAdapter;

public final class UserTypeOfPayer$Adapter extends ModelAdapter<UserTypeOfPayer> {

    public final Class<UserTypeOfPayer> getModelClass() {
        return UserTypeOfPayer.class;
    }

    public final String getTableName() {
        return "UserTypeOfPayer";
    }

    public final UserTypeOfPayer newInstance() {
        return new UserTypeOfPayer();
    }

    /**
     * Selects on the model's id through getPrimaryModelWhere and returns true if any row has that
     * id.
     */
    public final boolean exists(UserTypeOfPayer userTypeOfPayer) {
        return new Select().from(UserTypeOfPayer.class).where(getPrimaryModelWhere(userTypeOfPayer)).hasData();
    }

    /**
     * `id` is the primary key, so saving a model whose id already exists targets that same row;
     * `NAME` has no NOT NULL constraint.
     */
    public final String getCreationQuery() {
        return "CREATE TABLE IF NOT EXISTS `UserTypeOfPayer`(`id` INTEGER, `NAME` TEXT, PRIMARY KEY(`id`));";
    }

    public boolean hasCachingId() {
        return true;
    }

    public String getCachingColumnName() {
        return "id";
    }

    /**
     * Boxes the int id to an Integer. getCachingIdFromCursorIndex reads the same column as an int,
     * so keys taken from models and from cursors compare equal.
     */
    public Object getCachingId(UserTypeOfPayer userTypeOfPayer) {
        return userTypeOfPayer.getId();
    }

    public Object getCachingIdFromCursorIndex(Cursor cursor, int i) {
        return cursor.getInt(i);
    }

    /**
     * Indexes 1 and 2 follow the placeholder order in getInsertStatementQuery, ID then NAME. A
     * null name is bound with bindNull, because Android's bindString rejects null.
     */
    public final void bindToStatement(SQLiteStatement statement, UserTypeOfPayer userTypeOfPayer) {
        statement.bindLong(1, userTypeOfPayer.getId());
        String name = userTypeOfPayer.getNAME();
        if (name != null) {
            statement.bindString(2, name);
        } else {
            statement.bindNull(2);
        }
    }

    /**
     * Both ContentValues methods write the id and the name, with a null name stored as an explicit
     * NULL.
     */
    public final void bindToContentValues(ContentValues contentValues, UserTypeOfPayer userTypeOfPayer) {
        contentValues.put(UserTypeOfPayer$Table.ID, Integer.valueOf(userTypeOfPayer.getId()));
        String name = userTypeOfPayer.getNAME();
        if (name != null) {
            contentValues.put(UserTypeOfPayer$Table.NAME, name);
        } else {
            contentValues.putNull(UserTypeOfPayer$Table.NAME);
        }
    }

    public final void bindToInsertValues(ContentValues contentValues, UserTypeOfPayer userTypeOfPayer) {
        contentValues.put(UserTypeOfPayer$Table.ID, Integer.valueOf(userTypeOfPayer.getId()));
        String name = userTypeOfPayer.getNAME();
        if (name != null) {
            contentValues.put(UserTypeOfPayer$Table.NAME, name);
        } else {
            contentValues.putNull(UserTypeOfPayer$Table.NAME);
        }
    }

    /**
     * getColumnIndex returns -1 when a column is missing from the result, so a narrower projection
     * leaves that field unchanged. A SQL NULL in NAME becomes a null String.
     */
    public final void loadFromCursor(Cursor cursor, UserTypeOfPayer userTypeOfPayer) {
        int columnIndex = cursor.getColumnIndex(UserTypeOfPayer$Table.ID);
        if (columnIndex != -1) {
            userTypeOfPayer.setId(cursor.getInt(columnIndex));
        }
        int columnIndex2 = cursor.getColumnIndex(UserTypeOfPayer$Table.NAME);
        if (columnIndex2 != -1) {
            if (cursor.isNull(columnIndex2)) {
                userTypeOfPayer.setNAME(null);
            } else {
                userTypeOfPayer.setNAME(cursor.getString(columnIndex2));
            }
        }
    }

    /**
     * Builds the condition `id = <model id>`. exists() uses it to find the model's row.
     */
    public ConditionQueryBuilder<UserTypeOfPayer> getPrimaryModelWhere(UserTypeOfPayer userTypeOfPayer) {
        return new ConditionQueryBuilder<>(UserTypeOfPayer.class, Condition.column(UserTypeOfPayer$Table.ID).is(userTypeOfPayer.getId()));
    }

    /**
     * Same condition with a "?" placeholder, for reuse as a template.
     */
    public ConditionQueryBuilder<UserTypeOfPayer> createPrimaryModelWhere() {
        return new ConditionQueryBuilder<>(UserTypeOfPayer.class, Condition.column(UserTypeOfPayer$Table.ID).is("?"));
    }

    protected final String getInsertStatementQuery() {
        return "INSERT INTO `UserTypeOfPayer` (`ID`, `NAME`) VALUES (?, ?)";
    }
}
