/*
 * Maps SettingsJSON objects to and from the SettingsJSON table for DBFlow; the table has an
 * auto-increment id and one JSON text column. It follows the same scheme as Payment$Adapter:
 * inserts bind only the JSON column, and update values also carry id. Reads copy only the columns
 * the cursor contains, and a generated row id is written back through updateAutoIncrement.
 */
package com.ib.xmlshop.data.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.raizlabs.android.dbflow.sql.builder.Condition;
import com.raizlabs.android.dbflow.sql.builder.ConditionQueryBuilder;
import com.raizlabs.android.dbflow.structure.ModelAdapter;

public final class SettingsJSON$Adapter extends ModelAdapter<SettingsJSON> {

    public SettingsJSON$Adapter() {
    }

    @Override
    public final Class<SettingsJSON> getModelClass() {
        return SettingsJSON.class;
    }

    @Override
    public final void bindToStatement(SQLiteStatement sqLiteStatement, SettingsJSON model) {
        if (model.JSON != null) {
            sqLiteStatement.bindString(1, model.JSON);
        } else {
            sqLiteStatement.bindNull(1);
        }
    }

    @Override
    public void bindToContentValues(ContentValues contentValues, SettingsJSON model) {
        if (model.id != null) {
            contentValues.put(SettingsJSON$Table.ID, model.id);
        } else {
            contentValues.putNull(SettingsJSON$Table.ID);
        }
        if (model.JSON != null) {
            contentValues.put(SettingsJSON$Table.JSON, model.JSON);
        } else {
            contentValues.putNull(SettingsJSON$Table.JSON);
        }
    }

    @Override
    public final void bindToInsertValues(ContentValues contentValues, SettingsJSON model) {
        if (model.JSON != null) {
            contentValues.put(SettingsJSON$Table.JSON, model.JSON);
        } else {
            contentValues.putNull(SettingsJSON$Table.JSON);
        }
    }

    @Override
    public final boolean exists(SettingsJSON model) {
        // Only a positive id counts as a stored row; a new SettingsJSON has id null, which gives
        // false.
        return model.id != null && model.id > 0;
    }

    @Override
    public String getAutoIncrementingColumnName() {
        return SettingsJSON$Table.ID;
    }

    @Override
    public String getCreationQuery() {
        return "CREATE TABLE IF NOT EXISTS `SettingsJSON`(`id` INTEGER PRIMARY KEY AUTOINCREMENT, `JSON` TEXT);";
    }

    @Override
    public final void loadFromCursor(Cursor cursor, SettingsJSON model) {
        int index_id = cursor.getColumnIndex("id");
        if(index_id != -1) {
            if (cursor.isNull(index_id)) {
                model.id = null;
            } else {
                model.id = cursor.getLong(index_id);
            }
        }
        int index_JSON = cursor.getColumnIndex("JSON");
        if(index_JSON != -1) {
            if (cursor.isNull(index_JSON)) {
                model.JSON = null;
            } else {
                model.JSON = cursor.getString(index_JSON);
            }
        }
    }

    @Override
    public void updateAutoIncrement(SettingsJSON model, long id) {
        model.id = id;
    }

    @Override
    public long getAutoIncrementingId(SettingsJSON model) {
        return model.id;
    }

    @Override
    public final String getTableName() {
        return "SettingsJSON";
    }

    @Override
    public ConditionQueryBuilder<SettingsJSON> getPrimaryModelWhere(SettingsJSON model) {
        // Selects the row by the local id.
        return new ConditionQueryBuilder<>(SettingsJSON.class, Condition.column("id").is(model.id));
    }

    @Override
    public ConditionQueryBuilder<SettingsJSON> createPrimaryModelWhere() {
        return new ConditionQueryBuilder<>(SettingsJSON.class, Condition.column("id").is("?"));
    }

    @Override
     public final SettingsJSON newInstance(){
        return new SettingsJSON();
    }

    @Override
    protected final String getInsertStatementQuery() {
        return "INSERT INTO `SettingsJSON` (`JSON`) VALUES (?)";
    }
}
