// Stand-in for DBFlow 2.x (com.raizlabs.android.dbflow), written for this project.
package com.raizlabs.android.dbflow.structure;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.builder.ConditionQueryBuilder;
import com.raizlabs.android.dbflow.sql.language.Delete;

/**
 * Maps one model class to its table. The abstract methods are the ones the checked-in X$Adapter
 * classes implement; save/insert/update/delete run them against the database.
 */
public abstract class ModelAdapter<ModelClass> {

    public abstract Class<ModelClass> getModelClass();

    public abstract String getTableName();

    public abstract ModelClass newInstance();

    /**
     * Whether save() should try an update first.
     */
    public abstract boolean exists(ModelClass model);

    public abstract ConditionQueryBuilder<ModelClass> getPrimaryModelWhere(ModelClass model);

    public abstract ConditionQueryBuilder<ModelClass> createPrimaryModelWhere();

    /**
     * Every column, including an autoincrement key; used by update.
     */
    public abstract void bindToContentValues(ContentValues contentValues, ModelClass model);

    /**
     * Every column except an autoincrement key.
     */
    public abstract void bindToInsertValues(ContentValues contentValues, ModelClass model);

    /**
     * Binds the placeholders of getInsertStatementQuery, starting at 1.
     */
    public abstract void bindToStatement(SQLiteStatement statement, ModelClass model);

    public abstract void loadFromCursor(Cursor cursor, ModelClass model);

    public abstract String getCreationQuery();

    protected abstract String getInsertStatementQuery();

    /**
     * Receives the row id after an insert. Models without an autoincrement key ignore it.
     */
    public void updateAutoIncrement(ModelClass model, long id) {
    }

    public long getAutoIncrementingId(ModelClass model) {
        throw new UnsupportedOperationException(getTableName() + " has no autoincrement column");
    }

    public String getAutoIncrementingColumnName() {
        throw new UnsupportedOperationException(getTableName() + " has no autoincrement column");
    }

    public void save(ModelClass model) {
        if (!exists(model) || !update(model)) {
            insert(model);
        }
    }

    public void insert(ModelClass model) {
        SQLiteStatement statement = database().compileStatement(getInsertStatementQuery());
        try {
            bindToStatement(statement, model);
            long id = statement.executeInsert();
            updateAutoIncrement(model, id);
        } finally {
            statement.close();
        }
    }

    /**
     * Writes every column to the row found by getPrimaryModelWhere. Returns false when no row was
     * changed.
     */
    public boolean update(ModelClass model) {
        ContentValues contentValues = new ContentValues();
        bindToContentValues(contentValues, model);
        QueryBuilder queryBuilder = new QueryBuilder().append("UPDATE ").appendQuoted(getTableName())
                .append(" SET ");
        boolean first = true;
        for (String column : contentValues.keySet()) {
            if (!first) {
                queryBuilder.append(", ");
            }
            first = false;
            queryBuilder.appendQuoted(column).append("=").appendArg(contentValues.get(column));
        }
        queryBuilder.append(" WHERE ");
        getPrimaryModelWhere(model).appendConditionsToQuery(queryBuilder);
        return queryBuilder.executeUpdateDelete(database()) > 0;
    }

    public void delete(ModelClass model) {
        new Delete().from(getModelClass()).where(getPrimaryModelWhere(model)).query();
    }

    private SQLiteDatabase database() {
        return FlowManager.getDatabaseForTable(getModelClass()).getWritableDatabase();
    }
}
