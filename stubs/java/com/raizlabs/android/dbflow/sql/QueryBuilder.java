// Stand-in for DBFlow 2.x (com.raizlabs.android.dbflow), written for this project.
package com.raizlabs.android.dbflow.sql;

import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteProgram;
import android.database.sqlite.SQLiteQuery;
import android.database.sqlite.SQLiteStatement;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.converter.TypeConverter;
import com.raizlabs.android.dbflow.data.Blob;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects SQL text together with its arguments. Values never go into the text: each one becomes
 * a "?" and is bound with its own type (long, double, text, blob or null) when the statement runs.
 */
public class QueryBuilder {

    private final StringBuilder query = new StringBuilder();

    private final List<Object> args = new ArrayList<>();

    public QueryBuilder append(Object text) {
        query.append(text);
        return this;
    }

    public QueryBuilder appendQuoted(String name) {
        query.append(quote(name));
        return this;
    }

    /**
     * Appends a "?" for the value. Boolean, Date, enum and Blob values are turned into what the
     * table stores (1/0, epoch ms, name(), bytes).
     */
    public QueryBuilder appendArg(Object value) {
        query.append('?');
        args.add(toDatabaseValue(value));
        return this;
    }

    public String getQuery() {
        return query.toString();
    }

    public Object[] getArgs() {
        return args.toArray();
    }

    @Override
    public String toString() {
        return getQuery();
    }

    /**
     * Quotes a name with backticks, each part of a dotted name on its own: "O.id" gives `O`.`id`.
     * "*" and names that already hold a backtick are left as they are.
     */
    public static String quote(String name) {
        if ("*".equals(name) || name.indexOf('`') >= 0) {
            return name;
        }
        return "`" + name.replace(".", "`.`") + "`";
    }

    @SuppressWarnings("unchecked")
    public static Object toDatabaseValue(Object value) {
        if (value == null) {
            return null;
        }
        TypeConverter converter = FlowManager.getTypeConverterForClass(value.getClass());
        if (converter != null) {
            return converter.getDBValue(value);
        }
        if (value instanceof Enum) {
            return ((Enum<?>) value).name();
        }
        if (value instanceof Blob) {
            return ((Blob) value).getBlob();
        }
        return value;
    }

    /**
     * Runs a SELECT. The arguments are bound on the query program before the cursor first reads.
     */
    public Cursor query(SQLiteDatabase db) {
        final Object[] bindArgs = getArgs();
        return db.rawQueryWithFactory(new SQLiteDatabase.CursorFactory() {
            @Override
            public Cursor newCursor(SQLiteDatabase database, SQLiteCursorDriver driver,
                                    String editTable, SQLiteQuery program) {
                bind(program, bindArgs);
                return new SQLiteCursor(driver, editTable, program);
            }
        }, getQuery(), null, null);
    }

    /**
     * Runs a statement that returns nothing (DELETE, UPDATE).
     */
    public void execute(SQLiteDatabase db) {
        db.execSQL(getQuery(), getArgs());
    }

    /**
     * Runs an UPDATE or DELETE and returns the number of rows it changed.
     */
    public int executeUpdateDelete(SQLiteDatabase db) {
        SQLiteStatement statement = db.compileStatement(getQuery());
        try {
            bind(statement, getArgs());
            return statement.executeUpdateDelete();
        } finally {
            statement.close();
        }
    }

    /**
     * Runs a query whose first column of the first row is a number, such as SELECT COUNT(*).
     */
    public long longForQuery(SQLiteDatabase db) {
        SQLiteStatement statement = db.compileStatement(getQuery());
        try {
            bind(statement, getArgs());
            return statement.simpleQueryForLong();
        } finally {
            statement.close();
        }
    }

    /**
     * Binds already converted values by position, starting at 1.
     */
    public static void bind(SQLiteProgram program, Object[] values) {
        for (int i = 0; i < values.length; i++) {
            int index = i + 1;
            Object value = values[i];
            if (value == null) {
                program.bindNull(index);
            } else if (value instanceof Double || value instanceof Float) {
                program.bindDouble(index, ((Number) value).doubleValue());
            } else if (value instanceof Number) {
                program.bindLong(index, ((Number) value).longValue());
            } else if (value instanceof Boolean) {
                program.bindLong(index, (Boolean) value ? 1 : 0);
            } else if (value instanceof byte[]) {
                program.bindBlob(index, (byte[]) value);
            } else {
                program.bindString(index, value.toString());
            }
        }
    }
}
