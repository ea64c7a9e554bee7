// Stand-in for DBFlow 2.x (com.raizlabs.android.dbflow), written for this project.
package com.raizlabs.android.dbflow.structure;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.raizlabs.android.dbflow.annotation.Column;
import com.raizlabs.android.dbflow.annotation.PrimaryKey;
import com.raizlabs.android.dbflow.annotation.Table;
import com.raizlabs.android.dbflow.data.Blob;
import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.builder.Condition;
import com.raizlabs.android.dbflow.sql.builder.ConditionQueryBuilder;
import com.raizlabs.android.dbflow.sql.language.Select;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The adapter of a model that has no checked-in X$Adapter: it reads @Table, @Column and
 * @PrimaryKey, in place of the code DBFlow's annotation processor would generate.
 * <p>
 * Stored types: String, enums (as name()), int/long/short/byte/boolean (INTEGER), double/float
 * (REAL), their boxes, java.util.Date (INTEGER, epoch ms), byte[] and Blob (BLOB). Columns follow
 * the declaration order of the fields, superclass fields first.
 */
public final class ReflectionModelAdapter<ModelClass> extends ModelAdapter<ModelClass> {

    private final Class<ModelClass> modelClass;

    private final String tableName;

    private final List<Field> fields = new ArrayList<>();

    private final List<String> names = new ArrayList<>();

    private final List<Integer> primaryKeys = new ArrayList<>();

    private int autoIncrement = -1;

    public ReflectionModelAdapter(Class<ModelClass> modelClass) {
        Table table = modelClass.getAnnotation(Table.class);
        if (table == null) {
            throw new IllegalArgumentException(modelClass.getName()
                    + " is neither annotated with @Table nor has a $Adapter");
        }
        this.modelClass = modelClass;
        this.tableName = table.tableName().isEmpty() ? modelClass.getSimpleName() : table.tableName();
        collectColumns(modelClass);
        if (fields.isEmpty()) {
            throw new IllegalArgumentException(modelClass.getName() + " has no @Column field");
        }
    }

    private void collectColumns(Class<?> type) {
        if (type == null || type == Object.class || type == BaseModel.class) {
            return;
        }
        collectColumns(type.getSuperclass());
        for (Field field : type.getDeclaredFields()) {
            Column column = field.getAnnotation(Column.class);
            if (column == null || Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            sqlType(field);
            field.setAccessible(true);
            int index = fields.size();
            fields.add(field);
            names.add(column.name().isEmpty() ? field.getName() : column.name());
            PrimaryKey primaryKey = field.getAnnotation(PrimaryKey.class);
            if (primaryKey != null) {
                primaryKeys.add(index);
                if (primaryKey.autoincrement()) {
                    Class<?> t = field.getType();
                    if (t != long.class && t != Long.class && t != int.class && t != Integer.class) {
                        throw new IllegalArgumentException(field + ": an autoincrement key must be"
                                + " long, Long, int or Integer");
                    }
                    autoIncrement = index;
                }
            }
        }
    }

    private static String sqlType(Field field) {
        Class<?> t = field.getType();
        if (t == String.class || t.isEnum()) {
            return "TEXT";
        }
        if (t == long.class || t == Long.class || t == int.class || t == Integer.class
                || t == short.class || t == Short.class || t == byte.class || t == Byte.class
                || t == boolean.class || t == Boolean.class || t == Date.class) {
            return "INTEGER";
        }
        if (t == double.class || t == Double.class || t == float.class || t == Float.class) {
            return "REAL";
        }
        if (t == byte[].class || t == Blob.class) {
            return "BLOB";
        }
        throw new IllegalArgumentException(field + ": type " + t.getName() + " cannot be stored");
    }

    @Override
    public Class<ModelClass> getModelClass() {
        return modelClass;
    }

    @Override
    public String getTableName() {
        return tableName;
    }

    @Override
    public ModelClass newInstance() {
        try {
            Constructor<ModelClass> constructor = modelClass.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (Exception e) {
            throw new IllegalStateException(modelClass.getName() + " needs a no-argument constructor", e);
        }
    }

    /**
     * An autoincrement key exists when it is above 0, as in DBFlow's generated code; another key
     * exists when a row with it is in the table. Without a key a model never exists, so save()
     * inserts.
     */
    @Override
    public boolean exists(ModelClass model) {
        if (autoIncrement >= 0) {
            Object id = get(model, autoIncrement);
            return id != null && ((Number) id).longValue() > 0;
        }
        if (primaryKeys.isEmpty()) {
            return false;
        }
        return new Select().from(modelClass).where(getPrimaryModelWhere(model)).hasData();
    }

    @Override
    public ConditionQueryBuilder<ModelClass> getPrimaryModelWhere(ModelClass model) {
        ConditionQueryBuilder<ModelClass> builder = new ConditionQueryBuilder<>(modelClass);
        for (int index : primaryKeysOrFail()) {
            builder.and(Condition.column(names.get(index)).is(get(model, index)));
        }
        return builder;
    }

    @Override
    public ConditionQueryBuilder<ModelClass> createPrimaryModelWhere() {
        ConditionQueryBuilder<ModelClass> builder = new ConditionQueryBuilder<>(modelClass);
        for (int index : primaryKeysOrFail()) {
            builder.and(Condition.column(names.get(index)).is("?"));
        }
        return builder;
    }

    private List<Integer> primaryKeysOrFail() {
        if (primaryKeys.isEmpty()) {
            throw new IllegalStateException(modelClass.getName() + " has no @PrimaryKey, so its rows"
                    + " cannot be updated or deleted one by one");
        }
        return primaryKeys;
    }

    @Override
    public void bindToContentValues(ContentValues contentValues, ModelClass model) {
        for (int i = 0; i < fields.size(); i++) {
            put(contentValues, names.get(i), QueryBuilder.toDatabaseValue(get(model, i)));
        }
    }

    @Override
    public void bindToInsertValues(ContentValues contentValues, ModelClass model) {
        for (int i = 0; i < fields.size(); i++) {
            if (i != autoIncrement) {
                put(contentValues, names.get(i), QueryBuilder.toDatabaseValue(get(model, i)));
            }
        }
    }

    private static void put(ContentValues contentValues, String name, Object value) {
        if (value == null) {
            contentValues.putNull(name);
        } else if (value instanceof Double || value instanceof Float) {
            contentValues.put(name, ((Number) value).doubleValue());
        } else if (value instanceof Number) {
            contentValues.put(name, ((Number) value).longValue());
        } else if (value instanceof byte[]) {
            contentValues.put(name, (byte[]) value);
        } else {
            contentValues.put(name, value.toString());
        }
    }

    @Override
    public void bindToStatement(SQLiteStatement statement, ModelClass model) {
        List<Object> values = new ArrayList<>();
        for (int i = 0; i < fields.size(); i++) {
            if (i != autoIncrement) {
                values.add(QueryBuilder.toDatabaseValue(get(model, i)));
            }
        }
        QueryBuilder.bind(statement, values.toArray());
    }

    /**
     * Columns missing from the cursor leave their field as it is. NULL gives null for boxed
     * fields and 0/false for primitives.
     */
    @Override
    public void loadFromCursor(Cursor cursor, ModelClass model) {
        for (int i = 0; i < fields.size(); i++) {
            int index = cursor.getColumnIndex(names.get(i));
            if (index != -1) {
                set(model, i, readColumn(cursor, index, fields.get(i).getType()));
            }
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object readColumn(Cursor cursor, int index, Class<?> t) {
        boolean isNull = cursor.isNull(index);
        if (isNull && !t.isPrimitive()) {
            return null;
        }
        if (t == String.class) {
            return cursor.getString(index);
        }
        if (t == long.class || t == Long.class) {
            return cursor.getLong(index);
        }
        if (t == int.class || t == Integer.class) {
            return cursor.getInt(index);
        }
        if (t == short.class || t == Short.class) {
            return cursor.getShort(index);
        }
        if (t == byte.class || t == Byte.class) {
            return (byte) cursor.getInt(index);
        }
        if (t == boolean.class || t == Boolean.class) {
            return cursor.getInt(index) != 0;
        }
        if (t == double.class || t == Double.class) {
            return cursor.getDouble(index);
        }
        if (t == float.class || t == Float.class) {
            return cursor.getFloat(index);
        }
        if (t == Date.class) {
            return new Date(cursor.getLong(index));
        }
        if (t == byte[].class) {
            return cursor.getBlob(index);
        }
        if (t == Blob.class) {
            return new Blob(cursor.getBlob(index));
        }
        try {
            return Enum.valueOf((Class<? extends Enum>) t, cursor.getString(index));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    @Override
    public String getCreationQuery() {
        QueryBuilder query = new QueryBuilder().append("CREATE TABLE IF NOT EXISTS ")
                .appendQuoted(tableName).append("(");
        for (int i = 0; i < fields.size(); i++) {
            if (i > 0) {
                query.append(", ");
            }
            query.appendQuoted(names.get(i)).append(" ").append(sqlType(fields.get(i)));
            if (i == autoIncrement) {
                query.append(" PRIMARY KEY AUTOINCREMENT");
            }
        }
        if (autoIncrement < 0 && !primaryKeys.isEmpty()) {
            query.append(", PRIMARY KEY(");
            for (int k = 0; k < primaryKeys.size(); k++) {
                if (k > 0) {
                    query.append(", ");
                }
                query.appendQuoted(names.get(primaryKeys.get(k)));
            }
            query.append(")");
        }
        return query.append(");").getQuery();
    }

    @Override
    protected String getInsertStatementQuery() {
        QueryBuilder query = new QueryBuilder().append("INSERT INTO ").appendQuoted(tableName);
        QueryBuilder values = new QueryBuilder();
        for (int i = 0; i < fields.size(); i++) {
            if (i == autoIncrement) {
                continue;
            }
            query.append(values.getQuery().isEmpty() ? " (" : ", ").appendQuoted(names.get(i));
            values.append(values.getQuery().isEmpty() ? "?" : ", ?");
        }
        if (values.getQuery().isEmpty()) {
            return query.append(" DEFAULT VALUES").getQuery();
        }
        return query.append(") VALUES (").append(values.getQuery()).append(")").getQuery();
    }

    @Override
    public void updateAutoIncrement(ModelClass model, long id) {
        if (autoIncrement < 0) {
            return;
        }
        Class<?> t = fields.get(autoIncrement).getType();
        set(model, autoIncrement, t == int.class || t == Integer.class ? (Object) (int) id : (Object) id);
    }

    @Override
    public long getAutoIncrementingId(ModelClass model) {
        if (autoIncrement < 0) {
            return super.getAutoIncrementingId(model);
        }
        Object id = get(model, autoIncrement);
        return id == null ? 0 : ((Number) id).longValue();
    }

    @Override
    public String getAutoIncrementingColumnName() {
        return autoIncrement < 0 ? super.getAutoIncrementingColumnName() : names.get(autoIncrement);
    }

    private Object get(ModelClass model, int index) {
        try {
            return fields.get(index).get(model);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private void set(ModelClass model, int index, Object value) {
        try {
            fields.get(index).set(model, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
